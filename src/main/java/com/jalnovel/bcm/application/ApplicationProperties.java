/*
 * Returns a fixed user id and a fixed password string.
 */
package com.jalnovel.bcm.application;

public class ApplicationProperties
{
	public String get_user_id()
	{
	    return "nnadmin";
	}

	public String get_password()
	{
	    return "PASSWORD_PLACEHOLDER";
	}

}
