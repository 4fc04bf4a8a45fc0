/*
 * Checks the hybrid GLI window's run button on synthetic picks over 10 m of 600 m/s on 2000 m/s.
 * Picks go through the delay-time calculator, and a one-point delay solution is set before the
 * processor opens the layers folder. The run starts on the event thread, and the build finishes on
 * another thread, which the listener detects. The folder is then reopened to read the saved
 * thickness.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIProcessor;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HybridGliSplitPaneTest
{
	@TempDir
	File dir;

	/** The window's run button builds the layers of the open folder from the delay-time solution: 10 m at 600 m/s over 2000 m/s. */
	@Test
	void runBuildsTheOpenFolderLayers() throws Exception
	{
		SharedApplicationData.singleton(() -> dir.getPath() + File.separator);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "h").getAbsolutePath());
		// Worked number: 1/600² is 2.778e-6 and 1/2000² is 2.5e-7. The square root of their
		// difference is 1.590e-3, times 10 m is 15.9 ms.
		double delay = 10.0 * Math.sqrt(1 / (600.0 * 600.0) - 1 / (2000.0 * 2000.0)) * 1000.0;
		String[] names = { Tools_Ensemble.SHOT_ID, Tools_Ensemble.RECEIVER_ID, Tools_Ensemble.SOURCE_X, Tools_Ensemble.RECEIVER_X,
				Tools_Ensemble.SOURCE_Y, Tools_Ensemble.RECEIVER_Y };
		DelayTimeCalculator calculator = RefractionContext.getDelayTimeCalculator();
		for (int s = 0; s <= 10; s++)
		{
			Ensemble e = new Ensemble();
			int[] h = new int[7];
			// Shot and receiver ids are Int entries and the coordinates are Double. The Y entries
			// are added but never written.
			for (int i = 0; i < 6; i++)
				h[i] = e.dictionary().addEntry(Tools_Ensemble.GROUP, names[i], i < 2 ? DataType.Int : DataType.Double);
			h[6] = e.dictionary().addEntry(EnsemblePicks.PICKS, DelayTimeCalculator.PICK, DataType.Float);
			for (int r = 0; r <= 40; r++)
			{
				EnsembleTrace t = e.addTrace();
				double offset = Math.abs(25.0 * r - 100.0 * s);
				t.header().putInt(h[0], s);
				t.header().putInt(h[1], 100 + r);
				t.header().putDouble(h[2], 100.0 * s);
				t.header().putDouble(h[3], 25.0 * r);
				// No pick is set below 100 m. From 100 m on, offset/2 ms is the travel time at
				// 2000 m/s plus twice the delay, so 100 m gives 50 + 31.8, about 81.8 ms.
				t.header().putFloat(h[6], offset < 100.0 ? EnsemblePicks.NO_PICK : (float)(offset / 2.0 + 2 * delay));
			}
			calculator.apply(e, true, false, false, false, false);
		}
		DelayTimeData data = new DelayTimeData();
		data.points.add(new DelayTimeData.ShotPoint(0, 60.0));
		calculator.setDelayTimeData(data);
		HybridGLIProcessor processor = context.getHybridGliProcessor();
		processor.openFolder("layers", 600.0);
		try
		{
			CountDownLatch built = new CountDownLatch(1);	// the action's thread tells when the layers are saved
			// Counts down only when the listener is called off the event thread, which is the
			// action's worker reporting the build.
			processor.addListener((source, message) -> { if (!SwingUtilities.isEventDispatchThread()) built.countDown(); });
			SwingUtilities.invokeAndWait(() -> new HybridGliSplitPane().runButton.doClick());
			// The wait returns after 10 seconds even if nothing arrived, and the assertions then
			// report the failure.
			built.await(10, TimeUnit.SECONDS);
			assertEquals(Arrays.asList(HybridGLIProcessor.DELAY + 1, HybridGLIProcessor.THICKNESS), processor.getLayerNames());
			// Reopening the folder loads the layers that were saved to disk.
			processor.openFolder("layers", -9999.0);
			// At x = 500 the thickness grid gives 10 m within 0.1.
			assertEquals(10.0, processor.getLayerGrid(HybridGLIProcessor.THICKNESS).valueAt(500.0, 0.0), 0.1);
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
			context.close();
		}
	}
}
