/*
 * Tracks the mouse's world position from move events and, on each key press, reports the key
 * together with that position.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/** A key pressed over the canvas: its code and the world position of the mouse at the time. */
public class KeyEventHandler extends CanvasEventHandler
{
	public int keyCode;
	public double x, y;
	protected double mouseX, mouseY;

	@Override
	public void mouseMoved(MouseEvent e)
	{
		// Only plain moves update the position; during a drag it stays where the drag began.
		mouseX = worldX(e);
		mouseY = worldY(e);
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		keyCode = e.getKeyCode();
		x = mouseX;
		y = mouseY;
		broadcast();
	}
}
