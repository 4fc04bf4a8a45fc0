/*
 * A template for per-trace passes over a trace table. apply() binds the table and the project's
 * shot and receiver tables, resolves the geometry columns once and calls prepare(). It then loops
 * over the rows, filling the shared geometry fields before each processTraces() call. Subclasses
 * read geometry from these protected fields and write their own columns, and apply() saves the
 * current section after the loop so those writes persist. Progress goes to the optional monitor
 * every 10000 rows and ends at 100.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.BrasaLin.Refraction.RefractionContext;

//	Runs processTraces() once for each row of the trace table. The shot and receiver tables are
//	the project's. Before each call the row's geometry is read from the trace table's columns that
//	exist: its source file (SourceRegistry index) and trace in that file, the shot and receiver
//	rows (by their ids), the source and receiver X, the offset and its absolute value (distance).
public abstract class TraceTableBase
{
	//	the trace table columns of a trace's source file index and of its trace index in that file
	public static final String FILE_INDEX = "FILE_INDEX", TRACE_INDEX = "FILE_TRACE_INDEX";

	protected ITraceTable		table;
	protected Table_Abstract	shotTable, receiverTable;
	protected long				row;
	/**
	 * shotRow and receiverRow are -1 when the id column is missing or the id is not in the
	 * project's map. sourceIndex is -1 without a FILE_INDEX column, and currentTrace is 0 without
	 * a trace column.
	 */
	protected int				shotRow, receiverRow, sourceIndex = -1, currentTrace;
	protected double			sourceX, receiverX, offset, distance;

	public abstract void prepare() throws Exception;

	public abstract void processTraces() throws Exception;

	public void apply(ITraceTable traceTable, ITraceTableScannerMonitor monitor) throws Exception
	{
		table = traceTable;
		RefractionContext context = RefractionContext.getInstance();
		shotTable = context.shotTable();
		receiverTable = context.receiverTable();
		int file = table.column_indexOfColumn(FILE_INDEX), trace = table.column_indexOfColumn(TRACE_INDEX);
		int shot = table.column_indexOfColumn(Tools_Ensemble.SHOT_ID), receiver = table.column_indexOfColumn(Tools_Ensemble.RECEIVER_ID);
		// A map is fetched only when its id column exists, so the null check in the loop also
		// keeps getInt from reading a column index of -1.
		HashMap_Integer shots = (shot < 0) ? null : context.shotIndexMap(), receivers = (receiver < 0) ? null : context.receiverIndexMap();
		int sx = table.column_indexOfColumn(Tools_Ensemble.SOURCE_X), rx = table.column_indexOfColumn(Tools_Ensemble.RECEIVER_X);
		int o = table.column_indexOfColumn(Tools_Ensemble.OFFSET);
		// prepare runs after the tables are bound and before the first row, so subclasses can look
		// up or add columns there.
		prepare();
		long count = table.rowCount();
		for (row = 0; row < count; row++)
		{
			sourceIndex = (file < 0) ? -1 : table.getInt(row, file);
			currentTrace = (trace < 0) ? 0 : table.getInt(row, trace);
			shotRow = (shots == null || !shots.containsKey(table.getInt(row, shot))) ? -1 : shots.get(table.getInt(row, shot));
			receiverRow = (receivers == null || !receivers.containsKey(table.getInt(row, receiver))) ? -1 : receivers.get(table.getInt(row, receiver));
			sourceX = (sx < 0) ? 0.0 : table.getDouble(row, sx);
			receiverX = (rx < 0) ? 0.0 : table.getDouble(row, rx);
			offset = (o < 0) ? 0.0 : table.getDouble(row, o);
			distance = Math.abs(offset);
			processTraces();
			if ((monitor != null) && (row % 10000 == 0)) monitor.setPercentDone(100.0 * row / count);
		}
		table.saveCurrentSection();
		if (monitor != null) monitor.setPercentDone(100.0);
	}
}
