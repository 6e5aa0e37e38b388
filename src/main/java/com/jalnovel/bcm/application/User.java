/*
 * Holds one user's name, password and privilege map, starting as "unknown", empty and an empty
 * map; get_user lazily builds a single shared instance.
 */
package com.jalnovel.bcm.application;

import java.util.HashMap;
import java.util.Map;

/**
 * class that represents a post-authenticated user.  
 */
public class User {
    protected String m_username="unknown";
    protected String m_password="";
    protected Map m_privileges = new HashMap();
    static User m_user=null;
    /**
     * Synchronized so concurrent first calls cannot each create a User; later setter calls on the
     * returned object are seen by every caller.
     */
    public static synchronized User get_user() {
        if (m_user==null)
            m_user = new User();
        return m_user;
    }
    
    public User() {
    }
    public void set_username(String username) {
        m_username=username;
    }
    public void set_password(String password) {
        m_password=password;
    }
    /**
     * Keeps the caller's map itself, so later changes to that map show through get_privileges.
     */
    public void set_privileges(Map<String,String> priv) {
        m_privileges=priv;
    }
    public String get_username() {
        return m_username;
    }
    public String get_password() {
        return m_password;
    }
    public Map<String,String> get_privileges() {
        return m_privileges;
    }
}
