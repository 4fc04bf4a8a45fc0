/*
 * Lays out a plot canvas with a title block and an optional zoom tool bar above it, axis strips
 * above and to the left of it, and a position read-out below it. The axis strips and the read-out
 * fetch the canvas' current ChartStyle each time they paint or the mouse moves, and use it to turn
 * pixels into world coordinates. Tool bar zooms change that style and then redraw the canvas.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A {@link PlotCanvas} with titles, top and left axes, an optional navigation tool bar and a read-out of the
 * world position under the mouse.
 */
public class MapPanel extends JPanel
{
	protected PlotCanvas canvas = new PlotCanvas();
	protected JLabel titleLabel = new JLabel("", JLabel.CENTER);
	protected JLabel subtitleLabel = new JLabel("", JLabel.CENTER);
	/**
	 * Starts as a single space rather than empty, so the label keeps the height of a text line
	 * before the first read-out.
	 */
	protected JLabel statusLabel = new JLabel(" ");
	protected JToolBar toolbar = new JToolBar();
	protected Axis topAxis = new Axis(true);
	protected Axis leftAxis = new Axis(false);
	protected String xColumn = "x", yColumn = "y", valueColumn = "";

	/** @param controls shows the navigation tool bar */
	public MapPanel(boolean controls)
	{
		super(new BorderLayout());
		// One column with as many rows as needed, so the subtitle sits under the title.
		JPanel titles = new JPanel(new GridLayout(0, 1));
		titles.add(titleLabel);
		titles.add(subtitleLabel);
		JPanel north = new JPanel(new BorderLayout());
		north.add(toolbar, BorderLayout.NORTH);
		north.add(titles, BorderLayout.CENTER);
		JPanel plot = new JPanel(new BorderLayout());
		plot.add(topAxis, BorderLayout.NORTH);
		plot.add(leftAxis, BorderLayout.WEST);
		plot.add(canvas, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		add(plot, BorderLayout.CENTER);
		add(statusLabel, BorderLayout.SOUTH);

		// The + and - buttons pass reciprocal factors, 1.5 and about 0.667. The [ ] button hands
		// the view back to the canvas' reset.
		JButton in = new JButton("+"), out = new JButton("-"), fit = new JButton("[ ]");
		in.addActionListener(e -> zoom(1.5));
		out.addActionListener(e -> zoom(1 / 1.5));
		fit.addActionListener(e -> canvas.reset());
		toolbar.add(in);
		toolbar.add(out);
		toolbar.add(fit);
		toolbar.setFloatable(false);
		toolbar.setVisible(controls);
		canvas.setPreferredSize(new Dimension(300, 300));
		canvas.addMouseMotionListener(new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				ChartStyle s = canvas.getStyle();
				statusLabel.setText(valueColumn + "  " + xColumn + " " + TopPlotRenderer.label(s.toWorldX(e.getX()))
						+ "   " + yColumn + " " + TopPlotRenderer.label(s.toWorldY(e.getY())));
			}
		});
	}

	protected void zoom(double factor)
	{
		ChartStyle s = canvas.getStyle();
		// Passes the world point under the canvas' centre pixel, for example (150, 150) on a 300
		// by 300 canvas, together with the pannable flags.
		s.zoom(factor, s.toWorldX(canvas.getWidth() / 2.0), s.toWorldY(canvas.getHeight() / 2.0), canvas.panX, canvas.panY);
		canvas.redraw();
	}

	public PlotCanvas getCanvas() { return canvas; }

	public void setTitle(String title) { titleLabel.setText(title); }
	public void setSubtitle(String subtitle) { subtitleLabel.setText(subtitle); }

	/** Names shown with the mouse position. */
	public void setXColumn(String name) { xColumn = name; }
	public void setYColumn(String name) { yColumn = name; }
	public void setValueColumn(String name) { valueColumn = name; }

	public void setAxesVisible(boolean horizontal, boolean vertical)
	{
		topAxis.setVisible(horizontal);
		leftAxis.setVisible(vertical);
	}

	public void setControlsVisible(boolean visible) { toolbar.setVisible(visible); }

	/** Lets the user drag and zoom the view along x and along y. */
	public void setPannable(boolean x, boolean y)
	{
		canvas.panX = x;
		canvas.panY = y;
	}

	/** Axis strip following the canvas' view. */
	protected class Axis extends JComponent
	{
		protected boolean top;

		Axis(boolean top)
		{
			this.top = top;
			// BorderLayout keeps only the top strip's height (24) and the left strip's width (60).
			// The 10 in the other dimension is stretched to fit.
			setPreferredSize(new Dimension(top ? 10 : 60, top ? 24 : 10));
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			ChartStyle s = canvas.getStyle();
			// The top strip spans the whole plot panel, so it draws a canvas-wide image at the
			// canvas' x offset (the left strip's width) to line up with the canvas. The left strip
			// already shares the canvas' y position, so it draws at 0 and maps pixel rows 0 to the
			// canvas height.
			if (top)
				g.drawImage(new TopPlotRenderer().render(canvas.getWidth(), getHeight(), s.toWorldX(0), s.toWorldX(canvas.getWidth())), canvas.getX(), 0, null);
			else
				g.drawImage(new LeftPlotRenderer().render(getWidth(), getHeight(), s.toWorldY(0), s.toWorldY(canvas.getHeight())), 0, 0, null);
		}
	}
}
