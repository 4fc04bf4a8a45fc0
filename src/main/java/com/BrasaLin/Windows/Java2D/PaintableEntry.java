/*
 * Plain holder with two public fields and no behaviour.
 */
package com.BrasaLin.Windows.Java2D;

/** A paintable waiting to be put on a canvas under an id. */
public class PaintableEntry
{
	public Paintable paintable;
	public int id;
}
