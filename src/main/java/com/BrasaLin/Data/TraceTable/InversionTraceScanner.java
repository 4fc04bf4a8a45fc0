/*
 * Walks every row of the trace table once and passes each picked trace's source and receiver
 * coordinates and travel time to the inversion. Progress goes to the optional monitor every 10000
 * rows.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Windows.Java2D.Paintables.InversionPaintable;

//	Adds to the inversion each trace that has a first-break pick (DelayTimeCalculator.PICK, ms), with its
//	source and receiver positions and its time in seconds.
public class InversionTraceScanner
{
	protected InversionPaintable inversion;

	public InversionTraceScanner(InversionPaintable inversion)
	{
		this.inversion = inversion;
	}

	public void scan(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		int[] c = table.column_indexes(DelayTimeCalculator.PICK, Tools_Ensemble.SOURCE_X, Tools_Ensemble.SOURCE_Y, Tools_Ensemble.RECEIVER_X, Tools_Ensemble.RECEIVER_Y);
		long count = table.rowCount();
		for (long row = 0; row < count; row++)
		{
			double t = table.getDouble(row, c[0]);
			// A pick of zero or below, such as the -9999 missing value, is skipped; e.g. a 250 ms
			// pick is added as 0.25 s.
			if (t > 0) inversion.addTrace(table.getDouble(row, c[1]), table.getDouble(row, c[2]), table.getDouble(row, c[3]), table.getDouble(row, c[4]), t / 1000.0);
			if ((monitor != null) && (row % 10000 == 0)) monitor.setPercentDone(100.0 * row / count);
		}
		// With an empty table the loop never runs, so progress goes straight to 100.
		if (monitor != null) monitor.setPercentDone(100.0);
	}
}
