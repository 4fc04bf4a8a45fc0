/*
 * Builds a small synthetic gather and checks, pixel by pixel, how EnsemblePaintable draws it on an
 * EnsemblePlotPanel. Traces are placed by a header value and time runs down. Positive lobes are
 * filled black to the right, polarity can be reversed, and negative lobes are filled red when
 * drawSecondary is set. gather is shared with EnsembleDisplayTest. rgb reads the plot's image at a
 * world position, so updatePlot must run before it.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class EnsemblePlotPanelTest
{
	/** Three traces at header positions 100, 200, 300, each a positive spike at 40 ms (sample 10 of 21, 4 ms). */
	static Ensemble gather()
	{
		Ensemble e = new Ensemble();
		// pos is the dictionary index of the Offset entry and is used to write each trace's
		// header.
		int pos = e.dictionary().addEntry("Geometry", "Offset", DataType.Double);
		for (int i = 0; i < 3; i++)
		{
			EnsembleTrace t = e.addTrace();
			// 21 samples at 4 ms span 0 to 80 ms. Sample 10 lies at 40 ms, with half-height
			// shoulders at 36 and 44 ms.
			float[] s = new float[21];
			s[9] = 0.5f;
			s[10] = 1f;
			s[11] = 0.5f;
			t.data().insertArray(s, s.length);
			t.data().setSampleInterval(4f);
			// Gives offsets 100, 200 and 300 for i = 0, 1 and 2.
			t.header().putDouble(pos, 100 * (i + 1));
		}
		return e;
	}

	static int rgb(EnsemblePlotPanel panel, double x, double t)
	{
		ChartStyle s = panel.axes;
		BufferedImage image = panel.plot.getImage();
		return image.getRGB((int) Math.round(s.toScreenX(x)), (int) Math.round(s.toScreenY(t)));
	}

	@Test
	void gatherDrawsVariableAreaWigglesAtTheirHeaderPositionsWithTimeDown()
	{
		EnsemblePlotPanel panel = new EnsemblePlotPanel(300, 300);
		EnsemblePaintable gather = new EnsemblePaintable();
		gather.setSpacing(EnsembleSpacing.TraceHeader);
		gather.setSpacingHeader("Geometry", "Offset");
		PaintableLayer layer = new PaintableLayer();
		layer.paintable = gather;
		layer.order = -9999;
		panel.plot.getLayers().add(layer);
		new EnsembleOptionsWidget(null).applyTo(gather);	//	the widget's defaults: wiggle, filled, auto scale
		gather.setEnsemble(gather());
		panel.updatePlot();

		ChartStyle s = panel.axes;
		assertTrue(s.verticalMinimum() <= 0 && s.verticalMaximum() >= 80);
		assertTrue(s.toScreenY(40) > s.toScreenY(0));	//	time grows downward
		assertTrue(s.horizontalMinimum() < 100 && s.horizontalMaximum() > 300);
		int black = Color.BLACK.getRGB(), white = Color.WHITE.getRGB();
		for (double x : new double[] { 100, 200 })
		{
			assertEquals(black, rgb(panel, x + 30, 40));	//	the spike's lobe is filled to the right
			assertEquals(white, rgb(panel, x + 30, 70));	//	no amplitude away from the spike
			assertEquals(black, rgb(panel, x, 70));	//	the wiggle's base line
		}
		// 170 lies 30 units left of the trace at 200, where a positive lobe is not filled.
		assertEquals(white, rgb(panel, 170, 40));

		// Reversed polarity turns the spike into a negative lobe, so nothing is filled to the
		// right of the trace at 200.
		gather.reverse = true;
		panel.updatePlot();
		assertEquals(white, rgb(panel, 230, 40));
		assertEquals(white, rgb(panel, 170, 40));	//	negative lobes are not filled without drawSecondary
		gather.drawSecondary = true;
		panel.updatePlot();
		// With drawSecondary set, the now negative lobe is filled red on the left.
		assertEquals(Color.RED.getRGB(), rgb(panel, 170, 40));
	}
}
