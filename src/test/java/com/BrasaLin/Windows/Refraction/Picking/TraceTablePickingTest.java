/*
 * Tests three picking tools against a four-trace project: the condition-based pick extractor, the
 * column exporter and the pick QC dialog. Each test gets a fresh project from openProject, with a
 * shot table giving elevations for shots 1 and 2, and reads the Pick column back through picks. A
 * tool that asks a question through a modal option pane is answered by the thread that
 * confirmNextQuestion starts, and that thread has to be running before the click that waits on the
 * pane.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContextTest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTablePickingTest
{
	@TempDir
	File dir;

	RefractionContext context;
	ITraceTable traces;

	/** Four traces (shot, offset, pick): shot 1 stands at elevation 5, shot 2 at 50; the last pick is missing. */
	@BeforeEach
	void openProject() throws Exception
	{
		File project = new File(dir, "p");
		Table_Memory rows = new Table_Memory();
		rows.column_append(Tools_Ensemble.SHOT_ID, DataType.Int);
		rows.column_append(Tools_Ensemble.OFFSET, DataType.Float);
		rows.column_append("Pick", DataType.Float);
		// Each row is shot, offset and pick, and the float shot numbers are cast to int when
		// stored. The -9999 pick on the last trace is the missing value that the assertions expect
		// to be kept.
		float[][] values = { { 1, 100, 40 }, { 1, 900, 300 }, { 2, 200, 80 }, { 1, 150, -9999 } };
		for (float[] v : values)
		{
			int r = rows.row_increment();
			rows.putInt(r, 0, (int)v[0]);
			rows.putDouble(r, 1, v[1]);
			rows.putDouble(r, 2, v[2]);
		}
		context = RefractionContextTest.openProject(project, rows);
		// Shot 1 gets elevation 5 and shot 2 gets elevation 50, so only trace row 2 (shot 2) fails
		// the 0 to 10 elevation condition below.
		Table_Abstract shots = context.shotTable();
		shots.column_append("id", DataType.Int);
		shots.column_append("elevation", DataType.Double);
		for (int s = 1; s <= 2; s++)
		{
			int r = shots.row_increment();
			shots.putInt(r, 0, s);
			shots.putDouble(r, 1, s == 1 ? 5 : 50);
		}
		traces = context.getDataset().traceTable();
	}

	@AfterEach
	void close()
	{
		context.close();
	}

	float[] picks()
	{
		float[] p = new float[(int)traces.rowCount()];
		// The column index is looked up by name, so the helper still works after a column is
		// appended.
		for (int r = 0; r < p.length; r++) p[r] = traces.getFloat(r, traces.column_indexOfColumn("Pick"));
		return p;
	}

	/** Confirms the next question asked with an option pane. */
	static void confirmNextQuestion()
	{
		// Polls every 20 ms for up to 500 rounds, about 10 seconds, for a showing JDialog whose
		// first content component is a JOptionPane, and gives up silently if none shows.
		new Thread(() -> {
			for (int i = 0; i < 500; i++)
			{
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
					{
						// answered once the modal loop has begun: a dialog hidden before it would leave its caller waiting
						try { Thread.sleep(200); } catch (InterruptedException e) { return; }
						// Setting the pane's value on the event thread ends its modal wait and
						// hands OK to the caller.
						SwingUtilities.invokeLater(() -> ((JOptionPane)((JDialog)w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION));
						return;
					}
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	/** Picks whose trace offset (trace table) or shot elevation (shot table) lies outside its row's range become missing. */
	@Test
	void extractingPicksKeepsThoseMeetingEveryCondition() throws Exception
	{
		TraceTablePickerDialog dialog = new TraceTablePickerDialog(false);
		dialog.columnCombo.setStringArray(new ArrayList<>(List.of("Pick")));
		// Row 0 (offset 100, shot 1) passes both ranges and keeps 40. Row 1 fails the offset range
		// with 900, row 2 fails the elevation range with 50, and row 3 was already missing.
		String[][] conditions = { { Tools_Ensemble.OFFSET, "0", "500" }, { "elevation", "0", "10" } };
		for (int i = 0; i < conditions.length; i++)
		{
			TraceTablePickerDialog.PickRow row = dialog.rows.get(i);
			row.enabledCheckBox.setSelected(true);
			row.columnCombo.setStringArray(new ArrayList<>(List.of(conditions[i][0])));
			row.minField.setText(conditions[i][1]);
			row.maxField.setText(conditions[i][2]);
		}
		// Started before the click, since doClick runs on this thread and can wait in the
		// confirmation's modal loop.
		confirmNextQuestion();
		dialog.startButton.doClick();
		dialog.dispose();
		assertEquals(Arrays.toString(new float[] { 40, -9999, -9999, -9999 }), Arrays.toString(picks()));
	}

	/** The chosen column goes to a text file in the project folder: a line per trace with a value. */
	@Test
	void columnExportWritesTheTracesWithValues() throws Exception
	{
		ColumnExportDialog dialog = new ColumnExportDialog();
		dialog.columnCombo.setStringArray(new ArrayList<>(List.of("Pick")));
		dialog.exportButton.doClick();
		assertTrue(dialog.exported);
		// The file is named after the column and written into the project folder.
		List<String> lines = Files.readAllLines(new File(context.projectPath(), "Pick.txt").toPath());
		assertEquals(4, lines.size());
		// The last of the four lines must split on runs of spaces into 2 and 80.0, matching the
		// third trace (shot 2, pick 80).
		assertEquals(Arrays.asList("2", "80.0"), Arrays.asList(lines.get(3).trim().split(" +")));
	}

	/** The QC dialog's submit, its limit on at 60 ms, fails naming the rows whose pick is later (a missing pick is not). */
	@Test
	void pickQcNamesThePicksBeyondTheLimit() throws Exception
	{
		// The QC reads the column named by DelayTimeCalculator.PICK, so the fixture's picks are
		// copied into a new column of that name.
		int c = traces.column_append(DelayTimeCalculator.PICK, DataType.Float);
		float[] p = picks();
		for (int r = 0; r < p.length; r++) traces.putFloat(r, c, p[r]);
		QcParameterDialog dialog = new QcParameterDialog();
		dialog.tertiaryEnabledBox.setSelected(true);
		dialog.tertiaryField.setText("60");
		dialog.submit();
		String line = "";
		// Waits up to 250 rounds of 20 ms for the first entry in a showing ActionWindow's list to
		// read done or failed.
		for (int i = 0; i < 250 && !line.matches("QC: (done|failed.*)"); i++, Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w instanceof ActionWindow && w.isShowing()) line = String.valueOf(PickColumnsTest.find(w, JList.class).getModel().getElementAt(0));
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) if (w instanceof ActionWindow || w == dialog) w.dispose(); });
		// With the limit at 60 ms, row 0 (40) passes and rows 1 (300) and 2 (80) fail. Row 3
		// (-9999) is left out as missing.
		assertEquals("QC: failed: Picks failing QC: 1 2", line);
	}
}
