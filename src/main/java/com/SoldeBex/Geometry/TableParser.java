/*
 * The first handleEnsemble call that finds the ID column fixes idName and indexes the table's
 * existing rows by ID. After that, each trace adds one row for a new ID or is checked against the
 * stored values of a known ID. Every trace is counted per ID in traceCounts, which
 * createSimpleTable turns into an ID/count table in ascending ID order. totalConflicts counts the
 * conflicts and saveConflicts writes them out.
 */
package com.SoldeBex.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// Builds a table of the entries (shots, receivers, lines ...) that the traces of ensembles refer to.
// The table's name is the header group of the entries: each header entry of that group is a column,
// the first one is the entry's ID, and each ID has one row. A trace that repeats an ID with other
// values makes a conflict.
public class TableParser
{
	protected static final String MARKER = TableParser.class.getName();

	public boolean marineMode = false;		//	marine records (the caller decimates them on lineSpacing)
	public double lineSpacing = 1.0;
	public boolean factorEntries = false;	//	header entries of the group the table lacks become columns

	protected Table_Abstract table;
	protected TableParserConflict conflicts = new TableParserConflict();
	protected HashMap<Long, Integer> rows = new HashMap<Long, Integer>();
	protected TreeMap<Long, Integer> traceCounts = new TreeMap<Long, Integer>();
	protected String idName;
	protected long traces = 0;

	public TableParser(Table_Abstract table) throws Exception
	{
		this(table, true);
	}

	// clear: start from an empty table, else the table's rows are kept and their IDs known
	public TableParser(Table_Abstract table, boolean clear) throws Exception
	{
		this.table = table;
		if (clear) table.row_clear(true);
	}

	public static String flowMarker() { return MARKER; }

	public void handleEnsemble(Ensemble ens) throws Exception
	{
		String group = table.name();
		EnsembleHeaderDictionary dictionary = ens.dictionary();
		ArrayList<EnsembleHeaderDictionary.Entry> entries = new ArrayList<EnsembleHeaderDictionary.Entry>();
		// Group names match without regard to case, and text entries are skipped because every
		// value is read with getDouble.
		for (int i = 0; i < dictionary.size(); i++)
			if (dictionary.getEntry(i).group.equalsIgnoreCase(group) && dictionary.getEntry(i).type != DataType.Text)
				entries.add(dictionary.getEntry(i));
		if (entries.isEmpty()) return;

		// New columns are made only for a table with no columns yet, or when factorEntries is set;
		// otherwise entries the table lacks keep index -1 and are ignored.
		boolean addColumns = factorEntries || table.column_count() == 0;
		int[] columns = new int[entries.size()];
		for (int k = 0; k < columns.length; k++) {
			columns[k] = table.column_indexOfColumn(entries.get(k).name);
			if (columns[k] < 0 && addColumns) columns[k] = table.column_append(entries.get(k).name, entries.get(k).type);
		}
		// Without an ID column no row can be found, so the ensemble is skipped.
		if (columns[0] < 0) return;
		if (idName == null) {
			idName = entries.get(0).name;
			// IDs of rows kept by a non-clearing constructor become known here, so their traces
			// are compared instead of adding rows; when the table holds an ID twice, the later row
			// wins.
			for (int r = 0; r < table.row_count(); r++) rows.put(table.getLong(r, columns[0]), r);
		}

		for (int t = 0; t < ens.traceCount(); t++) {
			com.SoldeBex.Data.Column_Abstract header = ens.trace(t).header();
			// traces counts every trace this parser has seen, so a conflict records how many
			// traces had been read when it was found.
			traces++;
			// IDs are rounded header values, so 12.4 and 12.0 both map to ID 12.
			long id = Math.round(header.getDouble(entries.get(0).index));
			traceCounts.merge(id, 1, Integer::sum);
			Integer row = rows.get(id);
			if (row == null) {
				row = table.row_increment();
				rows.put(id, row);
				for (int k = 0; k < columns.length; k++)
					if (columns[k] >= 0) table.putDouble(row, columns[k], header.getDouble(entries.get(k).index));
				continue;
			}
			for (int k = 1; k < columns.length; k++) {
				if (columns[k] < 0) continue;
				double value = header.getDouble(entries.get(k).index), known = table.getDouble(row, columns[k]);
				// Relative tolerance of 1e-6 with an absolute floor: a stored 1000 allows a
				// difference of up to 0.001, and a stored 0.5 up to 1e-6.
				if (Math.abs(value - known) > 1e-6 * Math.max(1.0, Math.abs(known)))
					conflicts.addConflict(entries.get(k).name, value, id, row, traces);
			}
		}
	}

	public int totalConflicts()
	{
		int total = 0;
		for (TableParserConflict.ConflictColumn column : conflicts.columns) total += column.entries.size();
		return total;
	}

	// One line a conflict: column, entry ID, table row, trace count when found.
	public void saveConflicts(String path) throws Exception
	{
		try (PrintWriter out = new PrintWriter(path)) {
			for (TableParserConflict.ConflictColumn column : conflicts.columns)
				for (TableParserConflict.ConflictEntry entry : column.entries)
					out.println(column.name + "\t" + (long) entry.position + "\t" + entry.index + "\t" + entry.time);
		}
	}

	// Each ID found, with the number of its traces.
	public Table_Abstract createSimpleTable() throws Exception
	{
		Table_Memory simple = new Table_Memory();
		simple.setName(table.name());
		// Falls back to the name ID when no ensemble ever supplied an ID column.
		int id = simple.column_append(idName == null ? "ID" : idName, DataType.Long);
		int count = simple.column_append("Traces", DataType.Int);
		for (Map.Entry<Long, Integer> e : traceCounts.entrySet()) {
			int row = simple.row_increment();
			simple.putLong(row, id, e.getKey());
			simple.putInt(row, count, e.getValue());
		}
		return simple;
	}
}
