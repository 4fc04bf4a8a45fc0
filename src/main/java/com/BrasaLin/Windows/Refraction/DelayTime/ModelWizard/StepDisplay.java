/*
 * Keeps one ModelStep and its MapPanel per tab. setStepCount only ever grows the lists, so steps
 * hidden by a smaller count keep their sections and reappear when the count rises.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;

import javax.swing.JTabbedPane;

import com.BrasaLin.Windows.Java2D.MapPanel;

/** The model steps, each a section drawn in its own tab; with auto-advance the tab of a step just computed is shown. */
public class StepDisplay extends JTabbedPane
{
	public final ArrayList<ModelStep> steps = new ArrayList<>();
	public final ArrayList<MapPanel> stepViews = new ArrayList<>();
	protected boolean autoAdvance;

	public StepDisplay(int count)
	{
		setStepCount(count);
	}

	/** Shows the first count steps, making the ones missing. */
	public void setStepCount(int count)
	{
		while (steps.size() < count)
		{
			ModelStep step = new ModelStep();
			// This back reference lets a step's compute select its own tab when autoAdvance is on.
			step.display = this;
			MapPanel view = new MapPanel(false);
			view.getCanvas().addPaintable(step, 0);
			steps.add(step);
			stepViews.add(view);
		}
		removeAll();
		for (int i = 0; i < count; i++)
			addTab("Step " + (i + 1), stepViews.get(i));
	}

	public void setAutoAdvance(boolean on)
	{
		autoAdvance = on;
	}
}
