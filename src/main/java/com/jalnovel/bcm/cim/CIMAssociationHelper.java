package com.jalnovel.bcm.cim;

import javax.wbem.cim.CIMInstance;
import javax.wbem.client.CIMClient;

public class CIMAssociationHelper {
    /**
     * Placeholder for retrieving the related instance.
     * @param client The CIM client
     * @param associationName The association name we search
     * @param property The key property value
     * @return A new, empty instance
     */
    CIMInstance findRelatedInstance(CIMClient client, String associationName, String property)
    {
        // Ignores all arguments and always returns a new empty instance.
        return new CIMInstance();
    }
    /**
     * Placeholder for finding the instance from property value.
     * @param client The CIM client
     * @param associationName The association name we search
     * @param property The key property value
     * @return A new, empty instance
     */

    CIMInstance findInstance(CIMClient client, String associationName, String property)
    {
        // Ignores all arguments and always returns a new empty instance.
        return new CIMInstance();
    }


}
