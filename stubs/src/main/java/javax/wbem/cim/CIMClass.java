// Stands in for javax.wbem.cim.CIMClass of Sun's WBEM client API (no Maven artifact): a class
// definition as the device's CIM object manager holds it.
package javax.wbem.cim;

import java.util.HashMap;
import java.util.Map;

public class CIMClass {

    Map<String,CIMProperty> m_properties = new HashMap<String,CIMProperty>();

    CIMClass() {}

    /**
     * Returns null when the class defines no property of that name.
     */
    public CIMProperty getProperty(String name) { return m_properties.get(name); }
}
