// Stands in for javax.wbem.cim.CIMNameSpace of Sun's WBEM client API (no Maven artifact): the
// address of a CIM object manager, such as "https://127.0.0.1".
package javax.wbem.cim;

public class CIMNameSpace {

    String m_address;

    public CIMNameSpace(String address) { m_address = address; }

    /**
     * The host part: the address without its scheme.
     */
    String host()
    {
        int ix = m_address.indexOf("://");
        return ix == -1 ? m_address : m_address.substring(ix + 3);
    }
}
