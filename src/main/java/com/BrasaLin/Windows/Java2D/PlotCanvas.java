/*
 * Keeps the layers sorted by order in the DataBuffer's list and renders them into a cached image
 * only when dirty. addPaintable, redraw and a size change set dirty, and getImage renders on
 * demand. render first fits the axes to the layers' worldBounds when autoRange is on, then paints
 * each layer with its order as mode. paintComponent draws the image and then paints any handler
 * that is also a Paintable directly on top, so such overlays update with a plain repaint.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Draws ordered layers of {@link Paintable}s into an image, in the world coordinates of its {@link ChartStyle}.
 * Layers are drawn by ascending order, in the order they were added when equal. Event handlers registered on
 * it receive its mouse and key events; the right or middle button drags the view and the wheel zooms it.
 */
public class PlotCanvas extends JComponent
{
	/** When set, axes that were given no range follow the extent of the layers. */
	public boolean autoRange = true;
	/**
	 * Sets which axes the built-in drag and wheel may move; with both off, navigation does
	 * nothing.
	 */
	public boolean panX = true, panY = true;

	protected ChartStyle style;
	protected DataBuffer buffer;
	protected ArrayList<EventListener> handlers = new ArrayList<EventListener>();
	protected BufferedImage image;
	protected boolean dirty = true;
	/** Set by clear(): the layers go with the next added layer or redraw. */
	protected boolean cleared;
	protected Range_Double xRange = new Range_Double();
	protected Range_Double yRange = new Range_Double();
	protected MouseEvent dragStart;
	/** Names the point layers in the top left corner. */
	protected boolean legend;

	public PlotCanvas()
	{
		this(new ChartStyle(), new DataBuffer(30));
	}

	public PlotCanvas(ChartStyle style, DataBuffer buffer)
	{
		this.style = style;
		this.buffer = buffer;
		setSize(style.width, style.height);
		setBackground(Color.WHITE);
		setFocusable(true);
		MouseAdapter navigation = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				requestFocusInWindow();
				// The left button is left to the event handlers; any other button starts a pan.
				dragStart = SwingUtilities.isLeftMouseButton(e) ? null : e;
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				if (dragStart == null || !(panX || panY)) return;
				style.pan(panX ? e.getX() - dragStart.getX() : 0, panY ? e.getY() - dragStart.getY() : 0);
				// Each pan step is measured from the previous drag event, so every call moves the
				// view only by the movement since the last one.
				dragStart = e;
				redraw();
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				if (!(panX || panY)) return;
				// One notch gives a factor of 1.25 or 0.8, depending on direction, applied about
				// the world point under the cursor.
				style.zoom(Math.pow(1.25, -e.getWheelRotation()), style.toWorldX(e.getX()), style.toWorldY(e.getY()), panX, panY);
				redraw();
			}
		};
		addMouseListener(navigation);
		addMouseMotionListener(navigation);
		addMouseWheelListener(navigation);
	}

	public ChartStyle getStyle() { return style; }

	public List<PaintableLayer> getLayers() { return buffer.layers; }

	/** Adds a layer; order sorts the layers and is handed to the paintable as its mode. */
	public void addPaintable(Paintable paintable, int order)
	{
		dropCleared();
		PaintableLayer layer = new PaintableLayer();
		layer.paintable = paintable;
		layer.order = order;
		int at = buffer.layers.size();
		while (at > 0 && buffer.layers.get(at - 1).order > order) at--;
		buffer.layers.add(at, layer);
		dirty = true;
	}

	/**
	 * Starts a new drawing: the layers shown so far are removed when the next layer is added or the canvas is
	 * redrawn. Event handlers added first keep them: the canvas is readied for work on what it shows.
	 */
	public void clear()
	{
		cleared = true;
	}

	protected void dropCleared()
	{
		if (cleared) buffer.layers.clear();
		cleared = false;
	}

	/** Gives the view back to the data: the axes follow the layers again. */
	public void reset()
	{
		style.xAuto = true;
		style.yAuto = true;
		redraw();
	}

	/** Ends a drag the user has started on the canvas. */
	public void resetSelection()
	{
		dragStart = null;
	}

	/** Draws the layers again. */
	public void redraw()
	{
		dropCleared();
		dirty = true;
		if (getParent() != null) getParent().repaint();
		repaint();
	}

	public void addEventHandler(EventListener handler)
	{
		handlers.add(handler);
		// Cancels a pending clear, so the layers shown stay while the user works with them.
		cleared = false;
		if (handler instanceof MouseListener) addMouseListener((MouseListener) handler);
		if (handler instanceof MouseMotionListener) addMouseMotionListener((MouseMotionListener) handler);
		if (handler instanceof MouseWheelListener) addMouseWheelListener((MouseWheelListener) handler);
		if (handler instanceof KeyListener) addKeyListener((KeyListener) handler);
		repaint();
	}

	public void clearEventHandlers()
	{
		for (EventListener h : handlers)
		{
			if (h instanceof MouseListener) removeMouseListener((MouseListener) h);
			if (h instanceof MouseMotionListener) removeMouseMotionListener((MouseMotionListener) h);
			if (h instanceof MouseWheelListener) removeMouseWheelListener((MouseWheelListener) h);
			if (h instanceof KeyListener) removeKeyListener((KeyListener) h);
		}
		handlers.clear();
		repaint();
	}

	/** Extent of the layers' data, read back with getXRange and getYRange. */
	public void computeRanges()
	{
		xRange.clearRange();
		yRange.clearRange();
		for (PaintableLayer layer : buffer.layers)
		{
			// Passes the layer's order as mode, as paint does. Layers without a paintable or
			// bounds are skipped; with none left, the ranges stay cleared.
			Rectangle2D b = layer.paintable == null ? null : layer.paintable.worldBounds(layer.order);
			if (b == null) continue;
			xRange.expandRange(b.getMinX());
			xRange.expandRange(b.getMaxX());
			yRange.expandRange(b.getMinY());
			yRange.expandRange(b.getMaxY());
		}
	}

	public Range_Double getXRange() { return xRange; }
	public Range_Double getYRange() { return yRange; }

	/** The drawn layers, rendered first if anything changed. */
	public BufferedImage getImage()
	{
		if (dirty || image == null) render();
		return image;
	}

	protected void render()
	{
		try
		{
			// Only axes marked automatic take the new range, and only when it is valid, so an
			// empty canvas keeps its old limits. Errors while measuring are reported, and drawing
			// goes on with the old limits.
			if (autoRange && (style.xAuto || style.yAuto))
			{
				computeRanges();
				xRange.addPercentBuffer(2.0);
				yRange.addPercentBuffer(2.0);
				if (style.xAuto && xRange.rangeValid()) { style.xMin = xRange.rangeMin(); style.xMax = xRange.rangeMax(); }
				if (style.yAuto && yRange.rangeValid()) { style.yMin = yRange.rangeMin(); style.yMax = yRange.rangeMax(); }
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		style.updateScale();
		image = new BufferedImage(style.width, style.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(getBackground());
		g.fillRect(0, 0, style.width, style.height);
		// Iterates over a copy, so a paintable that adds or removes layers does not disturb this
		// loop.
		for (PaintableLayer layer : new ArrayList<PaintableLayer>(buffer.layers))
		{
			// Each layer draws on its own copy of the graphics, with the colour reset to black and
			// the clip set to the image. Settings one layer changes do not carry to the next, and
			// an exception is reported without stopping the others.
			Graphics2D lg = (Graphics2D) g.create();
			try
			{
				lg.setColor(Color.BLACK);
				lg.setClip(0, 0, style.width, style.height);
				layer.paintable.paint(lg, this, layer.order);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			lg.dispose();
		}
		int line = 0;
		// With legend off the loop runs over an empty list. Otherwise each visible point layer
		// gets a line in its own colour at y = 14, 28, 42 and so on.
		for (PaintableLayer layer : legend ? buffer.layers : new ArrayList<PaintableLayer>())
			if (layer.paintable instanceof PointPaintable && ((PointPaintable) layer.paintable).legendVisible)
			{
				PointPaintable p = (PointPaintable) layer.paintable;
				g.setColor(p.color);
				g.drawString(p.legendText(), 4, 14 * ++line);
			}
		g.dispose();
		dirty = false;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// A size change from the layout is passed into the style and forces a new render at that
		// size.
		if (getWidth() != style.width || getHeight() != style.height)
		{
			style.setPlotSize(getWidth(), getHeight());
			dirty = true;
		}
		g.drawImage(getImage(), 0, 0, null);
		for (EventListener h : handlers)
			if (h instanceof Paintable)
				((Paintable) h).paint((Graphics2D) g, this, 0);
	}
}
