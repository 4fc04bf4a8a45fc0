/*
 * Inherits all of PlotGrid's drawing and only switches both sets of grid lines off at
 * construction.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.PlotGrid;

/** The plain chart under the data: no grid unless its horizontal or vertical lines are switched on. */
public class ClearPaintable extends PlotGrid
{
	public ClearPaintable()
	{
		horizontal = false;
		vertical = false;
	}
}
