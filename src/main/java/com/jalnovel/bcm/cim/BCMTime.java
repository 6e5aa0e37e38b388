/*
 * Returns the LocalDateTime property text of a BCM_OperatingSystem instance, using a handler that
 * accepts any instance.
 */
package com.jalnovel.bcm.cim;

import javax.wbem.cim.CIMInstance;
import javax.wbem.client.CIMClient;

public class BCMTime {
    public static String get(CIMClient cc) throws Exception
    {
        // The first enumerated instance is taken; find returns null when none exist, and the
        // dereference below then throws.
        CIMInstance ci = CIMClientFactory.find(cc, "BCM_OperatingSystem", 
                                            new CIMClientFactory.CIMCorrectInstanceHandler()
                                            {
                                                public boolean found(CIMInstance inst)
                                                {
                                                    return true;
                                                }
                                            });

        return ci.getProperty("LocalDateTime").getValue().getValue().toString();
    }
}
