/*
 * Builds a regular map from scattered measurements on a rotated inline/crossline grid. Callers add
 * weighted samples, and finish, which valueAt calls when needed, turns the sums into means, fills
 * gaps outward from filled bins and smooths; adding a sample afterwards marks the grid unfinished
 * again. values and weights share the shape numInline × numCrossline and are reallocated only by
 * initialize, so it must follow any change of the grid's ranges.
 */
package com.BrasaLin.Math;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ColorGrid;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.RandomAccessFile;

/**
 * One float value per bin of a 3-D grid: scattered weighted samples are summed into their bins, normalized,
 * the empty bins filled from their neighbours and the result smoothed; values between bin centres are bilinear.
 * Empty bins hold NaN.
 */
public class FloatGrid extends Grid3D_Conversion implements Paintable
{
	public boolean autoRange = true, showColorBar, usesNullValues = true;
	/** Bin (row = inline offset, column = crossline offset) of the last setWorldLocation. */
	public int row, column;
	/** Slope of the values along the crossline direction, set by finish(). */
	public float ay;

	/**
	 * Per-bin sum of value × weight while samples are added, the mean after normalize; NaN marks
	 * an empty bin.
	 */
	protected float[][] values = new float[0][0];
	/**
	 * Per-bin sum of sample weights; normalize zeroes it, so a positive entry means samples still
	 * to be folded in.
	 */
	protected float[][] weights = new float[0][0];
	/**
	 * Smoothing passes run by interpolate after gap filling; 0 leaves the filled values as they
	 * are.
	 */
	protected int passes = 0;
	/**
	 * False once samples or a clear make the values stale; valueAt then runs finish first.
	 */
	protected boolean finished;

	public FloatGrid(Grid3D_Conversion grid)
	{
		super(grid.originX, grid.originY, grid.inlineAtOrigin, grid.crosslineAtOrigin, grid.inlineIncrement,
				grid.crosslineIncrement, grid.inlineBinSize, grid.crosslineBinSize, grid.inlineAngle);
		minInline = grid.inlineMin(); maxInline = grid.inlineMax(); numInline = grid.numInline();
		minCrossline = grid.crosslineMin(); maxCrossline = grid.crosslineMax(); numCrossline = grid.numCrossline();
		initialize();
	}

	/** Reads a grid file: the grid definition, inline and crossline counts and minima, then the values row by row. */
	public FloatGrid(String file) throws Exception
	{
		try (RandomAccessFile fp = new RandomAccessFile(file, "r"))
		{
			read(fp);
			setBinCounts(fp.readInt(), fp.readInt());
			// The maxima follow from the minima and the counts just read, e.g. minInline 100 with
			// 50 inlines gives maxInline 149.
			minInline = fp.readInt(); maxInline = minInline + numInline - 1;
			minCrossline = fp.readInt(); maxCrossline = minCrossline + numCrossline - 1;
			initialize();
			for (float[] v : values)
				for (int j = 0; j < v.length; j++) v[j] = fp.readFloat();
			// Values read from the file are final, so valueAt must not normalize or fill them
			// again.
			finished = true;
		}
	}

	/** Allocates empty bins for the grid's inline and crossline ranges. */
	public void initialize()
	{
		values = new float[numInline()][numCrossline()];
		weights = new float[numInline()][numCrossline()];
		clear();
	}

	/** Empties all bins. */
	public void clear()
	{
		fill(Float.NaN);
		finished = false;
	}

	/** Sets every bin to the value, with no sample weight. */
	public void fill(float value)
	{
		for (int i = 0; i < values.length; i++)
		{
			java.util.Arrays.fill(values[i], value);
			java.util.Arrays.fill(weights[i], 0f);
		}
	}

	public void setPasses(int passes) { this.passes = passes; }

	public float[][] getValues() { return values; }

	/** Adds a weighted sample to the bin at the world location; samples outside the grid are dropped. */
	public void addSample(double x, double y, float value, float weight)
	{
		setWorldLocation(x, y);
		if (row < 0 || column < 0 || row >= values.length || column >= values[row].length) return;
		// An empty bin holds NaN, which would poison the sum, so its first sample starts from 0.
		if (weights[row][column] == 0f) values[row][column] = 0f;
		values[row][column] += value * weight;
		weights[row][column] += weight;
		finished = false;
	}

	@Override
	public void setWorldLocation(double worldX, double worldY)
	{
		super.setWorldLocation(worldX, worldY);
		row = inlineOffset;
		column = crosslineOffset;
	}

	/** Turns the sums into weighted means; bins with less weight than minWeight become empty, or 0 with keepEmpty. */
	public void normalize(int minWeight, boolean keepEmpty)
	{
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
			{
				float w = weights[i][j];
				// Bins with no weight are left as they are only when keepEmpty is set; otherwise
				// they, like bins below minWeight, become NaN, while with keepEmpty bins below
				// minWeight become 0.
				if (w > 0f && w >= minWeight) values[i][j] /= w;
				else if (w > 0f || !keepEmpty) values[i][j] = keepEmpty ? 0f : Float.NaN;
				// Weights are cleared so a later call does not divide the means again.
				weights[i][j] = 0f;
			}
	}

	/**
	 * Fills empty bins with the mean of their filled neighbours within the radius (in bins), repeated until
	 * no empty bin is left or none changes, then runs the smoothing passes.
	 */
	public void interpolate(int radius)
	{
		radius = Math.max(1, radius);
		boolean changed = true;
		while (changed)
		{
			changed = false;
			float[][] next = copy();
			for (int i = 0; i < values.length; i++)
				for (int j = 0; j < values[i].length; j++)
					if (Float.isNaN(values[i][j]))
					{
						// Reads from values and writes to a copy, so each round fills every empty
						// bin within radius of a filled one regardless of scan order; a grid with
						// no filled bin stops after one round.
						next[i][j] = mean(i, j, radius);
						changed |= !Float.isNaN(next[i][j]);
					}
			values = next;
		}
		for (int p = 0; p < passes; p++)
		{
			float[][] next = copy();
			for (int i = 0; i < values.length; i++)
				for (int j = 0; j < values[i].length; j++)
					if (!Float.isNaN(values[i][j])) next[i][j] = mean(i, j, 1);
			values = next;
		}
		finished = true;
	}

	/** Normalizes and interpolates samples added since the last time; sets ay. */
	public void finish()
	{
		// normalize runs only when new samples exist, since on already normalized values every
		// weight is 0 and it would empty the whole grid.
		boolean hasWeights = false;
		for (float[] w : weights)
			for (float f : w) hasWeights |= f > 0f;
		if (hasWeights) normalize(1, false);
		interpolate(1);
		double sum = 0; int n = 0;
		for (int i = 0; i < values.length; i++)
			for (int j = 1; j < values[i].length; j++)
				if (!Float.isNaN(values[i][j]) && !Float.isNaN(values[i][j - 1])) { sum += values[i][j] - values[i][j - 1]; n++; }
		// Mean step between crossline neighbours per unit of crossline bin size; values 10, 12, 14
		// with bin size 25 give 2/25 = 0.08.
		ay = n == 0 ? 0f : (float) (sum / n / crosslineBinSize);
	}

	/** Mean of the filled bins, NaN when there is none. */
	public float referenceValue()
	{
		double sum = 0; int n = 0;
		for (float[] v : values)
			for (float f : v) if (!Float.isNaN(f)) { sum += f; n++; }
		return n == 0 ? Float.NaN : (float) (sum / n);
	}

	/** Bilinear value between the bin centres around the world location (edges clamped); NaN when all are empty. */
	public double valueAt(double x, double y)
	{
		if (!finished) finish();
		if (values.length == 0 || values[0].length == 0) return Float.NaN;
		setWorldLocation(x, y);
		// Fractional row and column from the location's inline and crossline numbers less the
		// minima; clamping extends the edge bins beyond the grid.
		double r = (inlineAtOrigin + inlineIncrement * localInline / inlineBinSize) - minInline;
		double c = (crosslineAtOrigin + crosslineIncrement * localCrossline / crosslineBinSize) - minCrossline;
		r = Math.max(0, Math.min(values.length - 1, r));
		c = Math.max(0, Math.min(values[0].length - 1, c));
		int r0 = (int) Math.floor(r), c0 = (int) Math.floor(c);
		int r1 = Math.min(r0 + 1, values.length - 1), c1 = Math.min(c0 + 1, values[0].length - 1);
		double fr = r - r0, fc = c - c0, sum = 0, wsum = 0;
		double[] w = { (1 - fr) * (1 - fc), (1 - fr) * fc, fr * (1 - fc), fr * fc };
		float[] v = { values[r0][c0], values[r0][c1], values[r1][c0], values[r1][c1] };
		for (int k = 0; k < 4; k++)
			if (!Float.isNaN(v[k]) && w[k] > 0) { sum += w[k] * v[k]; wsum += w[k]; }
		return wsum == 0 ? Float.NaN : sum / wsum;
	}

	/** World X and Y of the centre of bin (row, column). */
	public double getX(int row, int column) { return getWorldX(minInline + row, minCrossline + column); }
	public double getY(int row, int column) { return getWorldY(minInline + row, minCrossline + column); }

	/** World X and Y ranges of the grid corners, widened by the margin. */
	public void getRanges(Range_Double xRange, Range_Double yRange, int margin)
	{
		xRange.clearRange();
		yRange.clearRange();
		for (int[] corner : corners(margin))
		{
			xRange.expandRange(getWorldX(corner[0], corner[1]));
			yRange.expandRange(getWorldY(corner[0], corner[1]));
		}
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		if (numInline() == 0 || numCrossline() == 0) return null;
		Path2D.Double outline = new Path2D.Double();
		// Corners one bin outside the ranges, traced in order, so the bounds reach one bin past
		// the outer bin centres on every side.
		for (int[] corner : corners(1))
			if (outline.getCurrentPoint() == null) outline.moveTo(getWorldX(corner[0], corner[1]), getWorldY(corner[0], corner[1]));
			else outline.lineTo(getWorldX(corner[0], corner[1]), getWorldY(corner[0], corner[1]));
		return outline.getBounds2D();
	}

	/** Draws each filled bin in its colour between the smallest and largest value. */
	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		try
		{
			// Colour range over filled bins only; when all are equal, every bin is coloured with
			// scale value 0.5.
			float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
			for (float[] v : values)
				for (float f : v) if (!Float.isNaN(f)) { min = Math.min(min, f); max = Math.max(max, f); }
			ChartStyle s = canvas.getStyle();
			for (int i = 0; i < values.length; i++)
				for (int j = 0; j < values[i].length; j++)
				{
					float f = values[i][j];
					if (Float.isNaN(f) && usesNullValues) continue;
					Path2D.Double cell = new Path2D.Double();
					// Corner offsets of half a bin in inline and crossline, mapped to world and
					// then screen, so rotated grids draw as rotated quadrilaterals.
					double[][] d = { { -0.5, -0.5 }, { 0.5, -0.5 }, { 0.5, 0.5 }, { -0.5, 0.5 } };
					for (int k = 0; k < 4; k++)
					{
						double px = s.toScreenX(getWorldX(minInline + i + d[k][0], minCrossline + j + d[k][1]));
						double py = s.toScreenY(getWorldY(minInline + i + d[k][0], minCrossline + j + d[k][1]));
						if (k == 0) cell.moveTo(px, py); else cell.lineTo(px, py);
					}
					cell.closePath();
					g.setColor(ColorGrid.scale(max > min ? (f - min) / (max - min) : 0.5));
					g.fill(cell);
				}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * The four grid corners, widened by margin bins, as inline and crossline numbers in order
	 * around the outline.
	 */
	protected int[][] corners(int margin)
	{
		return new int[][] { { minInline - margin, minCrossline - margin }, { maxInline + margin, minCrossline - margin },
				{ maxInline + margin, maxCrossline + margin }, { minInline - margin, maxCrossline + margin } };
	}

	protected float[][] copy()
	{
		float[][] c = new float[values.length][];
		for (int i = 0; i < values.length; i++) c[i] = values[i].clone();
		return c;
	}

	/**
	 * Mean of filled bins in the square window clipped to the grid; at bin (0, 0) with radius 1 it
	 * covers only four bins, and it is NaN when all are empty.
	 */
	protected float mean(int i, int j, int radius)
	{
		double sum = 0; int n = 0;
		for (int a = Math.max(0, i - radius); a <= Math.min(values.length - 1, i + radius); a++)
			for (int b = Math.max(0, j - radius); b <= Math.min(values[a].length - 1, j + radius); b++)
				if (!Float.isNaN(values[a][b])) { sum += values[a][b]; n++; }
		return n == 0 ? Float.NaN : (float) (sum / n);
	}
}
