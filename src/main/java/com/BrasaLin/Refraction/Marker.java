/*
 * Sets a flag array's first element to 1; an empty array throws.
 */
package com.BrasaLin.Refraction;

/** Marks a flag array: its first entry is set. */
public class Marker
{
	public static void mark(int[] flags)
	{
		flags[0] = 1;
	}
}
