// Stands in for javax.wbem.client.UserPrincipal of Sun's WBEM client API (no Maven artifact):
// the user name a CIMClient logs in with.
package javax.wbem.client;

public class UserPrincipal {

    String m_name;

    public UserPrincipal(String name) { m_name = name; }
}
