/*
 * Resolves every key and value column first, so a missing one fails before any row is written. The
 * target rows are then hashed by key bin, and each source row is looked up in its own bin and the
 * two neighbouring bins. ImportResult counts every source row as either skipped or matched.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

import java.util.HashMap;

/** Copies echo values from a coordinates table into a project table, row to row by their key column. */
public class EchoImporter
{
	/**
	 * Writes each value column of the source rows into the target's column of that name, prefixed with title when
	 * one is given (appended when missing), on the target row whose key matches. A source row without a match is
	 * skipped; a matched row is imported when all its values are numbers.
	 */
	public static ImportResult importTable(Table_Abstract target, Table_Abstract source, EchoSettings settings, String description, String line, String title) throws Exception
	{
		int targetKey = target.column_indexOfColumn(settings.keyColumn), sourceKey = source.column_indexOfColumn(settings.keyColumn);
		if (targetKey < 0 || sourceKey < 0)
			throw new Exception("Both tables need the key column " + settings.keyColumn);
		int n = settings.valueColumns.size();
		int[] from = new int[n], to = new int[n];
		for (int c = 0; c < n; c++)
		{
			String name = settings.valueColumns.get(c);
			from[c] = source.column_indexOfColumn(name);
			if (from[c] < 0) throw new Exception("The source has no column " + name);
			if (title != null && !title.isEmpty()) name = title + " " + name;
			to[c] = target.column_exists(name) ? target.column_indexOfColumn(name) : target.column_append(name, DataType.Double);
		}
		HashMap<Long, Integer> rows = new HashMap<Long, Integer>();
		// Target rows that share a bin overwrite each other here, so only the last such row can be
		// matched.
		for (int r = 0; r < target.row_count(); r++)
			rows.put(bin(target.getDouble(r, targetKey), settings.tolerance), r);
		ImportResult result = new ImportResult();
		for (int r = 0; r < source.row_count(); r++)
		{
			result.readCount++;
			Integer row = match(rows, target, targetKey, source.getDouble(r, sourceKey), settings.tolerance);
			if (row == null) { result.skippedCount++; continue; }
			result.matchedCount++;
			boolean all = true;
			for (int c = 0; c < n; c++)
			{
				double v = source.getDouble(r, from[c]);
				// A NaN value is not written and the row no longer counts as imported, though its
				// other values are still written.
				if (Double.isNaN(v)) { all = false; continue; }
				target.putDouble(row, to[c], v);
			}
			if (all) result.importedCount++;
		}
		return result;
	}

	protected static long bin(double key, double tolerance)
	{
		// Bins are 2 * tolerance wide, and the floor avoids dividing by zero; e.g. tolerance 0.5
		// and key 101.3 give bin 101.
		return Math.round(key / Math.max(tolerance, 1e-9) / 2);
	}

	private static Integer match(HashMap<Long, Integer> rows, Table_Abstract target, int targetKey, double key, double tolerance) throws Exception
	{
		long b = bin(key, tolerance);
		Integer row = rows.get(b);
		// A hit in the key's own bin is taken without checking the distance.
		if (row != null) return row;
		for (long d = -1; d <= 1; d += 2)
		{
			row = rows.get(b + d);
			// Neighbouring bins are checked against the tolerance; e.g. a source key of 101.4 (bin
			// 101) matches a target at 101.8 (bin 102), which is 0.4 away.
			if (row != null && Math.abs(target.getDouble(row, targetKey) - key) <= tolerance) return row;
		}
		return null;
	}
}
