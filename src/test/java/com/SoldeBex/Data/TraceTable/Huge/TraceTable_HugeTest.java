/*
 * Writes ensembles and tables into a TraceTable_Huge on disk, where rows are stored in sections,
 * and then reopens the folder through TraceTable_Huge_Wrapper to check values and types. It also
 * checks columns added after writing, loading an ensemble by a key range, and merging header
 * values back. The writer must call finishedAppending before any wrapper opens the folder, and
 * each check reopens from disk so it covers what was saved rather than what is in memory.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTable_HugeTest
{
	@TempDir
	Path dir;

	@Test
	void appendedRowsAndNewColumnsSurviveAcrossSectionsAndReopening() throws Exception
	{
		Ensemble e = new Ensemble();
		int a = e.dictionary().addEntry("G", "A", DataType.Int);
		int b = e.dictionary().addEntry("G", "B", DataType.Double);
		int l = e.dictionary().addEntry("G", "L", DataType.Long);
		// 3000 rows at 1024 a section make three sections: rows 0–1023, 1024–2047 and 2048–2999.
		for (int i = 0; i < 3000; i++)
		{
			EnsembleTrace t = e.addTrace();
			t.header().putInt(a, i);
			t.header().putDouble(b, i * 0.5);
			t.header().putLong(l, 10000000000L + i);
		}
		String path = dir.toString();
		TraceTable_Huge writer = new TraceTable_Huge(path, "T", e, 0);	//	1024 rows a section
		assertEquals(3000, writer.appendEnsemble(e));
		writer.finishedAppending(null);

		ITraceTable table = new TraceTable_Huge_Wrapper(path).traceTable();
		// Reading a Long value as a string gives its decimal text: 10000000000 + 5.
		assertEquals("10000000005", table.getString(5, table.column_indexOfColumn("L")));	//	a long column read first
		assertEquals(3000, table.rowCount());
		assertEquals(3, table.column_count());
		assertEquals(DataType.Long, table.column_type(table.column_indexOfColumn("L")));
		assertEquals(2500, table.getInt(2500, table.column_indexOfColumn("A")));
		// Worked: row 35 holds 35 · 0.5 = 17.5.
		assertEquals(17.5, table.getDouble(35, table.column_indexOfColumn("B")));
		assertEquals("10000002999", table.getString(2999, table.column_indexOfColumn("L")));

		//	a new column, written in every section (each switch saves the section left)
		int p = table.column_append("P", DataType.Float);
		// A freshly added column reads as zero before anything is put in it.
		assertEquals(0.0f, table.getFloat(2000, p));
		// Rows 10, 1500 and 2999 lie in sections 0, 1 and 2, so each put after the first switches
		// to another section.
		table.putFloat(10, p, 1.5f);
		table.putFloat(1500, p, 2.5f);
		table.putFloat(2999, p, 3.5f);
		// The last section touched is not saved by a switch, so it is saved here; the check of row
		// 2999 after reopening depends on it.
		table.saveCurrentSection();

		ITraceTable reopened = new TraceTable_Huge_Wrapper(path).traceTable();
		assertTrue(reopened.column_exists("P"));
		// The index p from the first handle is reused, which holds because P is appended after the
		// three written columns on both handles.
		assertEquals(1.5f, reopened.getFloat(10, p));
		assertEquals(2.5f, reopened.getFloat(1500, p));
		assertEquals(3.5f, reopened.getFloat(2999, p));
		assertEquals(1500, reopened.getInt(1500, reopened.column_indexOfColumn("A")));
		// One column each for A and P, so reopening did not duplicate either of them.
		assertEquals(2, reopened.columns("A").size() + reopened.columns("P").size());
	}

	@Test
	void ensemblesReadFromRowsMergeTheirValuesBack() throws Exception
	{
		Ensemble e = new Ensemble();
		int a = e.dictionary().addEntry("G", "A", DataType.Int);
		int v = e.dictionary().addEntry("G", "V", DataType.Float);
		for (int i = 0; i < 2000; i++)
			e.addTrace().header().putInt(a, i / 100);
		String path = dir.toString();
		TraceTable_Huge writer = new TraceTable_Huge(path, "T", e, 0);
		writer.appendEnsemble(e);
		writer.finishedAppending(null);

		TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(path);
		Ensemble gather = new Ensemble();
		// The key range 12 to 12 loads just those 100 rows into the gather, with the V entry
		// present in its dictionary.
		wrapper.populateEnsemble(gather, "A", 12, 12);
		assertEquals(100, gather.traceCount());
		int gv = gather.dictionary().getEntryIndex("G", "V");
		for (int i = 0; i < gather.traceCount(); i++)
			gather.trace(i).header().putFloat(gv, 7.0f);
		// V is written back only to the rows the gather came from, so the neighbours 1199 and 1300
		// stay 0 while 1200 and 1299 become 7.
		wrapper.traceTable().mergeHeaderValue(gather, "V");

		ITraceTable table = new TraceTable_Huge_Wrapper(path).traceTable();
		int column = table.column_indexOfColumn("V");
		assertEquals(0.0f, table.getFloat(1199, column));
		assertEquals(7.0f, table.getFloat(1200, column));
		assertEquals(7.0f, table.getFloat(1299, column));
		assertEquals(0.0f, table.getFloat(1300, column));
	}

	@Test
	void tableRowsAppendAndCopyOutWithTextColumns() throws Exception
	{
		Table_Abstract rows = new Table_Memory();
		int id = rows.column_append("ID", DataType.Long);	//	a long column written first
		int name = rows.column_append("NAME", DataType.Text);
		int value = rows.column_append("VALUE", DataType.Double);
		for (int i = 0; i < 5; i++)
		{
			int r = rows.row_increment();
			rows.putLong(r, id, i);
			rows.putString(r, name, "line " + i);
			rows.putDouble(r, value, i + 0.25);
		}
		String path = dir.toString();
		TraceTable_Huge writer = new TraceTable_Huge(path, "T", rows, 0);
		// The same five rows are appended twice, making ten; row 8 is the fourth row of the second
		// copy, which has i = 3.
		writer.appendTable(rows);
		writer.appendTable(rows);
		writer.finishedAppending(null);

		ITraceTable table = new TraceTable_Huge_Wrapper(path).traceTable();
		assertEquals(10, table.rowCount());
		assertEquals("line 3", table.getString(8, table.column_indexOfColumn("NAME")));
		// The Long ID is read back as the text "3".
		assertEquals("3", table.getString(8, table.column_indexOfColumn("ID")));
		Table_Abstract copy = new Table_Memory();
		table.populateTable(copy, 6, 100);	//	only the rows that exist
		// From row 6, only rows 6–9 exist: copy row 0 is i = 1 and copy row 3 is i = 4, so its
		// value is 4.25.
		assertEquals(4, copy.row_count());
		assertEquals("line 1", copy.getString(0, copy.column_indexOfColumn("NAME")));
		assertEquals(4.25, copy.getDouble(3, copy.column_indexOfColumn("VALUE")));
	}
}
