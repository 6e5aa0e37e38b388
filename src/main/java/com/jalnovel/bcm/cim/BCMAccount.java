/*
 * Looks up a BCM_Account instance by its TextualUserID property. The get method enumerates
 * accounts through CIMClientFactory.find, using a finder that compares each instance's property
 * text against the requested user ID.
 */
package com.jalnovel.bcm.cim;

import javax.wbem.cim.CIMInstance;
import javax.wbem.client.CIMClient;

public class BCMAccount {

    public static class BCMAccountFinder implements CIMClientFactory.CIMCorrectInstanceHandler
    {
        String m_uid;

        /**
         * The ID is stored in quoted form, so bob becomes "bob", because found compares it with
         * the toString() text of the property value.
         */
        BCMAccountFinder(String uid) { m_uid = "\"" + uid + "\""; }

        public boolean found(CIMInstance inst)
        {
            try {
                String val = inst.getProperty("TextualUserID").getValue().toString();
                return val.equals(m_uid);
            }
            catch (Exception e) {
                // Any exception while reading the property, such as a missing property, counts as
                // no match.
                return false;
            }
        }
    }

    public static CIMInstance get(CIMClient cc, String textUserId) throws Exception
    {
        BCMAccountFinder af = new BCMAccountFinder(textUserId);
        return CIMClientFactory.find(cc, "BCM_Account", af);
    }
}
