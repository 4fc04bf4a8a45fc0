/*
 * Checks that confirming the new-column dialog appends a float column to the trace table, named
 * with the typed text as its suffix and holding -9999 on every trace. The project is opened on a
 * one-column table of 1500 shot numbers. The dialog is built and its OK handler driven on the
 * event thread, and the trace table is reopened before its last column is read back.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static com.BrasaLin.Refraction.RefractionContextTest.openProject;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import java.awt.event.ActionEvent;
import java.io.File;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewColumnDialogTest
{
	@TempDir
	File dir;

	@Test
	void okAddsAPickColumnOfMissingValuesToTheTraceTable() throws Exception
	{
		File project = new File(dir, "picks");
		Table_Memory rows = new Table_Memory();
		rows.column_append("shot", DataType.Int);
		for (int r = 0; r < 1500; r++) rows.putInt(rows.row_increment(), 0, r);
		RefractionContext context = openProject(project, rows);	// two sections of 1024 rows
		try
		{
			// A one-element array carries the dialog out of the event-thread lambda, which cannot
			// assign a local variable.
			NewColumnDialog[] dialog = new NewColumnDialog[1];
			SwingUtilities.invokeAndWait(() -> {
				dialog[0] = new NewColumnDialog();
				dialog[0].nameField.setText("late_breaks");
				dialog[0].actionPerformed(new ActionEvent(dialog[0].okButton, ActionEvent.ACTION_PERFORMED, ""));
			});
			assertTrue(dialog[0].accepted);
			context.reopenTraceTable();
			ITraceTable traces = context.getDataset().traceTable();
			int c = traces.column_count() - 1;
			assertEquals(DataType.Float, traces.column_type(c));
			assertTrue(traces.column_name(c).endsWith("late_breaks"));
			// Rows 3 and 1400 lie in the first and second 1024-row sections, so both sections must
			// get the missing value, and row 1400's shot must still read 1400.
			assertEquals(-9999.0f, traces.getFloat(3, c), 0f);
			assertEquals(-9999.0f, traces.getFloat(1400, c), 0f);
			assertEquals(1400, traces.getInt(1400, 0));
		}
		finally { context.close(); }
	}
}
