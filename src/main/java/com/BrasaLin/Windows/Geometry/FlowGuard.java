/*
 * Holds a static integer state that starts at 1 and is read through state().
 */
package com.BrasaLin.Windows.Geometry;

/** State read by EnsembleGroupTables: its tables are built in full while it is not 0. */
public class FlowGuard
{
	protected static int state = 1;

	public static int state() { return state; }
}
