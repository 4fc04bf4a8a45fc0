/*
 * Holds a grid of cell velocities that createModel fills with a linear gradient, createLayer and
 * applyCurveValue overwrite by cell centre, and adjust or adjustToCurve average. synthesize runs a
 * shortest-path search from the top cell of each shot column and writes rounded receiver times.
 * save and load keep the grid and cell size as text, and paint draws the grid colour-scaled.
 * velocity and cell are the only state, and load replaces them together.
 */
package com.BrasaLin.Windows.Synthetic;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ColorGrid;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.PriorityQueue;

/**
 * A 2-D velocity section (x = distance along the line, y = depth, both in metres) on square cells,
 * edited by SynthesisPanel, from which first-arrival times of a synthetic refraction survey are computed.
 */
public class SimulationModel implements Paintable
{
	/**
	 * Cell edge length in metres; a position is an index times cell, so changing it rescales later
	 * position tests and the painted extent.
	 */
	protected double cell = 10;
	/**
	 * Indexed [column along x][row in depth], all columns equally long; empty until createModel or
	 * load fills it.
	 */
	protected float[][] velocity = new float[0][0];

	/** A section distance wide and depth deep whose velocity grows linearly from top to bottom. */
	public void createModel(double distance, double depth, double topVelocity, double bottomVelocity)
	{
		// E.g. distance 1000 and depth 200 with 10 m cells give 100 by 20 cells; the floor of 2
		// keeps nz - 1 above zero in the gradient below.
		int nx = Math.max(2, (int) Math.round(distance / cell)), nz = Math.max(2, (int) Math.round(depth / cell));
		velocity = new float[nx][nz];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < nz; j++)
				velocity[i][j] = (float) (topVelocity + (bottomVelocity - topVelocity) * j / (nz - 1));
	}

	/** Sets the velocity of the cells between the two depths and the two distances. */
	public void createLayer(double top, double bottom, double left, double right, double value)
	{
		for (int i = 0; i < velocity.length; i++)
			for (int j = 0; j < velocity[i].length; j++)
			{
				// Tests cell centres with inclusive bounds, so with 10 m cells column 0 counts at
				// x = 5.
				double x = (i + 0.5) * cell, z = (j + 0.5) * cell;
				if (z >= top && z <= bottom && x >= left && x <= right)
					velocity[i][j] = (float) value;
			}
	}

	/** Sets the velocity of the cells inside the curve. */
	public void applyCurveValue(CurvePaintable curve, double value)
	{
		for (int i = 0; i < velocity.length; i++)
			for (int j = 0; j < velocity[i].length; j++)
				if (curve.contains((i + 0.5) * cell, (j + 0.5) * cell))
					velocity[i][j] = (float) value;
	}

	/** Smooths the whole section over a square of half-width radius (metres). */
	public void adjust(double radius)
	{
		smooth(null, radius);
	}

	/** Smooths the cells inside the curve over a square of half-width radius (metres). */
	public void adjustToCurve(CurvePaintable curve, double radius)
	{
		smooth(curve, radius);
	}

	protected void smooth(CurvePaintable curve, double radius)
	{
		// E.g. radius 25 with 10 m cells gives r = 3, a 7 by 7 window; a radius under half a cell
		// gives 0 and changes nothing.
		int r = (int) Math.round(radius / cell), nx = velocity.length;
		if (r < 1 || nx == 0) return;
		int nz = velocity[0].length;
		float[][] out = new float[nx][];
		for (int i = 0; i < nx; i++)
		{
			// Averages read the untouched velocity and write to out, so every cell sees its
			// original neighbours; cells the curve excludes keep this copy.
			out[i] = velocity[i].clone();
			for (int j = 0; j < nz; j++)
			{
				if (curve != null && !curve.contains((i + 0.5) * cell, (j + 0.5) * cell)) continue;
				double sum = 0;
				int n = 0;
				for (int a = Math.max(0, i - r); a <= Math.min(nx - 1, i + r); a++)
					for (int b = Math.max(0, j - r); b <= Math.min(nz - 1, j + r); b++) { sum += velocity[a][b]; n++; }
				out[i][j] = (float) (sum / n);
			}
		}
		velocity = out;
	}

	/**
	 * Computes the first-arrival time (s) at each receiver of a shot, shots every shotSpacing and receivers
	 * every receiverSpacing along the surface up to maxOffset, by shortest paths through the cells; times after
	 * recordLength are left out. Writes one "shot-x receiver-x time" line a pair to path and returns the number
	 * of pairs. Times are rounded to the sampling of sampleCount samples over the record.
	 */
	public int synthesize(String path, double maxOffset, double recordLength, double receiverSpacing, double shotSpacing, int sampleCount) throws Exception
	{
		int nx = velocity.length;
		if (nx == 0) return 0;
		// E.g. recordLength 1 with 1001 samples gives dt 0.001; a sampleCount of 1 or less makes
		// dt the whole record.
		double length = nx * cell, dt = recordLength / Math.max(1, sampleCount - 1);
		int count = 0;
		try (PrintWriter out = new PrintWriter(path))
		{
			// Shots run from 0 to the section end inclusive; both spacings must be positive for
			// these loops to end.
			for (double shot = 0; shot <= length; shot += shotSpacing)
			{
				double[][] t = travelTimes(Math.min(nx - 1, (int) (shot / cell)));
				for (double rec = Math.max(0, shot - maxOffset); rec <= Math.min(length, shot + maxOffset); rec += receiverSpacing)
				{
					double time = t[Math.min(nx - 1, (int) (rec / cell))][0];
					if (time > recordLength) continue;
					// E.g. 0.1234 s with dt 0.001 is written as 123 samples times dt, about 0.123.
					out.println(shot + " " + rec + " " + Math.round(time / dt) * dt);
					count++;
				}
			}
		}
		return count;
	}

	/** Shortest travel times from the top cell of column source to every cell (8-neighbour paths). */
	protected double[][] travelTimes(int source)
	{
		int nx = velocity.length, nz = velocity[0].length;
		double[][] t = new double[nx][nz];
		for (double[] c : t) java.util.Arrays.fill(c, Double.MAX_VALUE);
		t[source][0] = 0;
		// Dijkstra's search: entries hold {time, column, row}, and a better time adds a new entry
		// instead of updating the old one, so stale entries are skipped when polled.
		PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
		queue.add(new double[] { 0, source, 0 });
		while (!queue.isEmpty())
		{
			double[] q = queue.poll();
			int i = (int) q[1], j = (int) q[2];
			if (q[0] > t[i][j]) continue;
			for (int a = Math.max(0, i - 1); a <= Math.min(nx - 1, i + 1); a++)
				for (int b = Math.max(0, j - 1); b <= Math.min(nz - 1, j + 1); b++)
				{
					// Cost is step length times the mean slowness of both cells: a 10 m step from
					// 2000 to 1000 m/s costs 10 * 0.5 * (0.0005 + 0.001) = 0.0075 s, and diagonals
					// are √2 times longer.
					double time = q[0] + Math.hypot(a - i, b - j) * cell * 0.5 * (1 / velocity[i][j] + 1 / velocity[a][b]);
					if (time < t[a][b]) { t[a][b] = time; queue.add(new double[] { time, a, b }); }
				}
		}
		return t;
	}

	public void save(String path) throws Exception
	{
		try (PrintWriter out = new PrintWriter(path))
		{
			// The header holds columns, rows and cell, followed by one line per column with its
			// rows from the top, the layout load reads.
			out.println(velocity.length + " " + (velocity.length == 0 ? 0 : velocity[0].length) + " " + cell);
			for (float[] column : velocity)
			{
				StringBuilder line = new StringBuilder();
				for (float v : column) line.append(v).append(' ');
				out.println(line.toString().trim());
			}
		}
	}

	public void load(String path) throws Exception
	{
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			String[] head = in.readLine().trim().split("\\s+");
			// Parses into a new array and sets cell only after the last column, so a malformed
			// file throws with the model unchanged.
			float[][] v = new float[Integer.parseInt(head[0])][Integer.parseInt(head[1])];
			for (int i = 0; i < v.length; i++)
			{
				String[] w = in.readLine().trim().split("\\s+");
				for (int j = 0; j < v[i].length; j++) v[i][j] = Float.parseFloat(w[j]);
			}
			cell = Double.parseDouble(head[2]);
			velocity = v;
		}
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		if (velocity.length == 0) return null;
		return new Rectangle2D.Double(0, 0, velocity.length * cell, velocity[0].length * cell);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		int nx = velocity.length, nz = nx == 0 ? 0 : velocity[0].length;
		if (nz == 0) return;
		// Colours scale from the lowest to the highest velocity; a uniform grid gets the mid value
		// 0.5.
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (float[] column : velocity)
			for (float v : column) { min = Math.min(min, v); max = Math.max(max, v); }
		BufferedImage image = new BufferedImage(nx, nz, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < nz; j++)
				image.setRGB(i, j, ColorGrid.scale(max > min ? (velocity[i][j] - min) / (max - min) : 0.5).getRGB());
		ChartStyle s = canvas.getStyle();
		// One pixel per cell, stretched onto the screen rectangle between world (0, 0) and (nx *
		// cell, nz * cell).
		g.drawImage(image, (int) Math.round(s.toScreenX(0)), (int) Math.round(s.toScreenY(0)),
				(int) Math.round(s.toScreenX(nx * cell)), (int) Math.round(s.toScreenY(nz * cell)), 0, 0, nx, nz, null);
	}
}
