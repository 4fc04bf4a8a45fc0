/*
 * Records where a click landed in world coordinates and which button made it, then broadcasts to
 * listeners; clicks are ignored until load() has seen an ensemble with at least one trace.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;

import java.awt.event.MouseEvent;

/**
 * Adds (left click) or removes (right click) a point at the clicked world position of the ensemble it was loaded with.
 */
public class PointEditHandler extends CanvasEventHandler
{
	public boolean valid, added, removed;
	public double worldX, worldY;

	/** Edits the points of the ensemble under the given key: valid when there is an ensemble with traces. */
	public void load(Ensemble ensemble, String key)
	{
		valid = ensemble != null && ensemble.traceCount() > 0;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (!valid) return;
		worldX = worldX(e);
		worldY = worldY(e);
		// Middle or other buttons leave both flags false, so no broadcast is sent for them.
		added = e.getButton() == MouseEvent.BUTTON1;
		removed = e.getButton() == MouseEvent.BUTTON3;
		if (added || removed) broadcast();
	}
}
