/*
 * Tests the shear analysis panel on three synthetic component files, each of four traces with 60
 * samples at 2 ms. open uses write to make a vertical sine, a first horizontal ramp (or zero) and
 * a second horizontal cosine, then loads them into the panel with a rotation angle. The tests
 * check the rotated ensembles in the panel's model, the files written by runAnalysis and the
 * drawing in each component's cell.
 */
package com.BrasaLin.Windows.Shear;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Windows.Java2D.MapPanel;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShearAnalysisPanelTest
{
	static final int TRACES = 4, SAMPLES = 60;

	@TempDir
	Path dir;

	/** Component c of trace t: the vertical a sine, the first horizontal a ramp (or zero), the second a cosine. */
	static float value(int c, int t, int i, boolean firstHorizontal)
	{
		// For example, trace 2 at sample 0 gives sin(2) for the vertical, -28 for the ramp and 10
		// cos(-2) for the second horizontal.
		return c == 0 ? (float) Math.sin(0.3 * i + t) : c == 1 ? (firstHorizontal ? i - 30 + t : 0) : (float) (10 * Math.cos(0.2 * i - t));
	}

	String write(String name, int c, boolean firstHorizontal)
	{
		Ensemble e = new Ensemble();
		for (int t = 0; t < TRACES; t++)
		{
			float[] s = new float[SAMPLES];
			for (int i = 0; i < SAMPLES; i++) s[i] = value(c, t, i, firstHorizontal);
			e.addTrace().data().insertArray(s, SAMPLES);
			// Each trace gets 60 samples at a 2.0 ms interval before the ensemble is appended to
			// the new file.
			e.trace(t).data().setSampleInterval(2.0f);
		}
		Segy_Exporter out = new Segy_Exporter();
		out.fileName = dir.resolve(name).toString();
		out.prepareFile();
		out.appendEnsemble(e, false);
		return out.fileName;
	}

	/** The panel with the three component files, rotated by angle degrees about the vertical. */
	ShearAnalysisPanel open(String angle, boolean firstHorizontal)
	{
		ShearAnalysisPanel panel = new ShearAnalysisPanel();
		panel.firstFileChooser.setPath(write("v.sgy", 0, firstHorizontal));
		panel.secondFileChooser.setPath(write("h1.sgy", 1, firstHorizontal));
		panel.thirdFileChooser.setPath(write("h2.sgy", 2, firstHorizontal));
		panel.firstAngleField.setText(angle);
		panel.secondAngleField.setText("0");
		// The file paths and angles are set directly on the widgets, so updateFileStatus is called
		// before the model is read.
		panel.updateFileStatus();
		return panel;
	}

	static float[] samples(Ensemble e, int t)
	{
		float[] s = new float[e.trace(t).data().length()];
		e.trace(t).data().copyToArray(s);
		return s;
	}

	@Test
	void rotatesTheComponentsForTheViewAndTheOutputFiles() throws Exception
	{
		ShearAnalysisPanel panel = open("90", true);
		assertTrue(panel.model.valid);
		assertEquals(TRACES, panel.model.thirdSet.ensemble.traceCount());
		for (int i = 0; i < SAMPLES; i++)
		{
			//	90 degrees: the first horizontal becomes the second, the second the negative first
			assertEquals(value(0, 2, i, true), samples(panel.model.firstSet.ensemble, 2)[i], 1e-4);
			assertEquals(value(2, 2, i, true), samples(panel.model.secondSet.ensemble, 2)[i], 1e-4);
			assertEquals(-value(1, 2, i, true), samples(panel.model.thirdSet.ensemble, 2)[i], 1e-4);
		}

		panel.outputPathField.setText(dir.resolve("out").toString());
		panel.runAnalysis();
		Segy out = new Segy();
		// The third output, out_3.sgy, must hold the negated first horizontal, as the view's third
		// set does.
		out.setFileName(dir.resolve("out_3.sgy").toString());
		assertEquals(TRACES, out.traceCount());
		Ensemble e = new Ensemble();
		out.populateEnsemble(e, 1, 1, true, true);
		for (int i = 0; i < SAMPLES; i++)
			assertEquals(-value(1, 1, i, true), samples(e, 0)[i], 1e-4);
	}

	@Test
	void anAngleTypedAndEnteredRotatesTheView()
	{
		ShearAnalysisPanel panel = open("90", true);
		panel.firstAngleField.setText("0");
		// postActionEvent acts as Enter in the field, so the new angle is applied without another
		// call to updateFileStatus.
		panel.firstAngleField.postActionEvent();
		assertEquals(0.0, panel.model.angle1Radians, 0);
		for (int i = 0; i < SAMPLES; i++)
			assertEquals(value(1, 2, i, true), samples(panel.model.secondSet.ensemble, 2)[i], 1e-4);
	}

	static int darkPixels(MapPanel cell)
	{
		BufferedImage image = cell.getCanvas().getImage();
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xff) < 100 && (image.getRGB(x, y) >> 16 & 0xff) < 100) n++;
		return n;
	}

	@Test
	void eachComponentIsDrawnInItsOwnCell()
	{
		//	With no first horizontal and no rotation, the second component is zero: its cell stays blank.
		ShearAnalysisPanel panel = open("0", false);
		assertEquals(3, panel.ensembleView.getComponentCount());
		assertTrue(darkPixels((MapPanel) panel.ensembleView.getComponent(0)) > 100);
		// With nothing to draw, the middle cell has no dark pixel, while the sine and cosine cells
		// have over 100 each.
		assertEquals(0, darkPixels((MapPanel) panel.ensembleView.getComponent(1)));
		assertTrue(darkPixels((MapPanel) panel.ensembleView.getComponent(2)) > 100);
	}
}
