// Stands in for javax.wbem.client.PasswordCredential of Sun's WBEM client API (no Maven
// artifact): the password a CIMClient logs in with.
package javax.wbem.client;

public class PasswordCredential {

    String m_password;

    public PasswordCredential(String password) { m_password = password; }
}
