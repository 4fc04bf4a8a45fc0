/*
 * Marks which first-break picks follow the refraction model. Every row is visited and has its
 * result column overwritten. The current section is saved once at the end so that the writes
 * persist.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;

//	Writes into the column each trace's first-break pick (DelayTimeCalculator.PICK, ms) that lies within
//	the tolerance of the moveout trend's time at the trace's offset; other traces get -9999.
public class RefractionTraceScanner
{
	protected String column;
	protected float tolerance;
	protected RefractionModel model;

	public RefractionTraceScanner(String column, float tolerance, RefractionModel model)
	{
		this.column = column;
		this.tolerance = tolerance;
		this.model = model;
	}

	public void scan(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		int[] c = table.column_indexes(column, DelayTimeCalculator.PICK, Tools_Ensemble.OFFSET);
		int out = c[0], pick = c[1], offset = c[2];
		long count = table.rowCount();
		for (long row = 0; row < count; row++)
		{
			double t = table.getDouble(row, pick);
			// The pick is compared with model.timeAt directly, so tolerance is in the pick's ms;
			// e.g. a 250 ms pick, a model time of 240 and a tolerance of 15 give a difference of
			// 10, so the pick is kept.
			boolean fits = (t > 0) && (Math.abs(t - model.timeAt(table.getDouble(row, offset))) <= tolerance);
			table.putFloat(row, out, fits ? (float)t : -9999.0f);
			if ((monitor != null) && (row % 10000 == 0)) monitor.setPercentDone(100.0 * row / count);
		}
		table.saveCurrentSection();
		if (monitor != null) monitor.setPercentDone(100.0);
	}
}
