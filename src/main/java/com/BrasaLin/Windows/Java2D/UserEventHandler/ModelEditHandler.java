/*
 * While active, collects clicked world points into growing arrays and reports each click and each
 * mouse move to the listeners. A double click hands the points over as the finished model.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.awt.event.MouseEvent;
import java.util.Arrays;

/**
 * Enters model points while active: left clicks add points (pointX/pointY, pointCount) and moving the mouse
 * reports the cursor, both with dragging set; a double click ends the entry and copies the points to
 * modelX/modelY (modelPointCount), reported with dragging cleared.
 */
public class ModelEditHandler extends CanvasEventHandler
{
	public boolean active, dragging;
	public int pointCount, modelPointCount;
	public double[] pointX = new double[0], pointY = new double[0], modelX = new double[0], modelY = new double[0];
	public double cursorX, cursorY;

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (!active || e.getButton() != MouseEvent.BUTTON1) return;
		// A double click first arrives as a single click, so its position is added as the last
		// point before the entry ends. A double click with no entry in progress does nothing.
		if (e.getClickCount() >= 2)
		{
			if (!dragging) return;
			dragging = false;
			modelPointCount = pointCount;
			modelX = Arrays.copyOf(pointX, pointCount);
			modelY = Arrays.copyOf(pointY, pointCount);
			pointCount = 0;
		}
		else
		{
			if (pointX.length == pointCount)
			{
				// Capacity grows as 0, 4, 12, 28 and so on; the copies made into modelX and modelY
				// are cut to pointCount.
				pointX = Arrays.copyOf(pointX, 2 * pointCount + 4);
				pointY = Arrays.copyOf(pointY, 2 * pointCount + 4);
			}
			pointX[pointCount] = cursorX = worldX(e);
			pointY[pointCount++] = cursorY = worldY(e);
			dragging = true;
		}
		broadcast();
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		if (!active || !dragging) return;
		cursorX = worldX(e);
		cursorY = worldY(e);
		broadcast();
	}
}
