/*
 * Holds a list of PaintableLayer objects, with the initial capacity given.
 */
package com.BrasaLin.Windows.Java2D;

import java.util.ArrayList;

/** The layers a canvas holds. */
public class DataBuffer
{
	protected ArrayList<PaintableLayer> layers;

	public DataBuffer(int capacity)
	{
		layers = new ArrayList<PaintableLayer>(capacity);
	}
}
