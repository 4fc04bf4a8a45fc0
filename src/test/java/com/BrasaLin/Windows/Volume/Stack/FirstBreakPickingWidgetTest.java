/*
 * Checks that the first-break widget writes a predicted time into each trace header, first with
 * the fixed velocity and then with a stack's velocity once a stack folder of the volume's display
 * name holds a velocity file. The widget is built on the Swing event thread, and then its table
 * and interpolator are set directly so that the spread length comes out as 0.8. The project
 * context is a shared singleton, so it is opened on the temp folder before the checks and closed
 * in finally.
 */
package com.BrasaLin.Windows.Volume.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Math.SurfaceInterpolator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Volume.VolumeManager;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import java.io.File;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirstBreakPickingWidgetTest
{
	@TempDir
	File dir;

	/** Predicted time of each trace: offset − 2000 · spread length / velocity, the velocity from the volume's stack model when it has one. */
	@Test
	void predictsTimesFromTheSpreadLengthAndTheStackVelocity() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		// Opening the project under the temp folder gives the stack manager a folder inside it,
		// which is where the stack is created later on.
		context.openProject(new File(dir, "volume").getAbsolutePath());
		try
		{
			// A one-element array lets the lambda hand the widget it built back to the test
			// thread.
			FirstBreakPickingWidget[] built = new FirstBreakPickingWidget[1];
			// invokeAndWait blocks until the widget exists and its enable box is ticked, so
			// computeRefractionPicks then runs on the test thread with a finished widget.
			SwingUtilities.invokeAndWait(() -> {
				built[0] = new FirstBreakPickingWidget();
				built[0].enableCheckBox.setSelected(true);
			});
			FirstBreakPickingWidget widget = built[0];
			widget.table = new Table_Memory();	// the spread-length table the interpolator was built from
			widget.interpolator = new SurfaceInterpolator();
			// A surface with one point at value 0.8 is what the assertions rely on to give a
			// spread length of 0.8 for both traces.
			widget.interpolator.setPoints(new double[] { 0 }, new double[] { 0 }, new double[] { 0.8 });
			Ensemble e = new Ensemble();
			e.addTrace();
			e.addTrace();

			VolumeManager.getInstance().displayName = "Line 7";	// no stack of that name: the fixed velocity (10000 m/s)
			widget.computeRefractionPicks(e, "predicted");
			// The entry index is looked up once and reused after the second call, so that call
			// must write to the same entry rather than add a new one.
			int time = e.dictionary().getEntryIndex("", "predicted");
			// Worked: 2000 · 0.8 / 10000 = 0.16, so 499.84 is expected.
			assertEquals(500.0 - 2000.0 * 0.8 / 10000.0, e.trace(1).header().getDouble(time), 1e-4);

			File stack = new File(context.getStackManager().getFolder(), "Line 7");
			stack.mkdirs();
			Files.write(new File(stack, "velocity.txt").toPath(), "0 0 0 2500 4000 2500\n".getBytes());
			// refresh is called so the stack manager sees the folder just created before the
			// second call.
			context.getStackManager().refresh();
			widget.computeRefractionPicks(e, "predicted");
			// Worked: 2000 · 0.8 / 2500 = 0.64, so 499.36 is expected; trace 0 is checked here so
			// both traces are covered.
			assertEquals(500.0 - 2000.0 * 0.8 / 2500.0, e.trace(0).header().getDouble(time), 1e-4);
		}
		finally { context.close(); }
	}
}
