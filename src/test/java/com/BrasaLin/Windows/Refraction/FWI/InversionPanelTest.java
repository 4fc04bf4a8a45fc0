/*
 * Checks the inversion window against a synthetic pick file written into the project's inversion
 * folder, under the model name survey. The panel's constructor loads the listed model. Its start
 * button then inverts the picks, making the base grid slower east of x = 500 and the shot
 * corrections grow with the shot number.
 */
package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.FWI.InversionModel;
import com.BrasaLin.Refraction.RefractionContext;
import java.io.File;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InversionPanelTest
{
	@TempDir
	File dir;

	/** The window loads the project's inversion model it lists, and its start button inverts the picks: 2000 m/s west, 1500 m/s east of x = 500. */
	@Test
	void listedModelIsLoadedAndInverted() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "f").getAbsolutePath());
		File folder = new File(context.inversionDirectory(), "survey");
		folder.mkdirs();
		StringBuilder s = new StringBuilder();
		// Six shots every 200 m and eleven receivers every 100 m give 66 pick rows.
		for (int shot = 0; shot < 6; shot++)
			for (int r = 0; r < 11; r++)
			{
				// t starts at 5 ms plus the shot number, which is the per-shot term the
				// corrections should recover.
				double sx = 200.0 * shot, rx = 100.0 * r, t = 5.0 + shot;
				for (int k = 0; k < 100; k++)
					t += Math.hypot(rx - sx, 1000.0) / 100 * (sx + (k + 0.5) / 100 * (rx - sx) > 500 ? 1.0 / 1.5 : 0.5);
				// Each row holds the shot, source x, 0, receiver id 100 + r, receiver x, 1000 and
				// the time.
				s.append(shot + " " + sx + " 0 " + (100 + r) + " " + rx + " 1000 " + t + "\n");
			}
		Files.write(new File(folder, InversionModel.PICK_FILE).toPath(), s.toString().getBytes());
		try
		{
			InversionPanel[] panel = new InversionPanel[1];
			SwingUtilities.invokeAndWait(() -> panel[0] = new InversionPanel());
			InversionModel model = context.inversionModel();
			assertEquals("survey", model.name());
			assertEquals(66, model.pickCount());
			SwingUtilities.invokeAndWait(() -> { panel[0].dampingField.setText("100"); panel[0].startButton.doClick(); });
			assertTrue(model.baseGrid().valueAt(900.0, 500.0) < model.baseGrid().valueAt(100.0, 500.0));
			assertTrue(model.shotData.get(5).correction > model.shotData.get(0).correction);
		}
		finally { context.close(); }
	}
}
