/*
 * Records where a click of the chosen button landed, in world units and in pixels, plus whether
 * Shift was held, then notifies the listeners; clicks of other buttons are ignored.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.MouseEvent;

/**
 * A click that selects a bin or a point: worldX/worldY in world coordinates, indexX/indexY in pixels of the canvas;
 * broadcast is set when Shift was held, to pass the selection on to the other windows.
 */
public class BinSelectHandler extends CanvasEventHandler
{
	public double worldX, worldY;
	public int indexX, indexY;
	public boolean broadcast;
	protected int button;

	public BinSelectHandler(int button)
	{
		this.button = button;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getButton() != button) return;
		worldX = worldX(e);
		worldY = worldY(e);
		indexX = e.getX();
		indexY = e.getY();
		broadcast = e.isShiftDown();
		broadcast();
	}
}
