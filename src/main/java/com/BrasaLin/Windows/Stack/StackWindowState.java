/*
 * A static flags array, null until something assigns it, read through getFlags.
 */
package com.BrasaLin.Windows.Stack;

/** State shared by the stack windows; RefractionRunDialog saves its lines only while no flags are set. */
public class StackWindowState
{
	protected static String[] flags;

	public static String[] getFlags() { return flags; }
}
