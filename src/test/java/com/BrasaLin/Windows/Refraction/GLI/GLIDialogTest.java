/*
 * Checks that the GLI dialog, opened from GliSupport's pick button, saves a named model into the
 * project with its name cleaned, and then closes.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.BrasaLin.Refraction.RefractionContext;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GLIDialogTest
{
	@TempDir
	File dir;

	/** Opened from the GLI menu's panel, the dialog saves the model, its name cleaned, into the project and closes. */
	@Test
	void namedModelIsAddedToTheProject() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "g").getAbsolutePath());
		GliSupport support = new GliSupport();
		// invokeLater is used because the dialog is modal and would block the test thread.
		SwingUtilities.invokeLater(support.pickButton::doClick);
		GLIDialog d = null;
		try
		{
			// Polls up to 500 times at 20 ms. If no dialog shows, d stays null and the next step
			// fails.
			for (int i = 0; i < 500 && d == null; i++, Thread.sleep(20))
				for (Window w : Window.getWindows())
					if (w instanceof GLIDialog && w.isShowing()) d = (GLIDialog)w;
			// A final copy of d, so the lambda can use it.
			GLIDialog dialog = d;
			SwingUtilities.invokeAndWait(() -> { dialog.outputNameField.setText("we st!"); dialog.saveButton.doClick(); });
			// In "we st!" the space and the exclamation mark each become an underscore, giving
			// we_st_.
			assertEquals(Arrays.asList("we_st_"), context.modelNames());
			assertEquals("we_st_", context.gliModel().name());
			assertFalse(dialog.isShowing());
		}
		finally
		{
			if (d != null) SwingUtilities.invokeAndWait(d::dispose);
			context.close();
		}
	}
}
