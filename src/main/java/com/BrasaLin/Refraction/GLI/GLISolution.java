/*
 * Holds picked travel-time segments, fits a line to each and turns the fits into layer velocities,
 * intercepts and thicknesses; paint() draws either the picks or the fitted lines. The result
 * arrays are replaced on each solve() and stay empty until then. paint() falls back to drawing
 * points for any segment that has no positive fitted velocity.
 */
package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * A layered solution from picked segments of a gather: segment k holds picks {offset m, time ms} of the
 * arrival through layer k (k = 0 the direct arrival). solve() fits t = intercept + 1000·x/v to each
 * segment and turns the intercepts into layer thicknesses (intercept-time method).
 * Drawn as the picks or, smoothed, as the fitted lines; with smoothEnabled the times are reduced by
 * 1000·x/smoothRadius (smoothRadius a velocity, m/s).
 */
public class GLISolution implements Paintable
{
	public boolean editable = true, smoothEnabled;
	public double smoothRadius = 3000.0;
	public Color color = Color.BLUE;
	public final ArrayList<ArrayList<double[]>> segments = new ArrayList<>();
	/** Results of solve(): velocity (m/s) and intercept (ms) of each segment, thickness (m) of each layer above the deepest. */
	public double[] velocities = new double[0], intercepts = new double[0], thicknesses = new double[0];
	protected boolean smoothed;

	public void setSmoothed(boolean smoothed)
	{
		this.smoothed = smoothed;
	}

	public boolean hasData()
	{
		for (ArrayList<double[]> s : segments)
			if (s.size() >= 2)
				return true;
		return false;
	}

	public void solve()
	{
		int n = segments.size();
		velocities = new double[n];
		intercepts = new double[n];
		for (int k = 0; k < n; k++)
		{
			double c = 0, sx = 0, st = 0, sxx = 0, sxt = 0;
			for (double[] p : segments.get(k))
			{
				// Offsets are taken as absolute, so picks on both sides of the source fold onto
				// one line.
				double x = Math.abs(p[0]);
				c++; sx += x; st += p[1]; sxx += x * x; sxt += x * p[1];
			}
			// Least-squares slope in ms/m; a segment with fewer than two picks gets slope 0 and
			// therefore velocity 0.
			double slope = c < 2 ? 0.0 : (c * sxt - sx * st) / (c * sxx - sx * sx);
			if (k == 0 && c >= 1)
				slope = sxt / sxx;	// the direct arrival starts at the source
			velocities[k] = slope > 0.0 ? 1000.0 / slope : 0.0;
			// The intercept is mean time minus slope times mean offset; the direct arrival's
			// intercept is fixed at 0.
			intercepts[k] = k == 0 || c < 2 ? 0.0 : (st - slope * sx) / c;
		}
		// t_n = 2000 · sum_{i<n} h_i · sqrt(1/v_i² − 1/v_n²)
		thicknesses = new double[Math.max(0, n - 1)];
		// Layer m−1's thickness solves the formula for refractor m after removing the time spent
		// in the layers already found, working from the top down. Example: v0 = 1000, v1 = 2000
		// m/s and an intercept of 20 ms give rest 0.01 and a cosine of about 0.000866, so about
		// 11.5 m. A negative result, or a layer not slower than the refractor, gives 0.
		for (int m = 1; m < n; m++)
		{
			double rest = intercepts[m] / 2000.0;
			for (int i = 0; i < m - 1; i++)
				rest -= thicknesses[i] * cosine(velocities[i], velocities[m]);
			double c = cosine(velocities[m - 1], velocities[m]);
			thicknesses[m - 1] = c > 0.0 ? Math.max(0.0, rest / c) : 0.0;
		}
	}

	/** sqrt(1/v² − 1/vn²), 0 when v is not slower than vn. */
	protected static double cosine(double v, double vn)
	{
		return v > 0.0 && v < vn ? Math.sqrt(1.0 / (v * v) - 1.0 / (vn * vn)) : 0.0;
	}

	protected double reduced(double x, double t)
	{
		// Reduction by a velocity: at 300 m with smoothRadius 3000, 100 ms is subtracted.
		return smoothEnabled && smoothRadius > 0.0 ? t - 1000.0 * Math.abs(x) / smoothRadius : t;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		g.setColor(color);
		for (int k = 0; k < segments.size(); k++)
		{
			ArrayList<double[]> seg = segments.get(k);
			// The fitted line runs between the segment's first and last picks in list order.
			if (smoothed && k < velocities.length && velocities[k] > 0.0 && seg.size() >= 2)
			{
				double x0 = seg.get(0)[0], x1 = seg.get(seg.size() - 1)[0];
				double t0 = intercepts[k] + 1000.0 * Math.abs(x0) / velocities[k], t1 = intercepts[k] + 1000.0 * Math.abs(x1) / velocities[k];
				g.drawLine((int) s.toScreenX(x0), (int) s.toScreenY(reduced(x0, t0)), (int) s.toScreenX(x1), (int) s.toScreenY(reduced(x1, t1)));
			}
			else
				for (double[] p : seg)
					g.fillRect((int) s.toScreenX(p[0]) - 2, (int) s.toScreenY(reduced(p[0], p[1])) - 2, 5, 5);
		}
	}
}
