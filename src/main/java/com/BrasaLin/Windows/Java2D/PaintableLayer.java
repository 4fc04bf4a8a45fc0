/*
 * Plain holder with two public fields and no behaviour of its own.
 */
package com.BrasaLin.Windows.Java2D;

/** One layer of a {@link PlotCanvas}: a paintable and the order (or mode) it was added with. */
public class PaintableLayer
{
	public Paintable paintable;
	public int order;
}
