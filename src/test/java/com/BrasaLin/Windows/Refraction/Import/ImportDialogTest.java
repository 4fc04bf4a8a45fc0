/*
 * Checks the import dialogs. ImportDialog sets importAction only when a project and files are
 * chosen, and the Open menu's ImportWithNameDialog entry runs its import in an action window. The
 * dialogs show themselves modally from their constructors, so whenOpen starts a helper before the
 * constructor or click that opens them. The helper waits for the window and then acts on the event
 * thread. Each test makes a uniquely named project folder under the projects path, rooted in the
 * temporary folder.
 */
package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.SoldeBex.Shared.SharedApplicationData;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportDialogTest
{
	@TempDir
	File home;

	/** Runs the action on the event thread once a window of the type shows (the dialog shows itself, modally). */
	static <T extends Window> void whenOpen(Class<T> type, Consumer<T> action)
	{
		// Gives up after 500 polls at 20 ms, about 10 seconds. The action runs once, on the first
		// showing window of the type.
		new Thread(() -> {
			for (int i = 0; i < 500; i++)
			{
				for (Window w : Window.getWindows())
					if (type.isInstance(w) && w.isShowing())
					{
						SwingUtilities.invokeLater(() -> action.accept(type.cast(w)));
						return;
					}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	@Test
	void okBuildsTheImportOnlyForAChosenProjectAndFiles() throws Exception
	{
		// the projects folder's own name is hidden: the test puts the projects in its folder
		SharedApplicationData.singleton(() -> home.getPath());
		// The nanoTime suffix keeps the folder name unique between runs.
		File project = new File(SharedApplicationData.staticsProjectPath(), "line7-" + System.nanoTime());
		assertTrue(project.mkdirs());
		// without files OK keeps the dialog open; cancel leaves no import
		whenOpen(ImportDialog.class, d -> { d.okButton.doClick(); if (d.isShowing()) d.cancelButton.doClick(); });
		assertNull(new ImportDialog().importAction);

		ArrayList<String> files = new ArrayList<>(Arrays.asList("a.txt", "b.txt"));
		whenOpen(ImportDialog.class, d -> {
			((javax.swing.JComboBox<?>) d.staticsWidget.getComponent(0)).setSelectedItem(project.getName());
			d.stringListWidget.setFiles(files, true);
			d.okButton.doClick();
			// Cancel runs only if OK did not close the dialog.
			if (d.isShowing()) d.cancelButton.doClick();
		});
		// The constructor returns once the helper has closed the dialog.
		ImportDialog dialog = new ImportDialog();
		assertNotNull(dialog.importAction);
		assertEquals(project.getName(), dialog.getStaticsName());
		project.delete();
	}

	/** The start's Open item runs the import its ImportWithNameDialog builds once accepted. */
	@Test
	void openItemRunsTheAcceptedImportWithName() throws Exception
	{
		SharedApplicationData.singleton(() -> home.getPath());
		File project = new File(SharedApplicationData.staticsProjectPath(), "line8-" + System.nanoTime());
		assertTrue(project.mkdirs());
		JMenu open = Main.createMainWindow().getJMenuBar().getMenu(0);
		// The helper starts before the menu click that opens the dialog.
		whenOpen(ImportWithNameDialog.class, d -> {
			((javax.swing.JComboBox<?>) d.staticsSelector.getComponent(0)).setSelectedItem(project.getName());
			d.pathField.setPath(project.getPath());
			d.confirmButton.doClick();
		});
		for (int i = 0; i < open.getItemCount(); i++)
			if ("ImportWithNameDialog".equals(open.getItem(i).getText())) SwingUtilities.invokeLater(open.getItem(i)::doClick);
		Window actions = null;
		// Waits up to 250 polls at 20 ms, about 5 seconds, for an ActionWindow to show.
		for (int i = 0; i < 250 && actions == null; i++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w instanceof ActionWindow && w.isShowing()) actions = w;
		assertNotNull(actions);
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
		project.delete();
	}
}
