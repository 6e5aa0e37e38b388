// Stands in for javax.wbem.cim.CIMArgument of Sun's WBEM client API (no Maven artifact): a named
// in or out argument of a method call.
package javax.wbem.cim;

public class CIMArgument {

    String   m_name;
    CIMValue m_value;

    public CIMArgument(String name, CIMValue value)
    {
        m_name = name;
        m_value = value;
    }

    public String getName() { return m_name; }

    public CIMValue getValue() { return m_value; }
}
