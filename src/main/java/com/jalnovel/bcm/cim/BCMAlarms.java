package com.jalnovel.bcm.cim;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.HashMap;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMValue;
import javax.wbem.cim.UnsignedInt32;
import javax.wbem.client.CIMClient;

public class BCMAlarms {

    /**
     * Structure for an alarm record.
     */
    public static class AlarmRecord
    {
        /**
         * The alarm description.
         */
        public String  desc;
        /**
         * The alarm ID.
         */
        public String  alarmId;
        /**
         * Type of alarm.
         */
        public String  eventType;
        /**
         * The timestamp of the alarm.
         */
        public String  ts;
        /**
         * true if the alarm was acknowledged, false otherwise.
         */
        public boolean isAck;

        /**
         * Constructor.
         * @param ci The <code>CIMInstance</code> containing the alarm record data.
         */
        AlarmRecord(CIMInstance ci)
        {
            desc      = ci.getProperty("AlarmDescription").getValue().getValue().toString();  
            alarmId   = ci.getProperty("AlarmId").getValue().getValue().toString();
            eventType = ci.getProperty("EventType").getValue().getValue().toString();
            // Throws if AlarmIsAcknowledged is absent or null; fetch() then drops this record.
            Boolean b = (Boolean)ci.getProperty("AlarmIsAcknowledged").getValue().getValue();
            isAck     = b.booleanValue();  
            // Unlike the other fields, the timestamp is taken from the CIMValue's own string form
            // rather than from its wrapped value.
            ts        = ci.getProperty("AlarmTimestamp").getValue().toString(); 
        }
    }

    /**
     * Fetch the alarms.
     * @param cc The CIM client
     * @param clear_list true if unacknowledged alarms are to be acknowledged.
     * @return The <code>Vector</code> containg the alarms.
     * @throws Exception As the result of a failure.
     */
    public static Vector fetch(CIMClient cc, boolean clear_list) throws Exception
    {
        Enumeration e;
        Vector v = new Vector();
        CIMObjectPath cop = new CIMObjectPath("BCM_LogRecord");
        for (e = cc.enumerateInstances(cop); e.hasMoreElements(); )
        {
            CIMInstance ci = (CIMInstance)e.nextElement();
            try {
                AlarmRecord ar = new AlarmRecord(ci);
                // Only unacknowledged records are acked, and only when clear_list is set; the
                // returned record still shows isAck false.
                if (ar.isAck == false && clear_list) {
                    try {
                        CIMObjectPath a_cop = ci.getObjectPath();
                        CIMArgument [] a_in_args = new CIMArgument[0];
                        CIMArgument [] a_out_args = new CIMArgument[0];
                        // A failed acknowledgement is ignored so the record is still added to the
                        // result.
                        cc.invokeMethod(a_cop, "AckRecord", a_in_args, a_out_args);
                    } 
                    catch (Exception ex) { }
                }
                // Records whose properties cannot be read are skipped silently, so the result may
                // be shorter than the enumeration.
                v.add(ar);
            }
            catch (Exception ex) { }
        }
        return v;
    }

    public static class AlarmCounts 
    {
        static final String CR = "critical";
        static final String MJ = "major";
        static final String MN = "minor";
        static final String WR = "warning";
        static final String IN = "information";
        static final String [] m_keys =  { CR, MJ, MN, WR, IN };

        /**
         * Counts live in a HashMap keyed by name strings, so get() falls back to 0 for any key
         * not present.
         */
        Map    m_map = new HashMap();

        public AlarmCounts() {}
        public String [] get_keys() { return m_keys; }
        public void    put(String name, int value) { m_map.put(name, new Integer(value)); }
        /**
         * Returns 0 for any name never stored, including names outside m_keys.
         */
        public int     get(String name) 
                                    {   Object o = m_map.get(name);
                                        if (o != null)
                                            return ((Integer)o).intValue();
                                        else
                                            return 0;
                                    }
    }


    /**
     * Fetch the alarm counts.
     * @param cc The CIM client.
     * @return The <code>AlarmCounts</code> record.
     * @throws Exception As the result of a failure.
     */
    public static AlarmCounts get_counts(CIMClient cc) throws Exception
    {
        AlarmCounts ac = new AlarmCounts();
        // Throws NullPointerException at getObjectPath() if no BCM_ViewMessageLog instance exists.
        CIMInstance ci = CIMClientFactory.find(cc, "BCM_ViewMessageLog");

        CIMObjectPath a_cop = ci.getObjectPath();
        CIMArgument [] a_in_args = new CIMArgument[1];
        // countAcked is true, so acknowledged records are included in the counts.
        a_in_args[0] = new CIMArgument("countAcked", new CIMValue(new Boolean(true)));
        // Five output slots are allocated; each is read below, so an unfilled slot would throw
        // when its value is read.
        CIMArgument [] a_out_args = new CIMArgument[5];
        cc.invokeMethod(a_cop, "GetLogCounts", a_in_args, a_out_args);

        int mx = a_out_args.length;
        for (int ix = 0; ix < mx; ix++)
        {
            // Each output value must be an UnsignedInt32; values above Integer.MAX_VALUE would
            // wrap negative in intValue().
            int v = ((UnsignedInt32)(a_out_args[ix].getValue().getValue())).intValue();
            ac.put(a_out_args[ix].getName(), v);
        }

        return ac;
    }
}
