// Stands in for javax.wbem.cim.CIMObjectPath of Sun's WBEM client API (no Maven artifact): names
// a class, or one instance of it when the device has given it a key.
package javax.wbem.cim;

public class CIMObjectPath {

    String m_class_name;
    /**
     * The device's key of the instance, null for a path naming the whole class.
     */
    String m_key;

    public CIMObjectPath(String class_name) { m_class_name = class_name; }

    CIMObjectPath(String class_name, String key)
    {
        m_class_name = class_name;
        m_key = key;
    }
}
