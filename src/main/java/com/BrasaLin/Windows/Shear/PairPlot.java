/*
 * Draws one trace against the other as a connected polyline, on axes that share one amplitude
 * range. The range becomes plus or minus the largest absolute sample of either trace.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/** The particle motion of two components: one trace's samples against the other's. */
public class PairPlot extends JComponent
{
	protected float[] first = new float[0], second = new float[0];
	protected double min = -1, max = 1;

	public void setTraces(EnsembleTrace x, EnsembleTrace y)
	{
		first = new float[x.data().length()];
		second = new float[y.data().length()];
		x.data().copyToArray(first);
		y.data().copyToArray(second);
		double m = 0;
		for (float f : first) m = Math.max(m, Math.abs(f));
		for (float f : second) m = Math.max(m, Math.abs(f));
		// When every sample is zero, the previous range is kept, which avoids a zero-width range.
		if (m > 0) setRange(-m, m);
		repaint();
	}

	/** The amplitude range of both axes. */
	public void setRange(double min, double max)
	{
		this.min = min;
		this.max = max;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Only as many points as the shorter trace are drawn.
		int w = getWidth(), h = getHeight(), n = Math.min(first.length, second.length);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.LIGHT_GRAY);
		// The grey centre lines mark zero only when the range is symmetric, as setTraces makes it.
		g.drawLine(w / 2, 0, w / 2, h);
		g.drawLine(0, h / 2, w, h / 2);
		g.setColor(Color.BLUE);
		for (int i = 1; i < n; i++)
			g.drawLine(x(first[i - 1], w), y(second[i - 1], h), x(first[i], w), y(second[i], h));
	}

	/**
	 * Maps the range linearly onto the width: with min -2, max 2 and w 200, a value of 1 gives 3/4
	 * of 200, which is 150.
	 */
	protected int x(double v, int w) { return (int) ((v - min) / (max - min) * w); }

	/**
	 * Subtracts from max, so larger values are drawn higher.
	 */
	protected int y(double v, int h) { return (int) ((max - v) / (max - min) * h); }
}
