/*
 * Draws itself on the map canvas as layer 0, and reports world bounds from the same offsets, so
 * the view covers the whole curve. Time is drawn as straight segments between the offsets;
 * velocity is drawn as flat steps across each interval.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

//	A tab of the moveout trend window: the trend's velocity (Mode.Velocity, one step a branch) or time (Mode.Time)
//	against offset, from zero to past the last model point. It is drawn afresh from the model whenever the tab shows.
public class TrendPanel extends MapPanel implements Paintable
{
	public enum Mode { Velocity, Time }

	protected RefractionModel model;
	protected Mode mode;

	public TrendPanel(RefractionModel model, Mode mode)
	{
		super(true);
		this.model = model;
		this.mode = mode;
		canvas.addPaintable(this, 0);
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e) { canvas.reset(); }
		});
	}

	/** Offsets the curve is drawn through: zero, each model point, and a quarter past the last. */
	protected double[] offsets()
	{
		int n = model.modelX.length;
		double[] x = new double[n + 2];
		for (int i = 0; i < n; i++) x[i + 1] = model.modelX[i];
		// x[0] stays 0 from array creation; model points at 100 and 400 give 0, 100, 400 and 500.
		x[n + 1] = n == 0 ? 0 : 1.25 * model.modelX[n - 1];
		return x;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int order)
	{
		// There is nothing to draw without points; worldBounds returns null in the same case.
		if (model.modelX.length == 0) return;
		ChartStyle s = canvas.getStyle();
		double[] x = offsets();
		Path2D.Double path = new Path2D.Double();
		// Time starts at 0 at zero offset; velocity starts at the model's velocity there.
		path.moveTo(s.toScreenX(0), s.toScreenY(mode == Mode.Time ? 0 : model.velocityAt(0)));
		for (int i = 1; i < x.length; i++)
			if (mode == Mode.Time)
				path.lineTo(s.toScreenX(x[i]), s.toScreenY(model.timeAt(x[i])));
			else
			{
				// Velocity is sampled just left of x[i], nudged by 1e-9 of the offset (and by at
				// least 1e-9), so at a branch boundary the left branch is read: x 400 samples
				// 399.9999996.
				double v = model.velocityAt(x[i] - 1e-9 * Math.max(1, x[i]));
				// A vertical jump at x[i-1] to the new velocity, then a flat run to x[i].
				path.lineTo(s.toScreenX(x[i - 1]), s.toScreenY(v));
				path.lineTo(s.toScreenX(x[i]), s.toScreenY(v));
			}
		g.setColor(Color.RED);
		g.draw(path);
	}

	@Override
	public Rectangle2D worldBounds(int order)
	{
		if (model.modelX.length == 0) return null;
		double[] x = offsets();
		// Starting from the origin keeps zero offset and zero value inside the bounds.
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, 0, 0);
		// The bounds use the values at the offsets themselves, not the nudged offsets that paint
		// uses.
		for (double offset : x) r.add(offset, mode == Mode.Time ? model.timeAt(offset) : model.velocityAt(offset));
		return r;
	}
}
