/*
 * Turns a left click into a row lookup on the attached point paintable using raw screen pixels,
 * then redraws the canvas given at construction and broadcasts; nothing happens until paintable is
 * set.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.event.MouseEvent;

/**
 * A click on a point of {@code paintable}: selectedId is its row (-1 when the click hit none); in rangeMode the row is
 * also given as traceIndex, else traceIndex is -1.
 */
public class TraceSelectHandler extends CanvasEventHandler
{
	public PointPaintable paintable;
	public boolean rangeMode;
	public int selectedId = -1, traceIndex = -1;
	protected PlotCanvas canvas;

	public TraceSelectHandler(PlotCanvas canvas)
	{
		this.canvas = canvas;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (paintable == null || e.getButton() != MouseEvent.BUTTON1) return;
		try
		{
			// A failing lookup is logged and treated as a miss, so listeners still get a broadcast
			// with -1.
			selectedId = paintable.idAt(e.getX(), e.getY());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			selectedId = -1;
		}
		traceIndex = rangeMode ? selectedId : -1;
		canvas.redraw();
		broadcast();
	}
}
