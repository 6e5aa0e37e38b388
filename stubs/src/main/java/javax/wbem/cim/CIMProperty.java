// Stands in for javax.wbem.cim.CIMProperty of Sun's WBEM client API (no Maven artifact): a
// property of an instance, or of a class together with its qualifiers.
package javax.wbem.cim;

import java.util.HashMap;
import java.util.Map;

public class CIMProperty {

    CIMValue m_value;
    Map<String,CIMQualifier> m_qualifiers = new HashMap<String,CIMQualifier>();

    CIMProperty(CIMValue value) { m_value = value; }

    public CIMValue getValue() { return m_value; }

    /**
     * Returns null when the property has no qualifier of that name.
     */
    public CIMQualifier getQualifier(String name) { return m_qualifiers.get(name); }
}
