/*
 * Follows one mouse drag from press to release, repainting the component and broadcasting on each
 * drag step, on release and on Escape. mousePressed must come first, because it fixes the start
 * point and clears cancelled, which the drag and release handlers check before changing anything.
 * While dragging is set, paint() draws the drag as a red line plus its bounding box in screen
 * pixels.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A rubber-band drag in world coordinates, reported while it moves (dragging set) and when it ends.
 * index is the mouse button, angle the direction from start to end in radians; Escape cancels the drag.
 */
public class PointerState extends CanvasEventHandler implements Paintable
{
	public int index;
	public double angle;
	public double startX, startY, endX, endY;
	public boolean dragging, cancelled;

	@Override
	public void mousePressed(MouseEvent e)
	{
		index = e.getButton();
		startX = endX = worldX(e);
		startY = endY = worldY(e);
		cancelled = false;
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		if (cancelled) return;
		dragging = true;
		move(e);
		e.getComponent().repaint();
		broadcast();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (cancelled) return;
		dragging = false;
		move(e);
		e.getComponent().repaint();
		broadcast();
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() != KeyEvent.VK_ESCAPE || !dragging) return;
		cancelled = true;
		dragging = false;
		e.getComponent().repaint();
		broadcast();
	}

	protected void move(MouseEvent e)
	{
		endX = worldX(e);
		endY = worldY(e);
		// atan2 takes y before x: a drag straight right gives 0, straight up in world y gives
		// pi/2, and a zero-length drag gives 0.
		angle = Math.atan2(endY - startY, endX - startX);
	}

	@Override
	public void paint(Graphics2D g, PlotCanvas canvas, int mode)
	{
		if (!dragging) return;
		ChartStyle s = canvas.getStyle();
		int x0 = (int) s.toScreenX(startX), y0 = (int) s.toScreenY(startY);
		int x1 = (int) s.toScreenX(endX), y1 = (int) s.toScreenY(endY);
		g.setColor(Color.RED);
		g.drawLine(x0, y0, x1, y1);
		// Min and abs keep the rectangle valid whichever way the drag went; a screen start of
		// (50,40) and end of (20,10) gives x 20, y 10, width 30, height 30.
		g.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
	}
}
