/*
 * Row of MapPanel columns, one per ensemble, each with an EnsemblePaintable gather and an optional
 * overlay, all in the Inverted style so time grows downward. The setters only store state or
 * change the canvas styles; nothing is drawn until redraw. redraw applies the options to each
 * gather, rebuilds each canvas from its gather and overlay, and shows axes on the headerIndex
 * column only. setOrigin picks the first column shown.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CanvasEventHandler;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * A row of gather plots, one column per ensemble, time downward, drawn with the options of an
 * {@link EnsembleOptionsWidget}; each column can carry an overlay layer and a pick handler.
 */
public class EnsembleDisplay extends JPanel
{
	/** Column whose axes are shown; the others show the gathers only. */
	public int headerIndex;
	protected MapPanel[] columns;
	protected EnsemblePaintable[] gathers;
	protected Paintable[] overlays;
	protected int[] overlayOrders;
	protected EnsembleOptionsWidget options;
	/**
	 * Index of the first column added to the panel; columns before it are hidden but kept.
	 */
	protected int firstColumn;

	public EnsembleDisplay(int count)
	{
		super(new GridLayout(1, 0));
		columns = new MapPanel[count];
		gathers = new EnsemblePaintable[count];
		overlays = new Paintable[count];
		overlayOrders = new int[count];
		for (int i = 0; i < count; i++)
		{
			columns[i] = new MapPanel(false);
			gathers[i] = new EnsemblePaintable();
			// Inverted style, so time on the y axis grows downward.
			columns[i].getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
		}
		// Adds every column at first.
		setOrigin(0, 0);
	}

	/** Shows the columns from the given one on; row is the row of a one-row display, 0. */
	public void setOrigin(int column, int row)
	{
		// The column is clamped to the valid range: with 4 columns, 9 gives 3. With no columns, no
		// column is added.
		firstColumn = Math.max(0, Math.min(column, columns.length - 1));
		removeAll();
		// Hidden columns are still redrawn by redraw.
		for (int i = firstColumn; i < columns.length; i++) add(columns[i]);
		revalidate();
	}

	public void setSpacing(EnsembleSpacing spacing)
	{
		for (EnsemblePaintable g : gathers) g.setSpacing(spacing);
	}

	/** Header giving the x position of the traces with TraceHeader spacing. */
	public void setHeader(String group, String name)
	{
		for (EnsemblePaintable g : gathers) g.setSpacingHeader(group, name);
	}

	public void setOptions(EnsembleOptionsWidget options)
	{
		this.options = options;
	}

	public void setListener(int column, CanvasEventHandler handler)
	{
		columns[column].getCanvas().addEventHandler(handler);
	}

	public void setEnsemble(int column, Ensemble ensemble)
	{
		gathers[column].setEnsemble(ensemble);
	}

	/** Vertical (time) range of every column, or the data's when automatic. */
	public void setRange(boolean automatic, double min, double max)
	{
		// The y step is reset to 0 here, so the tick step is chosen from the range.
		for (MapPanel c : columns) c.getCanvas().getStyle().setYRange(min, max, automatic);
	}

	/** Horizontal range of every column with a tick step. */
	public void setOffsetRange(double min, double max, double step)
	{
		for (MapPanel c : columns) c.getCanvas().getStyle().setXRange(min, max, step);
	}

	public void setOffsetRange(double min, double max, boolean automatic)
	{
		for (MapPanel c : columns) c.getCanvas().getStyle().setXRange(min, max, automatic);
	}

	public void setAxes(int column, boolean autoX, double minX, double maxX, boolean autoY, double minY, double maxY)
	{
		ChartStyle s = columns[column].getCanvas().getStyle();
		s.setXRange(minX, maxX, autoX);
		s.setYRange(minY, maxY, autoY);
	}

	/** Draws the layer over the gather of the column, at the given order. */
	public void setLayer(int column, Paintable layer, int order)
	{
		// Passing null removes the column's overlay on the next redraw.
		overlays[column] = layer;
		overlayOrders[column] = order;
	}

	public void redraw()
	{
		for (int i = 0; i < columns.length; i++)
		{
			PlotCanvas canvas = columns[i].getCanvas();
			// The options are read at redraw time, so changes made in the options widget show on
			// the next redraw.
			if (options != null) options.applyTo(gathers[i]);
			// Each canvas is cleared and refilled on every redraw, so layers do not pile up over
			// repeated calls.
			canvas.clear();
			canvas.addPaintable(gathers[i], -9999);
			if (overlays[i] != null) canvas.addPaintable(overlays[i], overlayOrders[i]);
			// Only the header column shows its axes; headerIndex is 0 by default, the first
			// column.
			columns[i].setAxesVisible(i == headerIndex, i == headerIndex);
			canvas.redraw();
		}
	}
}
