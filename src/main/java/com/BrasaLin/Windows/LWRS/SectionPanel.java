/*
 * Rebuilds the canvas whenever a line is set: the line's color grid as the bottom layer and a
 * marker painter above it, then resets the view. selectTrace only redraws, because the marker
 * painter reads selectedTrace each time it paints, so a new selection needs no rebuild.
 */
package com.BrasaLin.Windows.LWRS;

import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ColorGrid;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

/** The semblance section of a seismic line (station by depth), with the selected trace marked. */
public class SectionPanel extends MapPanel
{
	protected SeismicLine line;
	protected int selectedTrace = -1;

	public SectionPanel(String title)
	{
		super(false);
		if (title != null) setTitle(title);
		getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
	}

	public void setSeismicLine(SeismicLine line)
	{
		this.line = line;
		// A new line clears the old selection, so no marker is drawn until a trace is selected
		// again.
		selectedTrace = -1;
		refresh();
	}

	/** Marks the trace (station) index of the section. */
	public void selectTrace(int index)
	{
		selectedTrace = index;
		getCanvas().redraw();
	}

	protected void refresh()
	{
		try
		{
			PlotCanvas canvas = getCanvas();
			canvas.clear();
			ColorGrid grid = line == null ? null : line.buildGrid();
			if (grid != null) canvas.addPaintable(grid, 0);
			canvas.addPaintable((g, c, mode) -> {
				if (selectedTrace < 0) return;
				ChartStyle s = c.getStyle();
				// selectedTrace is used directly as the horizontal world value, so station 12 is
				// drawn at x = 12 across the full vertical range.
				int x = (int) Math.round(s.toScreenX(selectedTrace));
				g.setColor(Color.BLACK);
				g.drawLine(x, (int) s.toScreenY(s.verticalMinimum()), x, (int) s.toScreenY(s.verticalMaximum()));
			}, 1);
			canvas.reset();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
