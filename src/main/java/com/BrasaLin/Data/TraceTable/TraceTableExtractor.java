/*
 * Filters one pick column in place as a TraceTableBase pass. Before any row is touched, prepare()
 * checks the pick column and resolves every condition to a column. processTraces() then decides
 * keep or drop for each row, using the inherited shotRow and receiverRow. Missing picks are left
 * as they are, and dropped picks are overwritten with missingValue.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

import java.util.ArrayList;

//	Keeps the picks of column columnIndex that satisfy the conditions and sets the others to
//	missingValue. A condition holds when its column, looked up by name in the trace table, else in
//	the shot or the receiver table (at the trace's shot or receiver row), lies in [min, max].
//	In simple mode a pick must lie in [lowerLimit, upperLimit]; otherwise, with optionEnabled, in
//	[primarySetting, secondarySetting], snapped to steps of tertiarySetting from primarySetting.
public class TraceTableExtractor extends TraceTableBase
{
	protected static class Condition
	{
		String column;
		double min, max;
		int index;
		Table_Abstract source;
	}

	public float missingValue = -9999.0f;
	public int columnIndex = -1;
	public boolean simpleMode, optionEnabled;
	public double lowerLimit, upperLimit, primarySetting, secondarySetting, tertiarySetting = 1.0;

	protected ArrayList<Condition> conditions = new ArrayList<Condition>();

	//	operation is the dialog's choice of table; the column is found by its name
	public void addCondition(String operation, String column, double min, double max)
	{
		Condition c = new Condition();
		c.column = column;
		c.min = min;
		c.max = max;
		conditions.add(c);
	}

	public void extract(ITraceTable traceTable, ITraceTableScannerMonitor monitor) throws Exception
	{
		apply(traceTable, monitor);
	}

	@Override
	public void prepare() throws Exception
	{
		if ((columnIndex < 0) || (columnIndex >= table.column_count())) throw new Exception("No pick column");
		for (Condition c : conditions)
		{
			c.source = null;
			c.index = table.column_indexOfColumn(c.column);
			// A column in the trace table wins. Only otherwise are the shot table and then the
			// receiver table searched, and the first table that has the column is kept.
			if (c.index >= 0) continue;
			for (Table_Abstract t : new Table_Abstract[] { shotTable, receiverTable })
				if ((c.source == null) && (t != null) && t.column_exists(c.column))
				{
					c.source = t;
					c.index = t.column_indexOfColumn(c.column);
				}
			if (c.source == null) throw new Exception("No column " + c.column);
		}
	}

	@Override
	public void processTraces() throws Exception
	{
		float value = table.getFloat(row, columnIndex);
		// Returning here leaves a missing pick untouched and skips all the conditions.
		if (value == missingValue) return;
		boolean keep = true;
		for (Condition c : conditions)
		{
			int sourceRow = (c.source == shotTable) ? shotRow : receiverRow;
			// A trace with no row in the shot or receiver table drops the pick, since its
			// condition cannot be checked.
			if ((c.source != null) && (sourceRow < 0)) { keep = false; break; }
			double v = (c.source == null) ? table.getDouble(row, c.index) : c.source.getDouble(sourceRow, c.index);
			if ((v < c.min) || (v > c.max)) keep = false;
		}
		if (simpleMode && ((value < lowerLimit) || (value > upperLimit))) keep = false;
		if (keep && !simpleMode && optionEnabled)
		{
			// Snaps to the nearest step from primarySetting; e.g. primary 100, step 4 and pick 107
			// give round(1.75) = 2, so the pick becomes 108.
			if ((value < primarySetting) || (value > secondarySetting)) keep = false;
			else value = (float)(primarySetting + Math.round((value - primarySetting) / tertiarySetting) * tertiarySetting);
		}
		table.putFloat(row, columnIndex, keep ? value : missingValue);
	}
}
