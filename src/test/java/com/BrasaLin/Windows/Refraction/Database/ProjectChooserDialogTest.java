/*
 * Makes a project with one shot row and one parameter, closes it, then reopens it through the
 * chooser of the main window's Open menu and checks the data came back. A helper thread waits for
 * the modal chooser and drives it on the event thread. Meanwhile the test thread is held in
 * invokeAndWait until the chooser closes. The finally block closes the shared context and disposes
 * every window, so none outlives the test.
 */
package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainFrame;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.SharedApplicationData;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectChooserDialogTest
{
	@TempDir
	File home;

	/** A project made in the projects folder, closed, then opened again through the chooser of the start's Open menu. */
	@Test
	void projectOpenedAgainFromTheStartsMenuHasItsTablesAndParameters() throws Exception
	{
		// the projects folder's own name is hidden: the start is given one (as its first argument)
		SharedApplicationData.singleton(() -> home.getPath() + File.separator);
		// A nanoTime suffix keeps the project name from matching any folder already there.
		String name = "line" + System.nanoTime();
		RefractionContext context = RefractionContext.getInstance();
		MainFrame[] frame = new MainFrame[1];
		String[] listed = new String[1];
		try
		{
			// the import dialogs that make a project stop at their hidden parameter keys: a new folder becomes the project
			context.openProject(new File(SharedApplicationData.staticsProjectPath(), name).getPath());
			Table_Abstract shots = context.shotTable();
			shots.column_append("id", DataType.Int);
			shots.putInt(shots.row_increment(), 0, 101);
			context.getParameters().double_put("velocity", 1800.0);
			// After close the context is not ready, so the values checked below can only come back
			// by reopening.
			context.close();
			assertFalse(context.isReady());

			SwingUtilities.invokeAndWait(() -> frame[0] = Main.createMainWindow());
			// The menu's items follow Main.OPEN_ITEMS, so the chooser's item sits at the index of
			// its class name there.
			JMenuItem item = frame[0].getJMenuBar().getMenu(0).getItem(Arrays.asList(Main.OPEN_ITEMS).indexOf(ProjectChooserDialog.class.getName()));
			// the chooser shows itself modally: it is driven from the event thread once it shows
			new Thread(() -> {
				// Polls up to 500 times with 20 ms sleeps, about 10 s.
				for (int i = 0; i < 500; i++, sleep())
					for (Window w : Window.getWindows())
						if (w instanceof ProjectChooserDialog && w.isShowing())
						{
							ProjectChooserDialog d = (ProjectChooserDialog) w;
							// A modal dialog keeps dispatching events, so this queued task runs
							// while the doClick below is still blocked.
							SwingUtilities.invokeLater(() -> {
								try
								{
									// listed records the folder names shown, so the assertion can
									// print them if the project is missing.
									listed[0] = String.valueOf(d.subdirectories);
									d.directoryList.setSelectedIndex(d.subdirectories.indexOf(name));
									// Disposing in finally closes the dialog even if opening
									// fails, which lets the blocked doClick return.
									d.openButton.doClick();
								}
								finally { d.dispose(); }
							});
							return;
						}
			}).start();
			// doClick opens the modal chooser and returns only once the chooser is gone.
			SwingUtilities.invokeAndWait(item::doClick);

			assertTrue(listed[0].contains(name), listed[0]);
			assertEquals(name, context.getProjectName());
			assertEquals(1, context.shotTable().row_count());
			assertEquals(101, context.shotTable().getInt(0, 0));
			assertEquals(1800.0, context.getParameters().double_get("velocity", 0), 0);
		}
		finally
		{
			context.close();
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) w.dispose();
			});
		}
	}

	static void sleep()
	{
		// The interrupt flag is set again so callers can still see it.
		try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}
}
