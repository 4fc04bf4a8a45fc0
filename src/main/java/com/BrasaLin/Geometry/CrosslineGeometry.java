/*
 * Builds on TableMerger with a crossline table and a detail table, and adds a linear search over a
 * caller-given list of detail rows for the first row whose key column equals a crossline.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/** The crossline file merged with the detail file; finds the detail row of a crossline within a group. */
public class CrosslineGeometry extends TableMerger
{
	public CrosslineGeometry(Table_Abstract crosslines, Table_Abstract detail, HashMap_Integers<String> problemNames)
	{
		super(crosslines, detail, problemNames);
	}

	/** Row, among the given detail rows, whose parent key is the crossline; -1 when none. */
	public int findRow(ArrayList<Integer> rows, int crossline)
	{
		try
		{
			// The first match in list order is returned; an empty list or a read error both give
			// -1, and the error is logged.
			for (int row : rows)
				if (detail.getInt(row, detailKeyIndex) == crossline) return row;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return -1;
	}
}
