/*
 * Reads an ensemble's traces through its header dictionary and sample wrappers, and turns each
 * into screen-space polylines and filled polygons through the canvas' ChartStyle. positions
 * decides each trace's x, and worldBounds spans those x values and the traces' sample times. paint
 * scales every trace, optionally thins them, then overlays header-based symbols. The settings are
 * public fields read on each paint.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSpacing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;

/**
 * A gather: each trace at its x position (its number, or a header value) with time downward on an inverted chart,
 * drawn as a wiggle (drawPrimary) with its positive lobes filled (fill) in primaryColor and its negative lobes in
 * secondaryColor (drawSecondary). Amplitudes are divided by the trace's own maximum (autoScale) or the gather's, times
 * maxScale half trace spacings, clipped at minScale. A header named with setColumns is drawn as a symbol on each
 * trace (picks), coloured by the setColorColumn header when one is named.
 */
public class EnsemblePaintable implements Paintable
{
	public boolean autoScale = true, fill = true, drawPrimary = true, drawSecondary, reverse, firstMode = true, connectPoints;
	public float minScale = 1.2f, maxScale = 1.2f;
	public Color primaryColor = Color.BLACK, secondaryColor = Color.RED, color = Color.BLUE;
	/** Without firstMode only every count-th trace is drawn. */
	public int count = 5;
	public int symbolSize = 3;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;
	/** Added to the header values drawn as symbols. */
	public double offset;

	protected Ensemble ensemble;
	protected EnsembleSpacing spacing = EnsembleSpacing.UniformSpacing;
	protected String[] spacingHeader, pointHeader, colorHeader;

	public void setEnsemble(Ensemble ensemble) { this.ensemble = ensemble; }
	public void setSpacing(EnsembleSpacing spacing) { this.spacing = spacing; }
	public void setSpacingHeader(String group, String name) { spacingHeader = new String[] { group, name }; }
	public void setColumns(String group, String name) { pointHeader = new String[] { group, name }; }
	public void setColorColumn(String group, String name) { colorHeader = new String[] { group, name }; }

	protected int header(String[] key)
	{
		return key == null || ensemble == null ? -1 : ensemble.dictionary().getEntryIndex(key[0], key[1]);
	}

	/** x of each trace. */
	protected double[] positions()
	{
		// Header spacing is used only when TraceHeader is chosen and the header is found.
		// Otherwise traces sit at their index 0, 1, 2, ...
		int n = ensemble == null ? 0 : ensemble.traceCount(), h = spacing == EnsembleSpacing.TraceHeader ? header(spacingHeader) : -1;
		double[] x = new double[n];
		for (int i = 0; i < n; i++) x[i] = h < 0 ? i : ensemble.trace(i).header().getDouble(h);
		return x;
	}

	protected static float[] samples(EnsembleTrace trace)
	{
		float[] s = new float[trace.data().length()];
		trace.data().copyToArray(s);
		return s;
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		double[] x = positions();
		if (x.length == 0) return null;
		Rectangle2D.Double r = null;
		for (int i = 0; i < x.length; i++)
		{
			FloatArrayWrapper d = ensemble.trace(i).data();
			// A trace's times run from its shifted first sample coordinate over length-1
			// intervals: 501 samples at 0.002 from 0 end at 1.0. An empty trace covers only t0.
			double t0 = d.getFirstSampleCoord_WithShifts(), t1 = t0 + Math.max(0, d.length() - 1) * d.getSampleInterval();
			if (r == null) r = new Rectangle2D.Double(x[i], t0, 0, 0);
			r.add(x[i], t0);
			r.add(x[i], t1);
		}
		return r;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		double[] x = positions();
		if (x.length == 0) return;
		ChartStyle s = canvas.getStyle();
		double gatherMax = 0;
		for (int i = 0; i < x.length; i++) gatherMax = Math.max(gatherMax, ensemble.trace(i).data().absoluteMax());
		// Half the average spacing between the first and last x: 11 traces at 0..10 give 0.5, and
		// a single trace also uses 0.5.
		double halfSpacing = x.length < 2 ? 0.5 : Math.abs(x[x.length - 1] - x[0]) / (x.length - 1) / 2;
		int pick = header(pointHeader), tint = header(colorHeader);
		double cMin = Double.MAX_VALUE, cMax = -Double.MAX_VALUE;
		// The colour header's range is gathered over all traces, including those thinned out
		// below, so colours do not depend on count.
		for (int i = 0; tint >= 0 && i < x.length; i++)
		{
			double c = ensemble.trace(i).header().getDouble(tint);
			cMin = Math.min(cMin, c);
			cMax = Math.max(cMax, c);
		}
		int lastX = 0, lastY = 0;
		for (int i = 0; i < x.length; i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			// Thinning counts from trace 0: with count 5, traces 0, 5, 10, ... are drawn, and a
			// count below 1 acts as 1.
			if (firstMode || i % Math.max(1, count) == 0)
				drawTrace(g, s, x[i], trace, autoScale ? trace.data().absoluteMax() : gatherMax, halfSpacing);
			// Symbols go on every trace regardless of thinning, at the header value plus offset on
			// the time axis.
			if (pick < 0) continue;
			int px = (int) Math.round(s.toScreenX(x[i])), py = (int) Math.round(s.toScreenY(trace.header().getDouble(pick) + offset));
			g.setColor(tint < 0 ? color : ColorGrid.scale(cMax > cMin ? (trace.header().getDouble(tint) - cMin) / (cMax - cMin) : 0.5));
			if (connectPoints && i > 0) g.drawLine(lastX, lastY, px, py);
			PointPaintable.drawSymbol(g, symbol, px, py, symbolSize);
			lastX = px;
			lastY = py;
		}
	}

	protected void drawTrace(Graphics2D g, ChartStyle s, double x, EnsembleTrace trace, double max, double halfSpacing)
	{
		float[] a = samples(trace);
		// Nothing is drawn for an empty trace or a zero or NaN scale, which also keeps the
		// division below finite.
		if (a.length == 0 || !(max > 0)) return;
		FloatArrayWrapper d = trace.data();
		int n = a.length, base = (int) Math.round(s.toScreenX(x));
		int[] px = new int[n], py = new int[n];
		for (int j = 0; j < n; j++)
		{
			// The amplitude over max, times maxScale, is clamped to plus or minus minScale and
			// measured in half spacings. With both at 1.2, a sample at the maximum moves 1.2 half
			// spacings from the base; reverse flips the sign first.
			double v = Math.max(-minScale, Math.min(minScale, (reverse ? -a[j] : a[j]) / max * maxScale));
			px[j] = (int) Math.round(s.toScreenX(x + v * halfSpacing));
			py[j] = (int) Math.round(s.toScreenY(d.getFirstSampleCoord_WithShifts() + j * d.getSampleInterval()));
		}
		if (fill) fillLobes(g, px, py, base, true, primaryColor);
		if (drawSecondary) fillLobes(g, px, py, base, false, secondaryColor);
		if (drawPrimary)
		{
			g.setColor(primaryColor);
			g.drawPolyline(px, py, n);
		}
	}

	/** Fills the area between the wiggle and its base line on the positive (or negative) side. */
	protected static void fillLobes(Graphics2D g, int[] px, int[] py, int base, boolean positive, Color c)
	{
		g.setColor(c);
		Polygon p = new Polygon();
		// The polygon starts and ends on the base line at the first and last sample times. Each
		// sample on the other side is clamped to the base, so only lobes on the chosen side have
		// area.
		p.addPoint(base, py[0]);
		for (int j = 0; j < px.length; j++)
			p.addPoint(positive ? Math.max(base, px[j]) : Math.min(base, px[j]), py[j]);
		p.addPoint(base, py[py.length - 1]);
		g.fillPolygon(p);
	}
}
