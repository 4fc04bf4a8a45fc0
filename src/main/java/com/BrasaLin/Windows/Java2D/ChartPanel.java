/*
 * Grid of MapPanel charts, one column to start with. The bulk methods forward legend visibility,
 * map style, clear and redraw to every chart's canvas, and the index methods reach a single chart.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.GridLayout;

import javax.swing.JPanel;

/** A grid of charts, each a {@link MapPanel}; the legend names the charts' point series. */
public class ChartPanel extends JPanel
{
	protected MapPanel[] charts;

	public ChartPanel(int count)
	{
		super(new GridLayout(0, 1));
		charts = new MapPanel[count];
		for (int i = 0; i < count; i++)
		{
			charts[i] = new MapPanel(false);
			add(charts[i]);
		}
	}

	public void setColumnCount(int columns)
	{
		// A count below 1 still gives one column.
		setLayout(new GridLayout(0, Math.max(1, columns)));
		revalidate();
	}

	public void setShowLegend(boolean show)
	{
		// This only sets the flag on each canvas; it takes effect on the next redraw.
		for (MapPanel c : charts) c.getCanvas().legend = show;
	}

	public PlotCanvas getCanvas(int index) { return charts[index].getCanvas(); }

	public void setTitle(int index, String title) { charts[index].setTitle(title); }

	public void setMapStyle(ChartStyle.MapStyle style)
	{
		for (MapPanel c : charts) c.getCanvas().getStyle().setMapStyle(style);
	}

	public void clear()
	{
		for (MapPanel c : charts) c.getCanvas().clear();
	}

	public void redraw()
	{
		for (MapPanel c : charts) c.getCanvas().redraw();
	}
}
