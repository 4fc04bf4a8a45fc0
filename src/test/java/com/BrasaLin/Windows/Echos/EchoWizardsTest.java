/*
 * Runs EchoWizard and EchoTestWizard end to end against the test's own shot and receiver tables. A
 * daemon thread fills the pages and clicks through, while runWizard or run blocks the test thread
 * until Finish, and then the driver closes the report dialog. The timeout runs the test on a
 * separate thread, so a wizard that never finishes fails after 60 s instead of hanging. The
 * coordinates file has stations 10 and 12 in the shot table, 21 in the receiver table, and 99 in
 * neither.
 */
package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Echos.XtParadigmSurvey;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Both echo wizards run through their pages on a survey of the stand-in and import a coordinates file. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EchoWizardsTest
{
	/**
	 * Rebuilt by tables() before each test, so every test starts without echo columns.
	 */
	Table_Memory shots, receivers;

	/** The window's tables are the test's own instead of the open project's. */
	EchoImportWindow window = new EchoImportWindow()
	{
		@Override public Table_Abstract getShotTable() { return shots; }
		@Override public Table_Abstract getRecTable() { return receivers; }
	};

	@BeforeEach
	void tables() throws Exception
	{
		shots = table(10, 11, 12);
		receivers = table(20, 21);
	}

	static Table_Memory table(int... stations) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.column_append("station", DataType.Int);
		table.row_countset(stations.length);
		for (int r = 0; r < stations.length; r++) table.putInt(r, 0, stations[r]);
		return table;
	}

	static String coordinates() throws Exception
	{
		File file = File.createTempFile("echoes", ".txt");
		// 10 gives shot row 0 an amp of 1.5, 12 gives shot row 2 an amp of 3.5, 21 gives receiver
		// row 1 an amp of 7, and 99 finds no row.
		Files.write(file.toPath(), Arrays.asList("station amp", "10 1.5", "12 3.5", "21 7", "99 9"));
		return file.getPath();
	}

	@Test
	void echoWizardImportsIntoBothTablesAndKeepsTheColumnNames() throws Exception
	{
		String path = coordinates();
		EchoWizard wizard = new EchoWizard("survey", path, "", "echo", 3, window);
		// The driver is started before runWizard, which blocks until the wizard ends; the supplier
		// tells the driver when the dialog is up.
		drive(wizard.config, wizard.paramPage, wizard.shotPage, wizard.recPage, () -> wizard.wizard != null && wizard.wizard.isShowing());
		assertTrue(wizard.runWizard());
		assertEquals(1.5, shots.getDouble(0, shots.column_indexOfColumn("echo amp")));
		assertEquals(3.5, shots.getDouble(2, shots.column_indexOfColumn("echo amp")));
		assertEquals(7.0, receivers.getDouble(1, receivers.column_indexOfColumn("echo amp")));
		// The window records the imported value column names under the file's path.
		assertEquals(Arrays.asList("amp"), window.rhoNames.get(path));
	}

	@Test
	void testWizardImportsIntoBothTables() throws Exception
	{
		EchoTestWizard wizard = new EchoTestWizard("survey", coordinates(), "", "test", 3, window);
		drive(wizard.settings, wizard.setupStep, wizard.shotPanel, wizard.recPanel, () -> wizard.wizard != null && wizard.wizard.isShowing());
		assertTrue(wizard.run());
		assertEquals(3.5, shots.getDouble(2, shots.column_indexOfColumn("test amp")));
		assertEquals(7.0, receivers.getDouble(1, receivers.column_indexOfColumn("test amp")));
	}

	/**
	 * Once the wizard shows: a survey of the stand-in with one line, the key and value columns of both tables, Next to
	 * the end and Finish; then closes the report.
	 */
	static void drive(EchoConfig config, SetupStep setup, TablePanel shot, TablePanel rec, BooleanSupplier showing)
	{
		// All page edits and clicks go in one invokeLater, so they run in order on the event
		// thread. The broadcast lets the setup page react to the line just added. Three Next
		// clicks reach the last page before Finish.
		Thread driver = new Thread(() -> {
			await(showing);
			SwingUtilities.invokeLater(() -> {
				config.survey = new XtParadigmSurvey("survey", 0);
				setup.lineIds = new long[] { 5 };
				setup.lineCombo.addItem("line");
				setup.listener.broadcast(setup, null);
				for (TablePanel panel : new TablePanel[] { shot, rec })
				{
					panel.keyField.setText("station");
					panel.valuesField.setText("amp");
				}
				Window dialog = SwingUtilities.getWindowAncestor(setup);
				for (int i = 0; i < 3; i++) button(dialog, "Next >").doClick();
				button(dialog, "Finish").doClick();
			});
			// After Finish the driver waits for the report, a showing JDialog whose content pane
			// starts with a JOptionPane, and disposes it so the wizard call can return.
			await(() -> report() != null);
			SwingUtilities.invokeLater(() -> report().dispose());
		});
		// As a daemon, a driver stuck waiting does not keep the JVM alive.
		driver.setDaemon(true);
		driver.start();
	}

	static void await(BooleanSupplier condition)
	{
		// An interrupt makes it return even though the condition does not hold.
		while (!condition.getAsBoolean())
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
	}

	static JDialog report()
	{
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) return (JDialog) w;
		return null;
	}

	/**
	 * Depth-first search for the first AbstractButton whose text matches exactly; null when the
	 * tree has none.
	 */
	static AbstractButton button(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			if (child instanceof Container && button((Container) child, text) != null) return button((Container) child, text);
		}
		return null;
	}
}
