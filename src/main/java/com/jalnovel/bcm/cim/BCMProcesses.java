package com.jalnovel.bcm.cim;

import java.util.Enumeration;
import java.util.Vector;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMProperty;
import javax.wbem.cim.CIMQualifier;
import javax.wbem.cim.CIMValue;
import javax.wbem.client.CIMClient;

public class BCMProcesses {

    /**
     *  Structure to hold process status records.
     *
     */
    public static class Process
    {
        /**
         * Name of the process.
         */
        public String processName;
        /**
         * State of the process.
         */
        public String state;
        /**
         * Translated state for the process.
         */
        public String translatedState;
        /**
         * Instance of the <code>CIMInstance</code> object in which the process data was extracted from.
         */
        public CIMInstance instance;

        /**
         * Constructor.
         * @param ci CIM instance of BCM_DCMService. 
         * @param cc CIM class BCM_DCMService.
         */
        Process(CIMInstance ci, CIMClass cc)
        {
            instance = ci;
            processName = ci.getProperty("Name").getValue().getValue().toString();
            state = ci.getProperty("ServiceStatus").getValue().getValue().toString();
            // The status code is translated using the class's ValueMap and Values qualifiers,
            // which are read as parallel vectors matched by index.
            CIMProperty cp = cc.getProperty("ServiceStatus");
            CIMQualifier cq_map = cp.getQualifier("ValueMap");
            CIMQualifier cq_values = cp.getQualifier("Values");
            Vector value_map = (Vector)cq_map.getValue().getValue();
            Vector values = (Vector)cq_values.getValue().getValue();

            // Stays empty when the status code has no entry in ValueMap; the last matching entry
            // wins.
            translatedState = "";
            for (int ix = 0, mx = value_map.size(); ix < mx; ix++)
            {
                if (((String)value_map.elementAt(ix)).equals(state))
                    translatedState = (String)values.elementAt(ix);
            }
        }
    }

    /**
     * Fetch the processes from BCM_DCMService.
     * @param cc The CIM client.
     * @return A <code>Vector</code> of <code>Process</code> objects.
     * @throws Exception As a result of a failure.
     */
    public static Vector fetch(CIMClient cc) throws Exception
    {
        Vector v = new Vector();
        CIMObjectPath cop = new CIMObjectPath("BCM_DCMService");
        // The class is fetched once so its qualifiers can be shared by every Process.
        CIMClass cimClass = cc.getClass(cop);
        for (Enumeration e = cc.enumerateInstances(cop); e.hasMoreElements(); )
        {
            CIMInstance ci = (CIMInstance)e.nextElement();
            try {
                v.add(new Process(ci, cimClass));
            }
            catch (Exception ex) { continue; }
        }
        return v;
    }

    public static int restart(CIMClient cc, CIMInstance ci) throws Exception
    {
        CIMObjectPath a_cop = ci.getObjectPath();
        CIMArgument [] a_in_args = new CIMArgument[0];
        CIMArgument [] a_out_args = new CIMArgument[0];
        CIMValue value = cc.invokeMethod(a_cop, "StartService", a_in_args, a_out_args);
        // The method's return value must be a string parseable as an int, otherwise
        // NumberFormatException is thrown.
        return Integer.parseInt(value.getValue().toString());
    }
}
