/*
 * Integer constants named after properties, numbered 0 to 11 in alphabetical order of name, from
 * _all as 0 to phone as 11.
 */
package com.fenvarix.evesalon;

public class BR {
	public static final int _all = 0;
	public static final int changePasswordHandler = 1;
	public static final int changePasswordVo = 2;
	public static final int confirmPassword = 3;
	public static final int email = 4;
	public static final int firstname = 5;
	public static final int image = 6;
	public static final int lastname = 7;
	public static final int loginEmail = 8;
	public static final int newPassword = 9;
	public static final int oldPassword = 10;
	public static final int phone = 11;
}
