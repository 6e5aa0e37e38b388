// Stands in for javax.wbem.cim.CIMValue of Sun's WBEM client API (no Maven artifact): a value
// carried by a property, qualifier or method argument.
package javax.wbem.cim;

public class CIMValue {

    Object m_value;

    public CIMValue(Object value) { m_value = value; }

    public Object getValue() { return m_value; }

    /**
     * A string shows in double quotes, as it is written in CIM; any other value as it is.
     */
    public String toString()
    {
        if (m_value instanceof String)
            return "\"" + m_value + "\"";
        return String.valueOf(m_value);
    }
}
