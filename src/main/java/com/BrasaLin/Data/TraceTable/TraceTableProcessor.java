/*
 * Configure the public fields and addRangeFilter first, then call process(). process() resolves
 * the x, y and filter columns in the table passed to it and visits every row. It saves the current
 * section once at the end so that the writes persist.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

import java.util.ArrayList;

//	Derives column y from column x for each trace whose filter columns lie in their ranges:
//	y = max(x + offset, smallValue); with extractValues only x in [extractStart, extractEnd] is kept,
//	snapped to extractStep, the others get the missing value, as does a missing x.
//	Other traces keep their y. The y column is added (Float) when missing and expand is set.
public class TraceTableProcessor
{
	protected static class RangeFilter
	{
		String source, column;
		double low, high;
		int index;
	}

	public boolean extractValues;
	public float offset;
	public double extractStart, extractEnd, extractStep = 1.0;

	protected String xName, yName;
	protected boolean expand;
	protected float missing, smallValue;
	protected ArrayList<RangeFilter> filters = new ArrayList<>();

	//	limit and size (the picker's trace limit) are not used by the derivation
	public TraceTableProcessor(ITraceTable table, String xName, String yName, boolean limit, int size, boolean expand, float missing, float smallValue)
	{
		this.xName = xName;
		this.yName = yName;
		this.expand = expand;
		this.missing = missing;
		this.smallValue = smallValue;
	}

	//	source names the table of the column; the column is read from the trace table
	public void addRangeFilter(String source, String column, double low, double high)
	{
		RangeFilter f = new RangeFilter();
		f.source = source;
		f.column = column;
		f.low = low;
		f.high = high;
		filters.add(f);
	}

	public void process(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		int x = table.column_indexes(xName)[0];
		int y = table.column_indexOfColumn(yName);
		// The y column is added only when it is missing and expand is set; otherwise a missing y
		// stops the run before any row is written.
		if (y < 0 && expand) y = table.column_append(yName, DataType.Float);
		if (y < 0) throw new Exception("No column " + yName);
		for (RangeFilter f : filters)
			f.index = table.column_indexes(f.column)[0];
		long count = table.rowCount();
		for (long row = 0; row < count; row++)
		{
			boolean inside = true;
			for (RangeFilter f : filters)
			{
				double v = table.getDouble(row, f.index);
				// Each filter is inclusive and all must hold. A failing row is skipped entirely:
				// it keeps its y and also skips the progress update.
				if (v < f.low || v > f.high) inside = false;
			}
			if (!inside) continue;
			float value = table.getFloat(row, x);
			if (value != missing)
			{
				if (extractValues && (value < extractStart || value > extractEnd)) value = missing;
				else
				{
					// Snaps, then shifts and floors: extractStart 100, step 8 and x 113 give
					// round(1.625) = 2, so 116. An offset of -20 gives 96, which is raised to a
					// smallValue of 100.
					if (extractValues) value = (float)(extractStart + Math.round((value - extractStart) / extractStep) * extractStep);
					value = Math.max(value + offset, smallValue);
				}
			}
			table.putFloat(row, y, value);
			if (monitor != null && row % 10000 == 0) monitor.setPercentDone(100.0 * row / count);
		}
		table.saveCurrentSection();
		if (monitor != null) monitor.setPercentDone(100.0);
	}
}
