/*
 * Returns the SystemID property text of a BCM_LicenseGroup instance, using a handler that accepts
 * any instance.
 */
package com.jalnovel.bcm.cim;

import javax.wbem.cim.CIMInstance;
import javax.wbem.client.CIMClient;

public class BCMSystemID {
    public static String get(CIMClient cc) throws Exception
    {
        // The first enumerated instance is taken; find returns null when none exist, and the
        // dereference below then throws.
        CIMInstance ci = CIMClientFactory.find(cc, "BCM_LicenseGroup", 
                                            new CIMClientFactory.CIMCorrectInstanceHandler()
                                            {
                                                public boolean found(CIMInstance inst)
                                                {
                                                    return true;
                                                }
                                            });

        return ci.getProperty("SystemID").getValue().getValue().toString();
    }
}
