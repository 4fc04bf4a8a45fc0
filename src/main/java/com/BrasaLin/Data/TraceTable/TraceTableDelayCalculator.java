/*
 * Builds a delay-time grid in scan() and writes it back per trace in apply(). scan must run first,
 * because it creates the grid and sets the table that apply uses. Both methods read the pick and
 * coordinate columns through columns() and compute the midpoint the same way. Each trace therefore
 * receives the grid's value at the point where its pick was added.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;

//	A delay-time grid over the project's bin grid from the picks (ms) of the index column: each
//	refracted pick (|offset| >= minOffset and earlier than the direct wave at velocity1) gives at its
//	midpoint the time t - |offset| / velocity. apply() writes the grid's value at each trace's
//	midpoint into the output column (Float, added when missing).
public class TraceTableDelayCalculator
{
	protected ITraceTable table;
	protected String indexColumn, outputColumn;
	protected double minOffset, velocity1, velocity;
	protected FloatGrid grid;

	public TraceTableDelayCalculator(ITraceTable table, String indexColumn, String outputColumn, double minOffset, double velocity1, double velocity)
	{
		this.table = table;
		this.indexColumn = indexColumn;
		this.outputColumn = outputColumn;
		this.minOffset = minOffset;
		this.velocity1 = velocity1;
		this.velocity = velocity;
	}

	//	the trace table columns of the pick and of the source and receiver coordinates
	protected int[] columns(ITraceTable traceTable) throws Exception
	{
		return traceTable.column_indexes(indexColumn, Tools_Ensemble.SOURCE_X, Tools_Ensemble.SOURCE_Y, Tools_Ensemble.RECEIVER_X, Tools_Ensemble.RECEIVER_Y);
	}

	//	adds the picks to a new grid; with fill the empty bins are filled from their neighbours
	public void scan(ITraceTable traceTable, ITraceTableScannerMonitor monitor, boolean fill) throws Exception
	{
		table = traceTable;
		int[] c = columns(table);
		grid = RefractionContext.getInstance().createGrid();
		long count = table.rowCount();
		for (long row = 0; row < count; row++)
		{
			double t = table.getDouble(row, c[0]), sx = table.getDouble(row, c[1]), sy = table.getDouble(row, c[2]);
			double rx = table.getDouble(row, c[3]), ry = table.getDouble(row, c[4]);
			// The offset is taken from the coordinates rather than from an offset column, so it is
			// never negative.
			double x = Math.hypot(rx - sx, ry - sy);
			// Keeps refracted picks only: the pick must precede the direct arrival 1000 * x /
			// velocity1 ms, and the delay is the pick minus the refractor time at velocity. E.g. x
			// 1000 and velocity1 1500 give 666.7 ms, so a 500 ms pick is kept. With velocity 3000
			// it gives a delay of 500 - 333.3 = 166.7 ms, added with weight 1.
			if ((t > 0) && (x >= minOffset) && (t < 1000.0 * x / velocity1))
				grid.addSample((sx + rx) / 2, (sy + ry) / 2, (float)(t - 1000.0 * x / velocity), 1.0f);
			if ((monitor != null) && (row % 10000 == 0)) monitor.setPercentDone(100.0 * row / count);
		}
		if (fill) grid.finish();
		else grid.normalize(1, false);
		if (monitor != null) monitor.setPercentDone(100.0);
	}

	public FloatGrid getDelayGrid()
	{
		return grid;
	}

	public void apply() throws Exception
	{
		int[] c = columns(table);
		int out = table.column_exists(outputColumn) ? table.column_indexOfColumn(outputColumn) : table.column_append(outputColumn, DataType.Float);
		// Every row is written, including traces that scan skipped.
		for (long row = 0; row < table.rowCount(); row++)
		{
			double x = (table.getDouble(row, c[1]) + table.getDouble(row, c[3])) / 2, y = (table.getDouble(row, c[2]) + table.getDouble(row, c[4])) / 2;
			table.putFloat(row, out, (float)grid.valueAt(x, y));
		}
		table.saveCurrentSection();
	}
}
