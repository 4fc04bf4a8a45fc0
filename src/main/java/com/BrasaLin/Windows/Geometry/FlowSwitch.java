/*
 * Holds two static integer switches, loopFlag starting at 1 and markFlag at Java's default 0, read
 * through their accessors.
 */
package com.BrasaLin.Windows.Geometry;

/** Switches read by IntegrityCheck: rows are searched in full while loopFlag is not 0; marks are set while markFlag is not 0. */
public class FlowSwitch
{
	protected static int loopFlag = 1, markFlag;

	public static int loopFlag() { return loopFlag; }

	public static int markFlag() { return markFlag; }
}
