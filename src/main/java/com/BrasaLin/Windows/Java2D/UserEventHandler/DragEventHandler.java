/*
 * Reports the world displacement between the last press and a left-button release, together with
 * the key last pressed, so listeners can move or edit by that offset.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** A left-button drag: x/y is its world displacement from press to release, keyCode the key held down (0 for none). */
public class DragEventHandler extends CanvasEventHandler
{
	public int keyCode;
	public double x, y;
	protected double lastX, lastY;

	@Override
	public void keyPressed(KeyEvent e) { keyCode = e.getKeyCode(); }

	@Override
	public void keyReleased(KeyEvent e) { keyCode = 0; }

	@Override
	public void mousePressed(MouseEvent e)
	{
		// The start is recorded for any button, but only a left release reports, so a press of
		// another button moves the starting point.
		lastX = worldX(e);
		lastY = worldY(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.getButton() != MouseEvent.BUTTON1) return;
		double wx = worldX(e), wy = worldY(e);
		x = wx - lastX;
		y = wy - lastY;
		lastX = wx;
		lastY = wy;
		broadcast();
	}
}
