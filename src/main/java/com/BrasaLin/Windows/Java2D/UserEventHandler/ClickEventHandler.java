/*
 * Stores the world positions of the press and release of one button, and notifies the listeners on
 * release only.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.MouseEvent;

/** A click of one mouse button: clickX/clickY where it was pressed, worldX/worldY where it was released (world coordinates). */
public class ClickEventHandler extends CanvasEventHandler
{
	public double clickX, clickY, worldX, worldY;
	protected int button;

	/** @param button 1 for the left button, as MouseEvent numbers them */
	public ClickEventHandler(int button)
	{
		this.button = button;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Presses of other buttons are ignored, so a release without its own press reports the
		// clickX and clickY of an earlier press.
		if (e.getButton() != button) return;
		clickX = worldX(e);
		clickY = worldY(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.getButton() != button) return;
		worldX = worldX(e);
		worldY = worldY(e);
		broadcast();
	}
}
