/*
 * Collects a user-drawn outline as a list of map points and paints it as a polyline in magenta.
 * Points are added in order, and finish() closes the outline by repeating the first point, so it
 * must run once after the last addPoint(). The grid constructor builds a finished four-corner
 * outline around the grid's bins.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.SoldeBex.Math.Grid3D_Conversion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;

/** The outline of a model as the user draws it: points joined in order, and back to the first when closed. */
public class ModelBuilder implements Paintable
{
	public boolean closed;
	protected final ArrayList<double[]> points = new ArrayList<>();

	public ModelBuilder()
	{
	}

	/** The outline of the grid's bins (its four corners). */
	public ModelBuilder(Grid3D_Conversion grid, boolean closed)
	{
		this.closed = closed;
		// Half a bin beyond the first and last inline and crossline numbers, so the outline
		// follows the outer bin edges rather than the bin centres: inlines 1..10 give 0.5..10.5.
		double i0 = grid.inlineMin() - 0.5, i1 = grid.inlineMax() + 0.5, c0 = grid.crosslineMin() - 0.5, c1 = grid.crosslineMax() + 0.5;
		for (double[] corner : new double[][] { { i0, c0 }, { i1, c0 }, { i1, c1 }, { i0, c1 } })
			addPoint(grid.getWorldX(corner[0], corner[1]), grid.getWorldY(corner[0], corner[1]));
		finish();
	}

	public void clear()
	{
		points.clear();
	}

	public void addPoint(double x, double y)
	{
		points.add(new double[] { x, y });
	}

	/** Ends the outline: a closed one gets the first point again at its end. */
	public void finish()
	{
		// Fewer than three points are never closed; calling finish() twice on a closed outline
		// adds the first point again.
		if (closed && points.size() > 2)
			points.add(points.get(0).clone());
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		Path2D.Double screen = new Path2D.Double();
		// The path follows the list order; a closed outline draws back to its start because
		// finish() stored the first point again.
		for (int i = 0; i < points.size(); i++)
			if (i == 0)
				screen.moveTo(s.toScreenX(points.get(i)[0]), s.toScreenY(points.get(i)[1]));
			else
				screen.lineTo(s.toScreenX(points.get(i)[0]), s.toScreenY(points.get(i)[1]));
		g.setColor(Color.MAGENTA);
		g.draw(screen);
	}
}
