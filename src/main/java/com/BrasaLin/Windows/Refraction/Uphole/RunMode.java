/*
 * A single method that always returns zero, with no state behind it.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

/** Static state read by UpholePanel's guard checks; it gives the value the normal path needs. */
public class RunMode
{
	public static int getMode() { return 0; }
}
