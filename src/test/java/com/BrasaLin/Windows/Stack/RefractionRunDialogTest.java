/*
 * Checks that a refraction run whose stacks folder cannot be made, because a plain file already
 * occupies that path, still leaves the shared project context enabled and closes the dialog. The
 * test opens a project in a temporary folder, plants the file and clicks the run button on the
 * event thread before checking both outcomes.
 */
package com.BrasaLin.Windows.Stack;

import static com.BrasaLin.Windows.Refraction.MoveoutTrendDialogTest.await;
import static com.BrasaLin.Windows.Refraction.MoveoutTrendDialogTest.withDialog;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackManager;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefractionRunDialogTest
{
	@TempDir
	File dir;

	/** A plain file where the stacks folder would be: the run ends, the project is enabled again and the dialog closes. */
	@Test
	void runWhoseStackFolderCannotBeMadeRestoresTheProjectAndCloses() throws Throwable
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(dir.getPath());
		try
		{
			// createNewFile returns false if something already exists at that path, so this assert
			// also fails the test if the folder is already there.
			assertTrue(new File(context.projectPath() + StackManager.FOLDER).createNewFile());
			withDialog(() -> new RefractionRunDialog(0, 0, 1000, 0, false, 100, 1), () -> {
				RefractionRunDialog d = await(RefractionRunDialog.class);
				// invokeAndWait runs the click on the Swing event thread and blocks until it
				// returns, so the asserts below see the state the click handler left.
				SwingUtilities.invokeAndWait(d.runButton::doClick);
				assertTrue(context.isEnabled());
				assertFalse(d.isShowing());
			});
		}
		finally
		{
			// The context comes from getInstance, so it is shared; re-enabling it here keeps a
			// failed assert from leaving it disabled for later code.
			context.setEnabled(true);
			context.close();
		}
	}
}
