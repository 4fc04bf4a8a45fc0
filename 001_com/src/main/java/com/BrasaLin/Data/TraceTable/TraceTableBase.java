package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Refraction.RefractionContext;

//	Runs processTraces() once for each row of the trace table. The shot and receiver tables are
//	the project's. The geometry of a row (its file and trace, shot and receiver rows, positions,
//	offset and distance) is left to the subclass: the names of the trace table columns that hold
//	it are hidden strings.
public abstract class TraceTableBase
{
	protected ITraceTable		table;
	protected Table_Abstract	shotTable, receiverTable;
	protected long				row;
	protected int				shotRow, receiverRow, sourceIndex = -1, currentTrace;
	protected double			sourceX, receiverX, offset, distance;

	public abstract void prepare() throws Exception;

	public abstract void processTraces() throws Exception;

	public void apply(ITraceTable traceTable, ITraceTableScannerMonitor monitor) throws Exception
	{
		table = traceTable;
		shotTable = RefractionContext.getInstance().shotTable();
		receiverTable = RefractionContext.getInstance().receiverTable();
		prepare();
		long count = table.rowCount();
		for (row = 0; row < count; row++)
		{
			processTraces();
			if ((monitor != null) && (row % 10000 == 0)) monitor.setPercentDone(100.0 * row / count);
		}
		table.saveCurrentSection();
		if (monitor != null) monitor.setPercentDone(100.0);
	}
}
