package com.jalnovel.bcm.cim;

import java.util.Calendar;
import java.util.Enumeration;

import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.client.CIMClient;
import javax.wbem.client.PasswordCredential;
import javax.wbem.client.UserPrincipal;

/*
    open CIM client instance
 */
public class CIMClientFactory {

    /**
     * Predicate applied to each enumerated instance in turn; returning true stops the search at
     * that instance.
     */
    static public interface CIMCorrectInstanceHandler
    {
        boolean found(CIMInstance inst);
    }

    public final static String protocol = "cim-xml";

    // addr = ip address
    // userID = bcm admin name
    // passwd = bcm admin password
    public final static CIMClient open(String addr, String userID, String passwd) throws Exception
    {
        CIMNameSpace cns = new CIMNameSpace("https://" + addr);
        UserPrincipal up = new UserPrincipal(userID);
        PasswordCredential pc = new PasswordCredential(passwd);

        return new CIMClient(cns, up, pc, protocol);
    }

    /**
     * Retries at once with no pause between attempts, and the deadline runs from the first call.
     * For example, with 30 seconds, the first failure after more than 30000 ms is rethrown.
     */
    public final static CIMClient open(String addr, String userID, String passwd, int time_in_seconds) throws Exception
    {
        long before_time = Calendar.getInstance().getTime().getTime();
        Exception exception = new Exception("Failed to establish a connection to " + addr);
        while (true)
        {
            try
            {
                return open(addr, userID, passwd);
            }
            catch (Exception e)
            {
                exception = e;
                long after_time = Calendar.getInstance().getTime().getTime();
                // The 1000L literal makes the product a long, so large second counts do not
                // overflow int.
                if (after_time - before_time > time_in_seconds * 1000L) 
                    throw exception;
            }
        }
    }

    public final static void close(CIMClient cc) throws Exception
    {
        // A null client is ignored, so this can be called when open never succeeded.
        if (cc != null)
            cc.close();
    }

    public final static CIMInstance find(CIMClient cc, String class_name, CIMCorrectInstanceHandler h) throws Exception
    {
        CIMInstance ci = null;
        CIMObjectPath cop = new CIMObjectPath(class_name);
        for (Enumeration e = cc.enumerateInstances(cop); e.hasMoreElements(); )
        {
            ci = (CIMInstance)e.nextElement();
            if (h.found(ci)) 
            {
                return ci;
            }
        }
        // Null when the class has no instances or the handler rejects all of them.
        return null;
    }

    /**
     * Find an instance of a class
     * @param cc client to CIM
     * @param class_name The class name we search
     * @return The instance found
     */
    public final static CIMInstance find(CIMClient cc, String class_name) throws Exception
    {
        return find(cc, class_name, new CIMCorrectInstanceHandler() {
                                            public boolean found(CIMInstance inst) { return true; }
                                    });
    }
}
