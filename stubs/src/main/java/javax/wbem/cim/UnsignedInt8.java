// Stands in for javax.wbem.cim.UnsignedInt8 of Sun's WBEM client API (no Maven artifact): the
// CIM uint8 type.
package javax.wbem.cim;

public class UnsignedInt8 extends Number {

    short m_value;

    public UnsignedInt8(String value) { m_value = Short.parseShort(value); }

    public int intValue() { return m_value; }
    public long longValue() { return m_value; }
    public float floatValue() { return m_value; }
    public double doubleValue() { return m_value; }
    public String toString() { return Short.toString(m_value); }
}
