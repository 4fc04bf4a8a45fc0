/*
 * Holds one TraceTable_Huge for a directory and hands it to callers that fill ensembles, build
 * tables or export columns. The constructor stores the directory and loads the table at once, and
 * recreateIndexers loads it again. A failed load is passed to ExceptionMonitor and leaves table as
 * it was, which is null if the first load failed. Every method checks for that null:
 * populateEnsemble then does nothing, getTable returns an unnamed empty table, and exportColumn
 * throws.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

//	Opens the trace table of a directory for reading and editing.
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	protected TraceTable_Huge	table	= null;
	protected String			directory;

	public TraceTable_Huge_Wrapper(String dir)
	{
		directory = dir;
		recreateIndexers();
	}

	//	reads the table's definition again (after rows or columns were added by another writer)
	public void recreateIndexers()
	{
		try
		{
			// The table is assigned only when the constructor returns, so an exception here keeps
			// the previously loaded table in place.
			table = new TraceTable_Huge(directory, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ITraceTable traceTable()
	{
		return table;
	}

	//	adds a trace for each row whose column value lies in [min, max]
	public void populateEnsemble(Ensemble ensemble, String column, int min, int max) throws Exception
	{
		if (table != null) table.populateEnsemble(ensemble, column, min, max);
	}

	//	an empty table with the trace table's name and columns
	public Table_Abstract getTable() throws Exception
	{
		Table_Memory t = new Table_Memory();
		if (table == null) return t;
		t.setName(table.name);
		table.populateTable(t, 0, 0);
		return t;
	}

	//	writes the column, a line per row (row number and value), to column.txt in the table's directory;
	//	without all, rows that hold the missing value -9999 are left out
	public void exportColumn(String column, boolean all) throws Exception
	{
		// A missing table is treated like a missing column, so both cases throw the same exception
		// before any file is written.
		int c = (table == null) ? -1 : table.column_indexOfColumn(column);
		if (c < 0) throw new Exception("No column " + column);
		Table_Memory t = new Table_Memory();
		t.setName(column);
		int rowColumn = t.column_append(TraceTable_Huge.ROW_NAME, DataType.Long);
		int valueColumn = t.column_append(column, DataType.Double);
		// Rows are walked by a long index. Only the memory table's own row number r is an int.
		for (long row = 0; row < table.rowCount(); row++)
		{
			double value = table.getDouble(row, c);
			// The comparison is exact equality, so only the value -9999.0 is skipped and a value
			// like -9999.5 is kept. For example, with all false and rows 0..2 holding 3.0, -9999.0
			// and 5.0, lines are written for rows 0 and 2 only.
			if (!all && (value == -9999.0)) continue;
			int r = t.row_increment();
			t.putLong(r, rowColumn, row);
			t.putDouble(r, valueColumn, value);
		}
		// The file is named after the column inside the table's directory, so exporting the same
		// column twice targets the same path.
		t.exportColumn(new File(directory, column + ".txt").getPath());
	}
}
