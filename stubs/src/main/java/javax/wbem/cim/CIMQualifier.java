// Stands in for javax.wbem.cim.CIMQualifier of Sun's WBEM client API (no Maven artifact): a
// qualifier of a class property, such as ValueMap or Values.
package javax.wbem.cim;

public class CIMQualifier {

    CIMValue m_value;

    CIMQualifier(CIMValue value) { m_value = value; }

    public CIMValue getValue() { return m_value; }
}
