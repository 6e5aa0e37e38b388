// Stands in for javax.wbem.cim.CIMInstance of Sun's WBEM client API (no Maven artifact): an
// instance's properties and the path naming it on the device.
package javax.wbem.cim;

import java.util.LinkedHashMap;
import java.util.Map;

public class CIMInstance {

    Map<String,CIMProperty> m_properties = new LinkedHashMap<String,CIMProperty>();
    CIMObjectPath m_path;

    public CIMInstance() {}

    /**
     * Returns null when the instance has no property of that name.
     */
    public CIMProperty getProperty(String name) { return m_properties.get(name); }

    public void setProperty(String name, CIMValue value) { m_properties.put(name, new CIMProperty(value)); }

    public CIMObjectPath getObjectPath() { return m_path; }

    /**
     * A client gets a copy, so its changes reach the device only through setInstance.
     */
    CIMInstance copy()
    {
        CIMInstance ci = new CIMInstance();
        ci.m_properties.putAll(m_properties);
        ci.m_path = m_path;
        return ci;
    }
}
