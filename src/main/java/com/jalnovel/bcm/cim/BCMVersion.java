/*
 * Returns the Version property of the first BCM_ElementManagerCartridgeVersionInfo instance; if
 * none exists, an exception is thrown.
 */
package com.jalnovel.bcm.cim;

import javax.wbem.cim.CIMInstance;
import javax.wbem.client.CIMClient;

public class BCMVersion {
	
    public static String get(CIMClient cc) throws Exception
    {
        CIMInstance ci = CIMClientFactory.find(cc, "BCM_ElementManagerCartridgeVersionInfo");
        return (String)ci.getProperty("Version").getValue().getValue();
    }
}
