/*
 * A TraceTableBase pass that adds the LinearModelTime column in prepare() when it is missing and
 * fills it per trace from the absolute offset.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Tools_Ensemble;

//	Writes into each trace the first-arrival time (ms) of a velocity rising linearly from velocity by
//	slope per unit of depth, at the trace's offset: t = 2/slope * asinh(slope * offset / (2 * velocity)).
public class TraceTableSampler extends TraceTableBase
{
	public static final String COLUMN = "LinearModelTime";

	public double slope, velocity = 3000.0;

	protected int offsetColumn, timeColumn;

	@Override
	public void prepare() throws Exception
	{
		offsetColumn = table.column_indexes(Tools_Ensemble.OFFSET)[0];
		timeColumn = table.column_exists(COLUMN) ? table.column_indexOfColumn(COLUMN) : table.column_append(COLUMN, DataType.Float);
	}

	@Override
	public void processTraces() throws Exception
	{
		offset = Math.abs(table.getDouble(row, offsetColumn));
		// E.g. slope 0.5, velocity 3000 and offset 1200 give asinh(0.1) = 0.0998, times 4 = 0.399
		// s. With a slope of 0 or below, the straight-ray time of 0.4 s is used, which also avoids
		// dividing by zero.
		double seconds = slope > 0 ? 2.0 / slope * asinh(slope * offset / (2.0 * velocity)) : offset / velocity;
		table.putFloat(row, timeColumn, (float)(1000.0 * seconds));
	}

	protected static double asinh(double x)
	{
		return Math.log(x + Math.sqrt(x * x + 1.0));
	}
}
