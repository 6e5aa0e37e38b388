/*
 * Keeps launcher settings in the current user's Java preferences under one node; init must run
 * before get, put or contains, because prefs stays null until init opens that node.
 */
package com.jalnovel.bcm.application;

import java.util.prefs.Preferences;

public class ApplicationOptions
{
	public static final String NODE_NAME = "com/Jalnovel/bcm/launcher";
	
	public static final String BCM_HOME = "BCM_LOCATION";
	public static final String JAVA_HOME = "JAVA_LOCATION";
	public static final String EM_HOME = "EM_LOCATION";

	public void init()
	{
		prefs = Preferences.userRoot().node( NODE_NAME );
	}
	
	Preferences prefs = null;

	public String get( String key, String defaults )
	{
		return prefs.get( key, defaults );
	}
	
	public void put( String key, String value )
	{
		prefs.put( key, value );
	}
	
	public boolean contains( String key )
	{
		// A key that is stored with an empty value counts as absent, the same as a key that was
		// never stored.
		return !get( key, "" ).equals( "" );
	}
	
	

}
