/*
 * Exercises PlotCanvas and ChartStyle. It covers map layers drawn by paint order at world
 * coordinates, zoom and pan with exact screen-world round trips, chart fitting with the y axis up
 * or inverted, and the axis renderers. It also covers mouse handlers that report world points and
 * the inside test of a closed CurvePaintable. square and points build paintables, map assembles a
 * 0..100 basemap on 200 by 200 pixels, at reads the rendered colour at a world point, and mouse
 * builds the button-1 events the handlers receive.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerState;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class PlotCanvasTest
{
	/**
	 * Four corners give a closed outline. Fill and line share one colour, so the whole square
	 * reads as that colour.
	 */
	static CurvePaintable square(double x0, double y0, double x1, double y1, Color fill)
	{
		CurvePaintable c = new CurvePaintable();
		c.x = new double[] { x0, x1, x1, x0 };
		c.y = new double[] { y0, y0, y1, y1 };
		c.fillColor = fill;
		c.color = fill;
		return c;
	}

	static PointPaintable points(String xName, double[] xs, String yName, double[] ys) throws Exception
	{
		// One row per coordinate pair, in two Double columns named by the caller.
		Table_Memory t = new Table_Memory();
		int xc = t.column_append(xName, DataType.Double), yc = t.column_append(yName, DataType.Double);
		for (int i = 0; i < xs.length; i++)
		{
			int row = t.row_increment();
			t.putDouble(row, xc, xs[i]);
			t.putDouble(row, yc, ys[i]);
		}
		PointPaintable p = new PointPaintable();
		p.setTable(t);
		p.symbol = Java2D_PointSymbol.FilledSquare;
		p.color = Color.GREEN;
		return p;
	}

	static PlotCanvas map() throws Exception
	{
		PlotCanvas canvas = new PlotCanvas();
		canvas.setSize(200, 200);
		ChartStyle s = canvas.getStyle();
		s.setPlotSize(200, 200);
		s.setMapStyle(ChartStyle.MapStyle.Basemap);
		s.setXRange(0, 100);
		s.setYRange(0, 100);
		// The blue square overlaps the red one over 30..50. The asserts below show that the higher
		// order is drawn on top.
		canvas.addPaintable(square(30, 30, 70, 70, Color.RED), 0);
		canvas.addPaintable(square(10, 10, 50, 50, Color.BLUE), 1000);
		PointPaintable p = points("east", new double[] { 85 }, "north", new double[] { 85 });
		p.setXColumn("east");
		p.setYColumn("north");
		canvas.addPaintable(p, -9999);
		return canvas;
	}

	static int at(PlotCanvas canvas, double x, double y)
	{
		ChartStyle s = canvas.getStyle();
		return canvas.getImage().getRGB((int) Math.round(s.toScreenX(x)), (int) Math.round(s.toScreenY(y)));
	}

	@Test
	void mapLayersDrawInOrderAtTheirWorldCoordinatesAndZoomPanKeepsThem() throws Exception
	{
		PlotCanvas canvas = map();
		ChartStyle s = canvas.getStyle();
		assertEquals(Color.BLUE.getRGB(), at(canvas, 40, 40));	//	order 1000 over order 0, though added later
		assertEquals(Color.RED.getRGB(), at(canvas, 60, 60));
		assertEquals(Color.GREEN.getRGB(), at(canvas, 85, 85));
		assertEquals(Color.WHITE.getRGB(), at(canvas, 95, 5));
		assertTrue(s.toScreenY(20) > s.toScreenY(80));	//	map: north is up

		// Positions are taken before the zoom, to check that distances from the centre scale by
		// the factor.
		double px = s.toScreenX(85), py = s.toScreenY(85);
		// Zooming by 1.25 about world (50, 50), which sits at screen x 100, moves a point 70 px to
		// its right out to 87.5 px.
		s.zoom(1.25, 50, 50, true, true);
		canvas.redraw();
		assertEquals(100, s.toScreenX(50), 1e-9);	//	the zoom centre stays put
		assertEquals(100 + 1.25 * (px - 100), s.toScreenX(85), 1e-9);
		assertEquals(100 + 1.25 * (py - 100), s.toScreenY(85), 1e-9);
		assertEquals(Color.GREEN.getRGB(), at(canvas, 85, 85));
		assertEquals(Color.BLUE.getRGB(), at(canvas, 45, 45));

		double before = s.toScreenX(40);
		// Panning by -30 px moves every point 30 px left. The round trips below must stay exact
		// after both the zoom and the pan.
		s.pan(-30, 20);
		canvas.redraw();
		assertEquals(before - 30, s.toScreenX(40), 1e-9);
		assertEquals(37.5, s.toWorldX(s.toScreenX(37.5)), 1e-9);
		assertEquals(61.25, s.toWorldY(s.toScreenY(61.25)), 1e-9);
		assertEquals(Color.BLUE.getRGB(), at(canvas, 45, 45));

		canvas.reset();	//	back to the data: everything visible again
		BufferedImage image = canvas.getImage();
		assertEquals(Color.GREEN.getRGB(), at(canvas, 85, 85));
		assertTrue(s.toScreenX(10) >= 0 && s.toScreenX(85) < image.getWidth());
	}

	@Test
	void chartFitsSeriesAndDrawsAxesWithYUpOrDown() throws Exception
	{
		Table_Memory t = new Table_Memory();
		int v = t.column_append("v", DataType.Double);
		// putDouble on each fresh row index appends rows holding 1, 3 and 2.
		for (double value : new double[] { 1, 3, 2 }) t.putDouble(t.row_increment(), v, value);
		PointPaintable series = new PointPaintable();
		series.setTable(t);
		series.setValueColumn("v");
		// These x values pair with the column to give the points (0,1), (5,3) and (10,2).
		series.values = new double[] { 0, 5, 10 };
		series.symbol = Java2D_PointSymbol.FilledSquare;
		series.color = Color.RED;

		ChartPanel chart = new ChartPanel(1);
		PlotCanvas canvas = chart.getCanvas(0);
		canvas.setSize(100, 100);
		canvas.getStyle().setPlotSize(100, 100);
		canvas.addPaintable(series, -9999);
		// chart.redraw fits the range to the data before the pixel checks.
		chart.redraw();
		ChartStyle s = canvas.getStyle();
		assertEquals(Color.RED.getRGB(), at(canvas, 5, 3));
		assertTrue(s.toScreenY(3) < 10 && Math.abs(s.toScreenX(5) - 50) < 1);	//	the range follows the data: (5,3) top middle
		assertTrue(s.toScreenY(1) > 90 && s.toScreenX(0) < 10);	//	(0,1) bottom left
		// No point sits at (5, 1), so that pixel stays white.
		assertEquals(Color.WHITE.getRGB(), at(canvas, 5, 1));

		s.setMapStyle(ChartStyle.MapStyle.Inverted);
		canvas.redraw();
		assertEquals(Color.RED.getRGB(), at(canvas, 5, 3));
		assertTrue(s.toScreenY(3) > 90);	//	section: larger values lower down

		// 200 px over 0..10 is 20 px per unit. The tick for 5 is at x 100, and x 110 (value 5.5)
		// has none.
		BufferedImage top = new TopPlotRenderer().render(200, 24, 0, 10);
		assertEquals(Color.BLACK.getRGB(), top.getRGB(100, 21));	//	tick at 5
		assertEquals(Color.WHITE.getRGB(), top.getRGB(110, 21));
		// 100 px over 0..50 is 2 px per unit. The value 10 is 20 px down, and 25 px down (value
		// 12.5) holds no tick.
		BufferedImage left = new LeftPlotRenderer().render(40, 100, 0, 50);
		assertEquals(Color.BLACK.getRGB(), left.getRGB(36, 20));	//	tick at 10, min at the top
		assertEquals(Color.WHITE.getRGB(), left.getRGB(36, 25));
	}

	static MouseEvent mouse(PlotCanvas c, int id, int x, int y)
	{
		// Press and drag carry the button-1 down mask and release carries none, as AWT itself
		// reports them.
		int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
		return new MouseEvent(c, id, 0L, mods, x, y, 1, false, MouseEvent.BUTTON1);
	}

	@Test
	void clickAndDragReportWorldCoordinatesToTheListeningWindow() throws Exception
	{
		PlotCanvas canvas = map();
		ChartStyle s = canvas.getStyle();
		ArrayList<Object> heard = new ArrayList<Object>();
		GenericObjectListener.Listener window = (sender, data) -> heard.add(sender);

		ClickEventHandler click = new ClickEventHandler(1);
		click.addListener(window);
		canvas.addEventHandler(click);
		// The int cast truncates by up to a pixel, about half a world unit at 2 px per unit, hence
		// the 0.5 tolerances.
		int x = (int) s.toScreenX(25), y = (int) s.toScreenY(75);
		// A press and release at the same spot give one report, with the handler itself as the
		// sender.
		canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y));
		canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, x, y));
		assertEquals(1, heard.size());
		assertSame(click, heard.get(0));
		assertEquals(25, click.worldX, 0.5);
		assertEquals(75, click.worldY, 0.5);
		assertEquals(click.worldX, click.clickX, 1e-9);

		// The click handler is removed so that only the pointer state reports below.
		canvas.clearEventHandlers();
		heard.clear();
		PointerState rect = new PointerState();
		rect.addListener(window);
		canvas.addEventHandler(rect);
		canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_PRESSED, (int) s.toScreenX(10), (int) s.toScreenY(20)));
		canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_DRAGGED, (int) s.toScreenX(30), (int) s.toScreenY(30)));
		assertTrue(rect.dragging);
		canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_DRAGGED, (int) s.toScreenX(60), (int) s.toScreenY(40)));
		canvas.dispatchEvent(mouse(canvas, MouseEvent.MOUSE_RELEASED, (int) s.toScreenX(60), (int) s.toScreenY(40)));
		// Four events give three reports.
		assertEquals(3, heard.size());
		assertFalse(rect.dragging);
		assertEquals(10, rect.startX, 0.5);
		assertEquals(20, rect.startY, 0.5);
		assertEquals(60, rect.endX, 0.5);
		assertEquals(40, rect.endY, 0.5);
		// This is the angle of the drag in world units: a rise of 40-20 over a run of 60-10,
		// atan2(20, 50), about 0.38 rad.
		assertEquals(Math.atan2(20, 50), rect.angle, 0.02);
		assertEquals(1, rect.index);
	}

	@Test
	void curveContainsPointsInsideItsOutlineOnly() throws Exception
	{
		CurvePaintable l = new CurvePaintable();	//	an L: the notch at the top right is outside
		l.x = new double[] { 0, 10, 10, 5, 5, 0 };
		l.y = new double[] { 0, 0, 5, 5, 10, 10 };
		assertTrue(l.contains(2, 8));
		assertTrue(l.contains(8, 2));
		assertFalse(l.contains(8, 8));
		assertFalse(l.contains(-1, 5));
		assertTrue(l.hasData());

		// A temporary file checks that save and load keep the outline.
		java.io.File file = java.io.File.createTempFile("curve", ".txt");
		file.deleteOnExit();
		l.save(file.getPath());
		CurvePaintable back = new CurvePaintable();
		back.load(file.getPath());
		assertTrue(back.contains(2, 8));
		assertFalse(back.contains(8, 8));

		CurvePaintable line = new CurvePaintable();
		line.x = new double[] { 0, 10 };
		line.y = new double[] { 0, 10 };
		// Two points enclose no area, so there is no data and nothing inside; an empty curve
		// contains nothing either.
		assertFalse(line.hasData());
		assertFalse(line.contains(5, 5));
		assertFalse(new CurvePaintable().contains(0, 0));
	}
}
