/*
 * Feeds ensembles to a TableParser for the table named "R" and checks the result. It should keep
 * one row per distinct R ID and only the R group's columns, and count a conflict once when a
 * repeated ID comes with a different value. It also checks the summary table of trace counts, the
 * saved conflict file, and continuing from a table that is already filled.
 */
package com.SoldeBex.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableParserTest
{
	@TempDir
	Path dir;

	/**
	 * Headers are R/ID, S/SID (always 7) and R/X, each set through putDouble by index; each pair
	 * gives an ID and its X.
	 */
	static Ensemble ensemble(double[][] traces)
	{
		Ensemble e = new Ensemble();
		e.dictionary().addEntry("R", "ID", DataType.Int);
		e.dictionary().addEntry("S", "SID", DataType.Int);
		e.dictionary().addEntry("R", "X", DataType.Double);
		for (double[] values : traces)
		{
			EnsembleTrace t = e.addTrace();
			t.header().putDouble(0, values[0]);
			t.header().putDouble(1, 7);
			t.header().putDouble(2, values[1]);
		}
		return e;
	}

	@Test
	void oneRowPerEntryOfTheTablesGroupAndEachDifferingRepeatIsAConflictOnce() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("R");
		TableParser parser = new TableParser(table);
		// In the first ensemble, receiver 1 repeats with the same X, which is no conflict; in the
		// second, receiver 2 comes twice at 250 against the 200 already kept, and receiver 3 is
		// new.
		parser.handleEnsemble(ensemble(new double[][] { { 1, 100 }, { 2, 200 }, { 1, 100 } }));
		parser.handleEnsemble(ensemble(new double[][] { { 2, 250 }, { 2, 250 }, { 3, 300 } }));

		assertEquals(3, table.row_count());
		assertEquals(2, table.column_count());	//	ID and X, not the other group's SID
		// Row 1 keeps the first X seen for receiver 2, 200, not 250.
		assertEquals(200, table.getDouble(1, table.column_indexOfColumn("X")));
		assertEquals(1, parser.totalConflicts());	//	receiver 2 at 250, found twice

		Table_Abstract simple = parser.createSimpleTable();
		assertEquals(3, simple.row_count());
		// Column 1 of row 1 counts receiver 2's traces: one from the first ensemble and two from
		// the second.
		assertEquals(3, simple.getInt(1, 1));	//	three traces of receiver 2

		String path = dir.resolve("conflicts.txt").toString();
		parser.saveConflicts(path);
		// One conflict gives one line in the file.
		assertEquals(1, Files.readAllLines(Path.of(path)).size());
	}

	@Test
	void keptTableKnowsItsEntries() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName("R");
		new TableParser(table).handleEnsemble(ensemble(new double[][] { { 5, 50 } }));

		// A second parser on the filled table already knows ID 5, so 51 against 50 is a conflict,
		// while 6 is added as a new row.
		TableParser again = new TableParser(table, false);
		again.handleEnsemble(ensemble(new double[][] { { 5, 51 }, { 6, 60 } }));
		assertEquals(2, table.row_count());
		assertEquals(1, again.totalConflicts());
	}
}
