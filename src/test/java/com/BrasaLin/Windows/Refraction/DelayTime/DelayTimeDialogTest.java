/*
 * Tests the delay-time menu's dialogs: the picks editor's file operations, the statics window's
 * walk over shot gathers, and the Open item's settings dialog. Modal dialogs are opened with
 * invokeLater so the event thread runs them while the test thread polls for them. The test thread
 * then drives file choosers and option panes through the helpers, waiting for each one to close
 * before the next step. Each test opens a project in the temporary directory and, in finally,
 * disposes all windows and closes the context.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static com.BrasaLin.Refraction.RefractionContextTest.openProject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker;
import com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainFrame;
import com.BrasaLin.Windows.Refraction.Picking.ModuleWidget;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimeDialogTest
{
	@TempDir
	File dir;

	/** The showing window of that type, or the showing dialog whose content is one (a chooser, an option pane). */
	static <T extends Component> T find(Class<T> type) throws InterruptedException
	{
		// Polls up to 500 times with 20 ms pauses, about 10 seconds, before giving up.
		for (int i = 0; i < 500; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing())
				{
					if (type.isInstance(w))
						return type.cast(w);
					// A file chooser or option pane shown as a dialog sits as the first child of
					// that dialog's content pane, so that child is tested when the window itself
					// is not of the type.
					if (w instanceof JDialog && ((JDialog)w).getContentPane().getComponentCount() > 0
							&& type.isInstance(((JDialog)w).getContentPane().getComponent(0)))
						return type.cast(((JDialog)w).getContentPane().getComponent(0));
				}
			Thread.sleep(20);
		}
		throw new IllegalStateException(type.getSimpleName() + " not shown");
	}

	/** Presses the button, then picks the file in the chooser it opens. */
	static void pressAndChoose(JButton button, File file) throws InterruptedException
	{
		// The click opens a modal chooser, so it is queued rather than waited on, which leaves
		// this thread free to find and answer the chooser.
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = find(JFileChooser.class);
		// Selecting the file and then approving it closes the chooser with an approve result, and
		// the loop below waits until it is hidden.
		SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
		while (chooser.isShowing()) Thread.sleep(20);
	}

	static void answer(int option) throws InterruptedException
	{
		JOptionPane pane = find(JOptionPane.class);
		// Setting an option pane's value closes the dialog built around it, and the value becomes
		// that dialog's answer.
		SwingUtilities.invokeLater(() -> pane.setValue(option));
		while (pane.isShowing()) Thread.sleep(20);
	}

	/** Picks editor as the delay-time menu opens it: import, merge and append files, then save into the project. */
	@Test
	void importMergeAppendAndSaveIntoTheProject() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "p").getAbsolutePath());
		File imported = new File(dir, "i.txt"), merged = new File(dir, "m.txt"), appended = new File(dir, "a.txt");
		// The import gives shots 10 and 30, the merge adds 20 and replaces 30 with 130/460, and
		// the append adds 40. That yields the four lines expected below; shot 5 from the saved
		// file is dropped.
		Files.write(imported.toPath(), "10 100 400\n30 120 450\n".getBytes());
		Files.write(merged.toPath(), "20,110,420\n30,130,460\n".getBytes());
		Files.write(appended.toPath(), "40 140 480\n".getBytes());
		String saved = context.getDelayTimeCalculator().getDelayTimeFileName();
		// The project's delay-time file is seeded with one shot, so the editor opens with a count
		// of 1.
		Files.write(new File(saved).toPath(), "5 90\n".getBytes());
		SharedApplicationData.singleton(() -> dir.getPath() + File.separator);
		DelayTimeMenu menu = new DelayTimeMenu(new JMenuBar());
		SwingUtilities.invokeLater(menu.picksItem::doClick);
		try
		{
			DelayTimeDialog d = find(DelayTimeDialog.class);
			assertEquals(1, d.delayTimes.getNumberOfShotPoints());
			pressAndChoose(d.importButton, imported);
			pressAndChoose(d.mergeButton, merged);
			pressAndChoose(d.appendButton, appended);
			SwingUtilities.invokeLater(d.saveButton::doClick);
			// Saving asks twice: the first question is answered yes, the second no, and then the
			// dialog closes.
			answer(JOptionPane.YES_OPTION);
			answer(JOptionPane.NO_OPTION);
			while (d.isShowing()) Thread.sleep(20);
			assertTrue(d.confirmed);
			List<String> lines = Files.readAllLines(new File(saved).toPath());
			assertEquals(Arrays.asList("10 100.0 400.0", "20 110.0 420.0", "30 130.0 460.0", "40 140.0 480.0"), lines);
			// After saving, the project's calculator holds all four shots, not only the file.
			assertEquals(4, context.getDelayTimeCalculator().getDelayTimeData().getNumberOfShotPoints());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
			context.close();
		}
	}

	/** The statics window of the start's delay-time menu walks the project's shot gathers through the project's sequence, the one the module editor edits, and so through an export module added there. */
	@Test
	void staticsWindowWalksTheShotGathersOfTheSequenceTheModuleEditorEdits() throws Exception
	{
		File project = new File(dir, "g");
		Table_Memory rows = new Table_Memory();
		rows.column_append(Tools_Ensemble.SHOT_ID, DataType.Int);
		// The trace shot ids are 1, 1 and 2, and the shot table gets matching ids 1 and 2, so
		// there are two gathers: one of two traces and one of one trace.
		for (int shot : new int[] { 1, 1, 2 }) rows.putInt(rows.row_increment(), 0, shot);
		RefractionContext context = openProject(project, rows);
		context.shotTable().column_append("id", DataType.Int);
		for (int shot = 1; shot <= 2; shot++) context.shotTable().putInt(context.shotTable().row_increment(), 0, shot);
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				MainFrame frame = Main.createMainWindow();
				for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
				{
					// getItem returns null for a separator, so that check comes before the
					// listener test.
					JMenuItem first = frame.getJMenuBar().getMenu(m).getItem(0);
					if (first != null && first.getActionListeners()[0] instanceof DelayTimeMenu)
						((DelayTimeMenu)first.getActionListeners()[0]).staticsItem.doClick();
				}
				// the picking menu, whose module item opens the editor so, stops at its hidden tier setting
				ModuleWidget modules = (ModuleWidget)frame.showComponent(ModuleWidget.class.getName(), null, null, false);
				// The module editor edits the context's own sequence worker, so the export added
				// below runs in the walk.
				assertSame(context.getSequenceWorker(), modules.getWorker());
				SegyExportWorker export = new SegyExportWorker();
				export.parameters.string_put(null, new File(dir, "walked.sgy").getPath());	//	the output name is read under a hidden key
				modules.getWorker().add(export);
				DelayTimeStaticsApplier applier = (DelayTimeStaticsApplier)frame.showComponent(DelayTimeStaticsApplier.class.getName(), null, null, true);
				// The walk ends on the last gather, so the status counts two ensembles and the
				// ensemble left holds shot 2's single trace.
				applier.shotButton.doClick();
				assertEquals("2 ensembles", applier.statusLabel.getText());
				// the last gather: the one trace of shot 2 (the window then stops at its hidden header entry names)
				assertEquals(1, applier.ensemble.traceCount());
				assertEquals(2, applier.ensemble.trace(0).ensembleNumber);
				// The file's existence shows the export module ran during the walk.
				assertTrue(new File(dir, "walked.sgy").exists());
			});
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
			context.close();
		}
	}

	/** The start's Open item shows the settings dialog with the project's delay count; OK keeps what was typed, Cancel does not. */
	@Test
	void openItemSettingsOkSetsTheDelayCountAndModeCancelKeepsThem() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "s").getAbsolutePath());
		// The count is set before the menu is built, so the first dialog shows "2".
		context.setDelayCount(2);
		try
		{
			JMenuItem[] item = new JMenuItem[1];
			SwingUtilities.invokeAndWait(() -> {
				JMenu open = Main.createMainWindow().getJMenuBar().getMenu(0);
				for (int i = 0; i < open.getItemCount(); i++)
					if ("DelayTimeSettingsDialog".equals(open.getItem(i).getText())) item[0] = open.getItem(i);
			});
			// The first pass types 3 and index 1 and presses OK. The second pass opens showing
			// "3", types 5 and index 2, and cancels. Because the same asserts hold after both
			// passes, Cancel changed nothing.
			for (boolean ok : new boolean[] { true, false })
			{
				// Queued rather than waited on, since the settings dialog is modal.
				SwingUtilities.invokeLater(item[0]::doClick);
				DelayTimeSettingsDialog d = find(DelayTimeSettingsDialog.class);
				assertEquals(ok ? "2" : "3", d.countField.getText());
				SwingUtilities.invokeAndWait(() -> {
					d.countField.setText(ok ? "3" : "5");
					d.upholeWidget.setSelectedIndex(ok ? 1 : 2);
					(ok ? d.okButton : d.cancelButton).doClick();
				});
				while (d.isShowing()) Thread.sleep(20);
				assertEquals(3, context.getDelayCount());
				assertEquals(DelayModeOption.JustUseUpholeTime, context.getDelayMode());
			}
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
			context.close();
		}
	}
}
