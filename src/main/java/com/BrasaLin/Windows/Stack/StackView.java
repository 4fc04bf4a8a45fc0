/*
 * Draws the owner's gather through an EnsemblePaintable on a map canvas. The setters only store
 * their values; redraw and updateLabels read them. The caller therefore has to call redraw after
 * setEnsemble or setOptionsWidget, and updateLabels after changing the key, the ensemble or the
 * velocities. Only the two visibility setters redraw by themselves.
 */
package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Stack.SemblanceParameters;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.SoldeBex.Ensemble.Ensemble;

/** Shows the processed gather of StackPanel2 as traces, drawn with the panel's display options. */
public class StackView extends MapPanel
{
	protected StackPanel2 owner;
	protected SemblanceParameters parameters = new SemblanceParameters();
	protected EnsemblePaintable traces = new EnsemblePaintable();
	protected EnsembleOptionsWidget options;
	protected Ensemble ensemble;
	protected String stackKey;
	protected double minVelocity, maxVelocity;
	protected boolean tracesVisible = true, wiggleVisible = true;

	public StackView(StackPanel2 owner)
	{
		super(false);
		this.owner = owner;
		// The inverted map style is set once, here, for the life of the view.
		getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
	}

	public SemblanceParameters getParameters() { return parameters; }

	public void setStackKey(String key) { stackKey = key; }

	public void setOptionsWidget(EnsembleOptionsWidget options) { this.options = options; }

	public void setVelocityRange(double min, double max) { minVelocity = min; maxVelocity = max; }

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		traces.setEnsemble(ensemble);
	}

	public void setTracesVisible(boolean visible) { tracesVisible = visible; redraw(); }

	public void setWiggleVisible(boolean visible) { wiggleVisible = visible; redraw(); }

	public void redraw()
	{
		PlotCanvas canvas = getCanvas();
		// Clears the canvas first, so each call rebuilds it from the current settings.
		canvas.clear();
		boolean primary = true, reverse = false;
		// Without an options widget, the default is to draw the wiggle and not to reverse.
		if (options != null) { options.applyTo(traces); primary = traces.drawPrimary; reverse = traces.reverse; }
		// The wiggle is drawn only when both the options and the wiggle toggle allow it.
		traces.drawPrimary = primary && wiggleVisible;
		// Combined with exclusive or, so inverting twice cancels: options reversed and parameters
		// inverted gives false.
		traces.reverse = reverse != parameters.invert;
		// With the traces hidden or no gather, the canvas is redrawn empty.
		if (tracesVisible && ensemble != null) canvas.addPaintable(traces, 0);
		canvas.redraw();
	}

	/** Title: the stack; subtitle: the gather's trace count and the velocity range. */
	public void updateLabels()
	{
		setTitle(stackKey == null ? "" : stackKey);
		// The velocities are cast to int, which cuts off the fraction: 1500.7 shows as 1500; a
		// missing gather shows 0 traces.
		setSubtitle((ensemble == null ? 0 : ensemble.traceCount()) + " traces, " + (int) minVelocity + "-" + (int) maxVelocity + " m/s");
	}

	/** Fits the view to the gather. */
	public void updateScale()
	{
		// Resets the canvas view; it does not redraw the traces.
		getCanvas().reset();
	}
}
