// Stand-in for a device's CIM object manager, the far end of javax.wbem.client.CIMClient (Sun's
// WBEM client API, no Maven artifact). Devices live in memory under a host name; no network
// connection is made. It holds the BCM_DCMService class definition and whatever instances it is
// given, and runs the methods the client invokes on them.
package javax.wbem.cim;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class CIMDevice {

    /**
     * ServiceStatus codes of BCM_DCMService (the ValueMap qualifier) and their names (Values).
     */
    static final String [] SERVICE_STATUS_MAP = { "1", "2", "3" };
    static final String [] SERVICE_STATUS_VALUES = { "Running", "Stopped", "Failed" };
    /**
     * GetLogCounts counts BCM_LogRecord instances by their Severity property, one of these names.
     */
    static final String [] SEVERITIES = { "critical", "major", "minor", "warning", "information" };

    static Map<String,CIMDevice> m_devices = new Hashtable<String,CIMDevice>();

    String m_user;
    String m_password;
    Map<String,CIMClass> m_classes = new Hashtable<String,CIMClass>();
    Vector<CIMInstance> m_instances = new Vector<CIMInstance>();

    CIMDevice(String user, String password)
    {
        m_user = user;
        m_password = password;
        CIMProperty cp = new CIMProperty(null);
        cp.m_qualifiers.put("ValueMap", new CIMQualifier(new CIMValue(vector(SERVICE_STATUS_MAP))));
        cp.m_qualifiers.put("Values", new CIMQualifier(new CIMValue(vector(SERVICE_STATUS_VALUES))));
        CIMClass cc = new CIMClass();
        cc.m_properties.put("ServiceStatus", cp);
        m_classes.put("BCM_DCMService", cc);
    }

    static Vector<String> vector(String [] a)
    {
        Vector<String> v = new Vector<String>();
        for (String s : a)
            v.add(s);
        return v;
    }

    /**
     * Starts an empty device under host, replacing any device there before.
     */
    public static CIMDevice add(String host, String user, String password)
    {
        CIMDevice d = new CIMDevice(user, password);
        m_devices.put(host, d);
        return d;
    }

    /**
     * Gives the device a new instance of class_name. The instance returned is the device's own, so
     * setting its properties changes the device.
     */
    public CIMInstance add_instance(String class_name)
    {
        CIMInstance ci = new CIMInstance();
        ci.m_path = new CIMObjectPath(class_name, Integer.toString(m_instances.size()));
        m_instances.add(ci);
        return ci;
    }

    /**
     * Refuses a host with no device and a wrong user or password.
     */
    public static CIMDevice connect(CIMNameSpace ns, String user, String password) throws Exception
    {
        CIMDevice d = m_devices.get(ns.host());
        if (d == null)
            throw new Exception("No CIM object manager at " + ns.m_address);
        if (!d.m_user.equals(user) || !d.m_password.equals(password))
            throw new Exception("CIM_ERR_ACCESS_DENIED");
        return d;
    }

    Vector<CIMInstance> instances(String class_name)
    {
        Vector<CIMInstance> v = new Vector<CIMInstance>();
        for (CIMInstance ci : m_instances)
            if (ci.m_path.m_class_name.equals(class_name))
                v.add(ci);
        return v;
    }

    CIMInstance instance(CIMObjectPath cop) throws Exception
    {
        for (CIMInstance ci : instances(cop.m_class_name))
            if (ci.m_path.m_key.equals(cop.m_key))
                return ci;
        throw new Exception("CIM_ERR_NOT_FOUND: " + cop.m_class_name);
    }

    public Enumeration enumerate_instances(CIMObjectPath cop)
    {
        Vector<CIMInstance> v = new Vector<CIMInstance>();
        for (CIMInstance ci : instances(cop.m_class_name))
            v.add(ci.copy());
        return v.elements();
    }

    public CIMClass get_class(CIMObjectPath cop) throws Exception
    {
        CIMClass cc = m_classes.get(cop.m_class_name);
        if (cc == null)
            throw new Exception("CIM_ERR_NOT_FOUND: " + cop.m_class_name);
        return cc;
    }

    public void set_instance(CIMObjectPath cop, CIMInstance ci) throws Exception
    {
        instance(cop).m_properties.putAll(ci.m_properties);
    }

    /**
     * The value of an instance's property, null when it has none.
     */
    static Object value(CIMInstance ci, String name)
    {
        CIMProperty cp = ci.getProperty(name);
        return cp == null ? null : cp.getValue().getValue();
    }

    static boolean is_true(CIMInstance ci, String name) { return Boolean.TRUE.equals(value(ci, name)); }

    /**
     * Runs a method on the instance cop names; every method returns 0.
     */
    public CIMValue invoke_method(CIMObjectPath cop, String method, CIMArgument [] in, CIMArgument [] out) throws Exception
    {
        CIMInstance ci = instance(cop);
        if (method.equals("AckRecord"))
            ci.setProperty("AlarmIsAcknowledged", new CIMValue(Boolean.TRUE));
        else if (method.equals("StartService"))
            ci.setProperty("ServiceStatus", new CIMValue(SERVICE_STATUS_MAP[0]));
        else if (method.equals("GetLogCounts"))
        {
            boolean count_acked = in.length > 0 && in[0].getName().equals("countAcked")
                                  && Boolean.TRUE.equals(in[0].getValue().getValue());
            for (int ix = 0; ix < SEVERITIES.length && ix < out.length; ix++)
            {
                long n = 0;
                for (CIMInstance r : instances("BCM_LogRecord"))
                    if (SEVERITIES[ix].equals(value(r, "Severity"))
                        && (count_acked || !is_true(r, "AlarmIsAcknowledged")))
                        n++;
                out[ix] = new CIMArgument(SEVERITIES[ix], new CIMValue(new UnsignedInt32(n)));
            }
        }
        else if (method.equals("SetBackupTypeToLog"))
            ci.setProperty("BackupType", new CIMValue("Log"));
        else if (method.equals("SetAvailableToBackupList"))
        {
            // The list is refilled with every component, none of them selected yet.
            for (CIMInstance c : instances("BCM_BackupRestoreComponent"))
                c.setProperty("Selected", new CIMValue(Boolean.FALSE));
        }
        else if (method.equals("Backup"))
        {
            // The backup is done at once: each selected component is marked backed up.
            for (CIMInstance c : instances("BCM_BackupRestoreComponent"))
                if (is_true(c, "Selected"))
                    c.setProperty("BackedUp", new CIMValue(Boolean.TRUE));
            if (out.length > 0)
                out[0] = new CIMArgument("Status", new CIMValue("#BRU_Action_Completed#"));
        }
        else
            throw new Exception("CIM_ERR_METHOD_NOT_FOUND: " + method);
        return new CIMValue(new UnsignedInt32(0));
    }
}
