/*
 * Writes a few rows with columns X, F and offset into a trace table on disk, reopens it, and runs
 * two operations on it. TraceTableProcessor derives a Y column from X, and the test checks the
 * window, snap, offset, floor and range filter row by row. TraceTableSampler writes first-arrival
 * times computed from each row's offset, first at a constant velocity and then with a velocity
 * gradient.
 */
package com.BrasaLin.Data.TraceTable;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTableProcessorTest
{
	@TempDir
	Path dir;

	//	rows: X = pick, F = filter value, Offset
	ITraceTable table(float[] x, double[] f) throws Exception
	{
		Ensemble e = new Ensemble();
		int a = e.dictionary().addEntry("G", "X", DataType.Float);
		int b = e.dictionary().addEntry("G", "F", DataType.Double);
		int o = e.dictionary().addEntry("G", Tools_Ensemble.OFFSET, DataType.Double);
		for (int i = 0; i < x.length; i++)
		{
			EnsembleTrace t = e.addTrace();
			t.header().putFloat(a, x[i]);
			t.header().putDouble(b, f[i]);
			// The offset is 1000·i, so rows lie at 0, 1000 and 2000 m; the sampler test reads row
			// 2 at 2000 m.
			t.header().putDouble(o, 1000.0 * i);
		}
		TraceTable_Huge writer = new TraceTable_Huge(dir.toString(), "T", e, 0);
		writer.appendEnsemble(e);
		// Appending must be finished before the wrapper opens the same directory again, so the
		// table is read back the way stored data is read.
		writer.finishedAppending(null);
		return new TraceTable_Huge_Wrapper(dir.toString()).traceTable();
	}

	@Test
	void derivesFilteredRowsWithWindowSnapOffsetAndFloor() throws Exception
	{
		ITraceTable t = table(new float[] { 12.4f, -1f, 57f, 33f, 3f, 20f }, new double[] { 1, 1, 1, 5, 1, 1 });
		// Worked rows with window 0..50, step 5 and offset 2. Row 0's 12.4 snaps to 10 and becomes
		// 12. Row 5's 20 becomes 22. Row 2's 57 lies past 50, so it gets the -1 missing value. Row
		// 4's 3 ends below the floor of 10 and is raised to it.
		TraceTableProcessor p = new TraceTableProcessor(t, "X", "Y", false, 0, true, -1f, 10f);
		p.extractValues = true;
		p.extractStart = 0;
		p.extractEnd = 50;
		p.extractStep = 5;
		p.offset = 2f;
		// Only rows with F between 0 and 2 are processed. Row 3 has F = 5, so its Y stays at the 0
		// a new column holds.
		p.addRangeFilter("", "F", 0, 2);
		p.process(t, null);
		int y = t.column_indexOfColumn("Y");
		assertEquals(12f, t.getFloat(0, y));	//	snapped to 10, +2
		assertEquals(-1f, t.getFloat(1, y));	//	missing stays missing
		assertEquals(-1f, t.getFloat(2, y));	//	outside the window
		assertEquals(0f, t.getFloat(3, y));		//	filtered out: untouched
		assertEquals(10f, t.getFloat(4, y));	//	5 + 2 raised to the floor
		assertEquals(22f, t.getFloat(5, y));
		// Any exception passes this assert, so it does not pin down which of the changed arguments
		// makes the run fail.
		assertThrows(Exception.class, () -> new TraceTableProcessor(t, "X", "Z", false, 0, false, -1f, 0f).process(t, null));
	}

	@Test
	void samplerWritesLinearGradientFirstArrivalTimes() throws Exception
	{
		// X and F are all zero, so only the offsets 0, 1000 and 2000 affect the sampler.
		ITraceTable t = table(new float[3], new double[3]);
		TraceTableSampler s = new TraceTableSampler();
		s.velocity = 2000;
		s.apply(t, null);
		int c = t.column_indexOfColumn(TraceTableSampler.COLUMN);
		// With no slope, time = offset / velocity: 2000 m / 2000 m/s = 1 s, stored as 1000 ms.
		assertEquals(1000f, t.getFloat(2, c), 1e-3f);	//	no gradient: 2000 m / 2000 m/s
		s.slope = 1.0;
		s.apply(t, null);
		// With k = 1 and v0 = 2000: k·x / 2v0 = 0.5, and asinh(0.5) ≈ 0.4812. Then 2 · 0.4812 s ≈
		// 962.4 ms.
		double expected = 1000.0 * 2.0 * Math.log(0.5 + Math.sqrt(1.25));	//	2/k asinh(k x / 2 v0), x = 2000
		assertEquals(expected, t.getFloat(2, c), 1e-2);
		// Velocity grows along the path, so the arrival comes earlier than the 1000 ms of the
		// constant-velocity case.
		assertTrue(t.getFloat(2, c) < 1000f);
	}
}
