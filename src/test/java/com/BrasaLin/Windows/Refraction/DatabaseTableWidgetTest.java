/*
 * Tests a table view of the project's trace table. Before each test a fresh project is opened with
 * a two-row trace table, and the widget is built on the event thread. After each test the refresh
 * timer is stopped, all windows are disposed and the context is closed. One test checks rows,
 * column names and the reaction to a pick-column broadcast. The other drives the modal
 * column-value dialog from a helper thread while the event thread is blocked inside the button
 * click.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionContextTest;
import static com.BrasaLin.Windows.Refraction.MoveoutTrendDialogTest.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.Messenger;
import java.awt.Window;
import java.io.File;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseTableWidgetTest
{
	/**
	 * JUnit supplies a fresh directory for each test, so every test's project starts empty.
	 */
	@TempDir
	File dir;

	RefractionContext context;
	DatabaseTableWidget widget;

	/** Two traces with an Int column Shot and a Float column Pick. */
	@BeforeEach
	void openProject() throws Exception
	{
		File project = new File(dir, "p");
		Table_Memory rows = new Table_Memory();
		rows.column_append("Shot", DataType.Int);
		rows.column_append("Pick", DataType.Float);
		for (int s = 1; s <= 2; s++)
		{
			// Row 0 gets Shot 1 and Pick 10, and row 1 gets Shot 2 and Pick 20, which is why
			// cell(1, 1) reads 20.
			int r = rows.row_increment();
			rows.putInt(r, 0, s);
			rows.putFloat(r, 1, 10 * s);
		}
		context = RefractionContextTest.openProject(project, rows);
		SwingUtilities.invokeAndWait(() -> widget = new DatabaseTableWidget());
	}

	@AfterEach
	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// Every window is disposed here because the await helpers return any showing window of
			// the wanted type, so one left over could be picked up by the next test.
			widget.refreshTimer.stop();
			for (Window w : Window.getWindows()) w.dispose();
		});
		context.close();
	}

	/**
	 * Reads through the table model with model indexes, and String.valueOf turns a null cell into
	 * "null".
	 */
	String cell(int row, int column)
	{
		JTable table = widget.tableWidget.getTable();
		return String.valueOf(table.getModel().getValueAt(row, column));
	}

	/** The view lists the trace table's columns and rows, and takes up a pick column once it is added. */
	@Test
	void tableViewShowsTheTraceTableAndFollowsNewPickColumns() throws Exception
	{
		JTable table = widget.tableWidget.getTable();
		assertEquals(2, table.getRowCount());
		assertEquals("Pick", table.getColumnName(1));
		assertEquals(20f, Float.parseFloat(cell(1, 1)));
		context.getDataset().traceTable().column_append("Late", DataType.Float);
		// The broadcast is sent on the event thread after the column is appended, and the widget
		// must rebuild the same JTable instance for the assertion to see "Late".
		SwingUtilities.invokeAndWait(() -> Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null));
		assertEquals("Late", table.getColumnName(2));
	}

	/** New opens the column-value dialog; OK sets every row of the chosen column to the value, and the view shows it. */
	@Test
	void newSetsAConstantInTheChosenColumn() throws Throwable
	{
		Throwable[] failure = new Throwable[1];
		// A helper thread is needed because the click at the end opens a modal dialog, and
		// invokeAndWait does not return until that dialog closes.
		Thread t = new Thread(() -> {
			try
			{
				ColumnValueDialog d = await(ColumnValueDialog.class);
				SwingUtilities.invokeAndWait(() -> {
					d.columnComboBox.setSelectedItem("Shot");
					d.valueField.setText("7");
				});
				// This uses invokeLater because OK opens a modal confirmation, which would
				// otherwise block this thread before it can answer it.
				SwingUtilities.invokeLater(d.okButton::doClick);
				JOptionPane confirm = await(JOptionPane.class);
				SwingUtilities.invokeAndWait(() -> confirm.setValue(JOptionPane.OK_OPTION));
			}
			catch (Throwable e)
			{
				failure[0] = e;
				// Disposing the windows ends the modal loops, so the blocked invokeAndWait returns
				// and the error is rethrown.
				for (Window w : Window.getWindows()) SwingUtilities.invokeLater(w::dispose);
			}
		});
		t.start();
		SwingUtilities.invokeAndWait(widget.newButton::doClick);
		t.join(20000);
		if (failure[0] != null) throw failure[0];
		assertEquals(true, widget.columnValueDialog.completed);
		// Both rows of column 0 read "7", while row 1's Pick stays at 20, so only the chosen
		// column changed.
		assertEquals("7", cell(0, 0));
		assertEquals("7", cell(1, 0));
		assertEquals(20f, Float.parseFloat(cell(1, 1)));
	}
}
