// Stands in for javax.wbem.client.CIMClient of Sun's WBEM client API (no Maven artifact): a
// session with a device's CIM object manager, here the in-memory javax.wbem.cim.CIMDevice
// registered under the namespace's host.
package javax.wbem.client;

import java.util.Enumeration;

import javax.wbem.cim.CIMArgument;
import javax.wbem.cim.CIMClass;
import javax.wbem.cim.CIMDevice;
import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMNameSpace;
import javax.wbem.cim.CIMObjectPath;
import javax.wbem.cim.CIMValue;

public class CIMClient {

    CIMDevice m_device;

    /**
     * Throws when no device answers at the namespace's host or it refuses the user or password.
     */
    public CIMClient(CIMNameSpace ns, UserPrincipal up, PasswordCredential pc, String protocol) throws Exception
    {
        m_device = CIMDevice.connect(ns, up.m_name, pc.m_password);
    }

    public void close() { m_device = null; }

    public Enumeration enumerateInstances(CIMObjectPath cop) throws Exception
    {
        return m_device.enumerate_instances(cop);
    }

    public CIMClass getClass(CIMObjectPath cop) throws Exception
    {
        return m_device.get_class(cop);
    }

    public void setInstance(CIMObjectPath cop, CIMInstance ci) throws Exception
    {
        m_device.set_instance(cop, ci);
    }

    /**
     * The method fills out from its first slot on and returns its own return value.
     */
    public CIMValue invokeMethod(CIMObjectPath cop, String method, CIMArgument [] in, CIMArgument [] out) throws Exception
    {
        return m_device.invoke_method(cop, method, in, out);
    }
}
