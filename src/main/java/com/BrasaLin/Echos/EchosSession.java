/*
 * Keeps the user name in one static field shared program-wide.
 */
package com.BrasaLin.Echos;

/** The user the library was set up for. */
public class EchosSession
{
	protected static String user;

	public static void setUser(String name) { user = name; }
}
