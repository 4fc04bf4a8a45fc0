/*
 * Paints a delay-time model on a MapPanel, with this panel registered as a paintable on the map's
 * canvas. setModel, setSteps and refresh only ask the canvas to redraw, and the redraw calls paint
 * and worldBounds. Stations come from the project's delay-time calculator for refractor 1, both
 * lists joined. Entries 0 and 1 of each station are map coordinates, and entry 2 is passed to
 * model.refractorElevation. Step lines come from the list given to setSteps.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

/**
 * Map of a delay-time model: the stations with delay times to the first refractor (when the model's option 0
 * is on), coloured by the refractor's elevation from blue (deep) to red (shallow) when elevations are shown,
 * and the lines of the model steps.
 */
public class ModelDisplayPanel extends JPanel implements Paintable
{
	public final MapPanel view = new MapPanel(false);
	protected final boolean showSteps, showElevation;
	protected DelayTimeModel model;
	protected List<ModelStep> steps = new ArrayList<>();

	public ModelDisplayPanel(boolean showSteps, boolean showElevation)
	{
		super(new BorderLayout());
		this.showSteps = showSteps;
		this.showElevation = showElevation;
		add(view, BorderLayout.CENTER);
		view.getCanvas().addPaintable(this, 0);
	}

	public void setModel(DelayTimeModel model)
	{
		this.model = model;
		refresh();
	}

	public void setSteps(List<ModelStep> steps)
	{
		this.steps = steps;
		refresh();
	}

	public void refresh()
	{
		view.getCanvas().redraw();
	}

	protected ArrayList<double[]> stations()
	{
		DelayTimeCalculator c = RefractionContext.getDelayTimeCalculator();
		// The calls with true and with false return two station lists, which are joined into one.
		ArrayList<double[]> stations = c.stationDelays(1, true);
		stations.addAll(c.stationDelays(1, false));
		return stations;
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		ChartStyle s = canvas.getStyle();
		if (model != null && model.getOption(0))
		{
			ArrayList<double[]> stations = stations();
			// The first pass finds the elevation range for colouring. The maximum starts at
			// -MAX_VALUE rather than MIN_VALUE, because MIN_VALUE is the smallest positive double.
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double[] p : stations)
			{
				min = Math.min(min, model.refractorElevation(1, p[2]));
				max = Math.max(max, model.refractorElevation(1, p[2]));
			}
			for (double[] p : stations)
			{
				// f scales the elevation into 0..1. With min 100 and max 200, an elevation of 150
				// gives f 0.5, drawn half red and half blue. When all elevations are equal, the
				// division is skipped and f is 0.5.
				float f = max > min ? (float) ((model.refractorElevation(1, p[2]) - min) / (max - min)) : 0.5f;
				g.setColor(showElevation ? new Color(f, 0f, 1f - f) : Color.DARK_GRAY);
				g.fillRect((int) s.toScreenX(p[0]) - 2, (int) s.toScreenY(p[1]) - 2, 5, 5);
			}
		}
		if (!showSteps)
			return;
		g.setColor(Color.BLACK);
		for (ModelStep step : steps)
			g.drawLine((int) s.toScreenX(step.startX), (int) s.toScreenY(step.startY), (int) s.toScreenX(step.endX), (int) s.toScreenY(step.endY));
	}

	@Override
	public Rectangle2D worldBounds(int mode)
	{
		Rectangle2D.Double b = null;
		// The bounds cover only the station positions, not the step lines; with no model or no
		// stations the result is null.
		for (double[] p : model == null ? new ArrayList<double[]>() : stations())
			if (b == null)
				b = new Rectangle2D.Double(p[0], p[1], 0.0, 0.0);
			else
				b.add(p[0], p[1]);
		return b;
	}
}
