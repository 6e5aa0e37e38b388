// Stands in for javax.wbem.cim.UnsignedInt32 of Sun's WBEM client API (no Maven artifact): the
// CIM uint32 type.
package javax.wbem.cim;

public class UnsignedInt32 extends Number {

    long m_value;

    UnsignedInt32(long value) { m_value = value; }

    public int intValue() { return (int)m_value; }
    public long longValue() { return m_value; }
    public float floatValue() { return m_value; }
    public double doubleValue() { return m_value; }
    public String toString() { return Long.toString(m_value); }
}
