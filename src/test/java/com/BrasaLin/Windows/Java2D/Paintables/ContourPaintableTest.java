/*
 * Checks that ContourPaintable grids the speeds of an uphole model and draws them as filled
 * contour levels on a PlotCanvas. One 3000 uphole at the centre and four 1000 upholes at the
 * corners give a grid that peaks in the middle. The drawn image must hold the colour of each of
 * ten levels.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.Uphole.UpholeLayer;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class ContourPaintableTest
{
	@Test
	void contoursDrawEveryLevelOfTheUpholeSpeeds()
	{
		UpholeModel model = new UpholeModel();
		for (double[] u : new double[][] { { 500, 500, 3000 }, { 0, 0, 1000 }, { 1000, 0, 1000 }, { 0, 1000, 1000 }, { 1000, 1000, 1000 } })
			model.layers.add(new UpholeLayer(u[0], u[1], u[2]));
		// 101 nodes over 0..1000 give 10-unit steps, so index 50 is 500 and index 100 is 1000.
		ContourPaintable contour = new ContourPaintable(null, 0, 0, 1000, 1000, 101);
		contour.setModel(model);
		assertEquals(3000, contour.values[50][50], 1);	//	each uphole rules its surroundings
		assertEquals(1000, contour.values[0][100], 1);
		// Index 52 is 520 and index 54 is 540, so the speed falls moving away from the centre
		// uphole.
		assertTrue(contour.values[52][50] > contour.values[54][50]);

		PlotCanvas canvas = new PlotCanvas();
		ChartStyle s = canvas.getStyle();
		s.setPlotSize(200, 200);
		s.setXRange(0, 1000);
		s.setYRange(0, 1000);
		canvas.addPaintable(contour, 2000);
		BufferedImage image = canvas.getImage();
		HashSet<Integer> colours = new HashSet<Integer>();
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++) colours.add(image.getRGB(x, y));
		// Each level's colour is ColorGrid's at the middle of its band, for example 0.05 for level
		// 1 and 0.95 for level 10. Every level must show in at least one pixel.
		for (int k = 1; k <= 10; k++)
			assertTrue(colours.contains(ColorGrid.scale((k - 0.5) / 10).getRGB()), "level " + k);
		assertEquals(Color.WHITE.getRGB(), image.getRGB((int) s.toScreenX(500), (int) s.toScreenY(500)));	//	inside the top level
	}
}
