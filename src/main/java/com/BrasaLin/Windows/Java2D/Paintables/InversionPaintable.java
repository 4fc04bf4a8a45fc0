/*
 * Accumulates source-receiver rays with their first-break times. invert lays a square-cell
 * slowness grid over the rays' bounding box and refines it, and updateImage turns the grid into an
 * image that paint stretches over the grid's world rectangle. clear drops everything, and restore
 * rebuilds only when no model exists. collectTraces reads the rays alone, so it works before any
 * inversion.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Straight-ray travel-time tomography of the first-break picks of the traces added to it: a velocity grid of cells dx
 * wide, started at v0 and corrected by simultaneous iterations (SIRT), drawn as a blue (slow) to red (fast) image.
 */
public class InversionPaintable implements Paintable
{
	/** Source and receiver of the trace nearest to the last collectTraces position. */
	public double sourceX, sourceY, receiverX, receiverY;

	protected double v0 = 5000, dx = 300;
	protected ArrayList<double[]> rays = new ArrayList<double[]>();
	/**
	 * Slowness per cell, indexed [x cell][y cell] from originX and originY; null until invert
	 * runs.
	 */
	protected double[][] slowness;
	protected double originX, originY;
	protected BufferedImage image;

	public void setParameters(double v0, double dx)
	{
		this.v0 = v0;
		this.dx = dx;
	}

	/** A trace from source (sx,sy) to receiver (rx,ry) with its first-break time; the scanner of the trace table adds them. */
	public void addTrace(double sx, double sy, double rx, double ry, double time)
	{
		rays.add(new double[] { sx, sy, rx, ry, time });
	}

	/** Drops the traces and the model. */
	public void clear()
	{
		rays.clear();
		slowness = null;
		image = null;
	}

	/** Builds the model again from the traces it holds, if it has none. */
	public void restore()
	{
		if (slowness != null || rays.isEmpty()) return;
		invert();
		updateImage();
	}

	public boolean hasModel() { return slowness != null; }

	/** Cells a ray crosses, with the length of the ray in each: {cell i, cell j, length} per step. */
	protected ArrayList<double[]> path(double[] r)
	{
		ArrayList<double[]> out = new ArrayList<double[]>();
		double len = Math.hypot(r[2] - r[0], r[3] - r[1]);
		// Samples the ray at about four points per cell width, at step midpoints. A 1000-unit ray
		// with dx 300 takes 14 steps of about 71.4 each. Points outside the grid are clamped to
		// the edge cells, and one cell may appear in several steps.
		int steps = Math.max(1, (int) Math.ceil(4 * len / dx));
		for (int k = 0; k < steps; k++)
		{
			double t = (k + 0.5) / steps;
			int i = (int) ((r[0] + t * (r[2] - r[0]) - originX) / dx), j = (int) ((r[1] + t * (r[3] - r[1]) - originY) / dx);
			out.add(new double[] { Math.max(0, Math.min(slowness.length - 1, i)), Math.max(0, Math.min(slowness[0].length - 1, j)), len / steps });
		}
		return out;
	}

	/** Fits the cell slownesses to the traces' times. */
	public void invert()
	{
		if (rays.isEmpty()) return;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (double[] r : rays)
		{
			minX = Math.min(minX, Math.min(r[0], r[2]));
			maxX = Math.max(maxX, Math.max(r[0], r[2]));
			minY = Math.min(minY, Math.min(r[1], r[3]));
			maxY = Math.max(maxY, Math.max(r[1], r[3]));
		}
		originX = minX;
		originY = minY;
		// One extra cell each way holds the far edge: rays spanning 0..1000 in x with dx 300 give
		// 1000/300 truncated to 3, plus 1, so 4 columns.
		slowness = new double[(int) ((maxX - minX) / dx) + 1][(int) ((maxY - minY) / dx) + 1];
		for (double[] column : slowness) java.util.Arrays.fill(column, 1 / v0);
		// Runs twenty fixed iterations. Each one computes every change from the same old slowness
		// before applying any, which makes the update simultaneous.
		for (int iteration = 0; iteration < 20; iteration++)
		{
			double[][] change = new double[slowness.length][slowness[0].length], hits = new double[slowness.length][slowness[0].length];
			for (double[] r : rays)
			{
				ArrayList<double[]> p = path(r);
				double predicted = 0, norm = 0;
				for (double[] c : p)
				{
					predicted += c[2] * slowness[(int) c[0]][(int) c[1]];
					norm += c[2] * c[2];
				}
				if (norm == 0) continue;
				for (double[] c : p)
				{
					// The time residual is spread back along the ray in proportion to each step's
					// length over the sum of squared step lengths. Each cell's total change is
					// then averaged over the steps that fell in it.
					change[(int) c[0]][(int) c[1]] += (r[4] - predicted) * c[2] / norm;
					hits[(int) c[0]][(int) c[1]]++;
				}
			}
			for (int i = 0; i < slowness.length; i++)
				for (int j = 0; j < slowness[i].length; j++)
					if (hits[i][j] > 0) slowness[i][j] = Math.max(1e-9, slowness[i][j] + change[i][j] / hits[i][j]);
		}
	}

	/** Velocity of the cell holding (x,y). */
	protected double velocityAt(double x, double y)
	{
		int i = (int) ((x - originX) / dx), j = (int) ((y - originY) / dx);
		return 1 / slowness[Math.max(0, Math.min(slowness.length - 1, i))][Math.max(0, Math.min(slowness[0].length - 1, j))];
	}

	/** Renders the model for drawing. */
	public void updateImage()
	{
		if (slowness == null) return;
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (double[] column : slowness)
			for (double s : column) { lo = Math.min(lo, 1 / s); hi = Math.max(hi, 1 / s); }
		image = new BufferedImage(slowness.length, slowness[0].length, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < slowness.length; i++)
			for (int j = 0; j < slowness[i].length; j++)
				image.setRGB(i, slowness[i].length - 1 - j, ColorGrid.scale(hi > lo ? (1 / slowness[i][j] - lo) / (hi - lo) : 0.5).getRGB());
	}

	/**
	 * Adds to the ensemble the traces whose midpoints lie within one cell of the midpoint nearest (x,y), with their
	 * source and receiver positions and offsets as headers, and keeps the nearest one's source and receiver.
	 */
	public void collectTraces(Ensemble ensemble, double x, double y)
	{
		double[] nearest = null;
		for (double[] r : rays)
			if (nearest == null || distance(r, x, y) < distance(nearest, x, y)) nearest = r;
		if (nearest == null) return;
		sourceX = nearest[0];
		sourceY = nearest[1];
		receiverX = nearest[2];
		receiverY = nearest[3];
		double mx = (sourceX + receiverX) / 2, my = (sourceY + receiverY) / 2;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		// addEntry is called for the four position headers on every call, and the returned indices
		// are used to write each new trace's header.
		int[] h = { d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_X, DataType.Double), d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.SOURCE_Y, DataType.Double),
				d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_X, DataType.Double), d.addEntry(Tools_Ensemble.GROUP, Tools_Ensemble.RECEIVER_Y, DataType.Double) };
		for (double[] r : rays)
		{
			// A ray is kept when its midpoint lies within one cell width dx of the nearest ray's
			// midpoint, so the nearest ray is always included.
			if (distance(r, mx, my) > dx) continue;
			Column_Abstract header = ensemble.addTrace().header();
			for (int k = 0; k < 4; k++) header.putDouble(h[k], r[k]);
		}
		// Offsets and azimuths are then derived for the whole ensemble from the headers just
		// written.
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);
	}

	protected static double distance(double[] r, double x, double y)
	{
		return Math.hypot((r[0] + r[2]) / 2 - x, (r[1] + r[3]) / 2 - y);
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		return slowness == null ? null : new Rectangle2D.Double(originX, originY, slowness.length * dx, slowness[0].length * dx);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		if (image == null) return;
		ChartStyle s = canvas.getStyle();
		// Both corners are rounded to pixels and the image is stretched between them, one image
		// pixel per cell.
		int x0 = (int) Math.round(s.toScreenX(originX)), x1 = (int) Math.round(s.toScreenX(originX + slowness.length * dx));
		int y0 = (int) Math.round(s.toScreenY(originY + slowness[0].length * dx)), y1 = (int) Math.round(s.toScreenY(originY));
		g.drawImage(image, x0, y0, x1, y1, 0, 0, image.getWidth(), image.getHeight(), null);
	}
}
