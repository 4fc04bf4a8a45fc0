/*
 * Subclasses override the mouse and key callbacks they need, store their results in public fields
 * and call broadcast(). broadcast() hands this handler as the source to every listener added with
 * addListener, and the listeners then read the fields. The key callbacks are empty here, so a
 * subclass overrides only those it uses.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Base of the handlers a {@link PlotCanvas} takes with addEventHandler: turns its mouse and key events into
 * public result fields and tells the listeners, which tell the handlers apart by identity.
 */
public abstract class CanvasEventHandler extends MouseAdapter implements KeyListener
{
	protected GenericObjectListener notifier = new GenericObjectListener();

	public void addListener(GenericObjectListener.Listener listener)
	{
		notifier.addListener(listener);
	}

	protected void broadcast()
	{
		notifier.broadcast(this, null);
	}

	protected static ChartStyle style(MouseEvent e)
	{
		// Assumes the event comes from a PlotCanvas, so handlers must only be registered on one;
		// world positions use its current style.
		return ((PlotCanvas) e.getComponent()).getStyle();
	}

	protected static double worldX(MouseEvent e) { return style(e).toWorldX(e.getX()); }
	protected static double worldY(MouseEvent e) { return style(e).toWorldY(e.getY()); }

	@Override public void keyPressed(KeyEvent e) { }
	@Override public void keyReleased(KeyEvent e) { }
	@Override public void keyTyped(KeyEvent e) { }
}
