/*
 * Checks picking on a one-column gather display. Mouse clicks at world positions reach a
 * PickEventHandler, which builds segments of picks, notifies its listener, and copies the picks
 * into a GLI solution or a model layer. The view must be fitted by getImage before any click,
 * since click and shiftClick turn offset and time into pixels through the canvas style.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.GLI.GLISolution;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelLayer;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class EnsembleDisplayTest
{
	static void click(PlotCanvas c, double x, double t, int button, int count)
	{
		shiftClick(c, x, t, button, count, 0);
	}

	/**
	 * Events go straight to the canvas through dispatchEvent, so no real mouse or shown window is
	 * needed. The world point is rounded to the nearest pixel.
	 */
	static void shiftClick(PlotCanvas c, double x, double t, int button, int count, int modifiers)
	{
		ChartStyle s = c.getStyle();
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0L, modifiers, (int) Math.round(s.toScreenX(x)), (int) Math.round(s.toScreenY(t)), count, false, button));
	}

	@Test
	void pickingOnAGatherReportsTracePositionAndTime()
	{
		EnsembleDisplay display = new EnsembleDisplay(1);
		display.setSpacing(EnsembleSpacing.TraceHeader);
		display.setHeader("Geometry", "Offset");
		display.setEnsemble(0, EnsemblePlotPanelTest.gather());
		PickEventHandler picker = new PickEventHandler();
		ArrayList<Object> heard = new ArrayList<Object>();
		picker.addListener((GenericObjectListener.Listener) (sender, data) -> heard.add(sender));
		display.setListener(0, picker);
		display.redraw();
		PlotCanvas canvas = display.columns[0].getCanvas();
		// The size is set before the first image so the fit uses 300 by 300 pixels. That gives
		// about 0.67 offset units and 0.27 ms per pixel, inside the tolerances asserted below.
		canvas.setSize(300, 300);
		canvas.getStyle().setPlotSize(300, 300);
		canvas.getImage();	//	fits the view to the gather: offsets 100..300 across, 0..80 ms down

		click(canvas, 100, 20, MouseEvent.BUTTON1, 1);
		assertTrue(picker.showStatus);
		// One pick alone does not make a valid segment.
		assertFalse(picker.isValid());
		click(canvas, 300, 60, MouseEvent.BUTTON1, 1);
		click(canvas, 200, 10, MouseEvent.BUTTON1, 1);
		// (205, 12) is nearest the pick at (200, 10), which leaves the picks at offsets 100 and
		// 300.
		click(canvas, 205, 12, MouseEvent.BUTTON3, 1);	//	removes the nearest pick
		assertTrue(picker.isValid());
		assertEquals(4, heard.size());	//	each pick and the removal
		assertSame(picker, heard.get(0));
		assertEquals(1, picker.getValue());	//	one segment
		// Holding shift starts a second segment.
		shiftClick(canvas, 150, 70, MouseEvent.BUTTON1, 1, MouseEvent.SHIFT_DOWN_MASK);
		assertFalse(picker.isValid());	//	the new segment has one pick
		click(canvas, 250, 75, MouseEvent.BUTTON1, 1);
		assertTrue(picker.isValid());
		assertEquals(2, picker.getValue());
		GLISolution solution = new GLISolution();
		picker.shiftEnabled = true;
		picker.shiftValue = 2500;
		// The segments pass to the solution together with the shift settings, which become its
		// smoothing flag and radius.
		picker.pick(solution, false);
		assertEquals(2, solution.segments.size());
		assertEquals(150, solution.segments.get(1).get(0)[0], 1);
		assertEquals(75, solution.segments.get(1).get(1)[1], 0.5);
		assertTrue(solution.smoothEnabled);
		assertEquals(2500, solution.smoothRadius);

		// A double click on the existing pick at (300, 60) marks the handler changed but adds no
		// pick: the layer below still gets four.
		click(canvas, 300, 60, MouseEvent.BUTTON1, 2);
		assertTrue(picker.changed);
		ModelLayer layer = new ModelLayer();
		// The layer receives every pick of both segments in order, first segment first.
		picker.pick(layer, false);
		assertEquals(4, layer.picks.size());
		assertEquals(100, layer.picks.get(0)[0], 1);
		assertEquals(20, layer.picks.get(0)[1], 0.5);
		assertEquals(300, layer.picks.get(1)[0], 1);
		assertEquals(60, layer.picks.get(1)[1], 0.5);
	}
}
