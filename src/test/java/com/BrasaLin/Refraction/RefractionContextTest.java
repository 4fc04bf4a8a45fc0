/*
 * Exercises the context from RefractionContext.getInstance. It opens a folder as a project, fills
 * the shot and receiver tables, parameters and 3D grid, then closes and reopens to find them
 * again. Other tests fit a grid around points on a line turned 30 degrees, read traces by shot,
 * bin and row range from a trace table, and write source and receiver positions and offsets into
 * that table. Each test opens the context on its own temporary folder and closes it at the end, so
 * the next test starts with it closed.
 */
package com.BrasaLin.Refraction;

import com.BrasaLin.Math.FloatGrid;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

public class RefractionContextTest
{
	@TempDir
	File dir;

	/**
	 * Appends the four columns at indices 0 to 3 so that the puts can write by index, which needs
	 * a table with no columns yet; point i gets id 100 + i.
	 */
	private static void addPoints(Table_Abstract table, double[][] points) throws Exception
	{
		table.column_append("id", DataType.Int);
		table.column_append("x", DataType.Double);
		table.column_append("y", DataType.Double);
		table.column_append("correction", DataType.Double);
		for (int i = 0; i < points.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, 0, 100 + i);
			table.putDouble(row, 1, points[i][0]);
			table.putDouble(row, 2, points[i][1]);
			table.putDouble(row, 3, points[i][2]);
		}
	}

	@Test
	void createdProjectComesBackWithTablesParametersAndGrid() throws Exception
	{
		// The folder line1 doesn't exist yet, and opening it gives a ready project named after the
		// folder's last path element.
		RefractionContext context = RefractionContext.getInstance();
		String path = new File(dir, "line1").getAbsolutePath();
		context.openProject(path);
		assertTrue(context.isReady());
		assertEquals("line1", context.getProjectName());
		addPoints(context.shotTable(), new double[][] { { 0, 0, 5 }, { 100, 100, 7 } });
		addPoints(context.receiverTable(), new double[][] { { 50, 50, 6 } });
		context.getParameters().double_put("velocity", 1800.0);
		Grid3D_Conversion grid = new Grid3D_Conversion(10, 20, 0, 0, 1, 1, 50, 50, 0.3);
		grid.setBinCounts(4, 3);
		// RefractionHelper.apply passes the grid to the open project; the bin counts 4 by 3 and
		// the angle 0.3 are checked only after reopening.
		RefractionHelper.apply(grid);
		// Closing drops the tables, so everything asserted below must come back from the project
		// folder.
		context.close();
		assertFalse(context.isReady());
		assertNull(context.shotTable());

		context.openProject(path);
		assertEquals(2, context.shotTable().row_count());
		assertEquals(1, context.receiverTable().row_count());
		// Row 1, column 1 is the x of the second shot, written as 100.
		assertEquals(100.0, context.shotTable().getDouble(1, 1), 0);
		// The map goes from shot id to row: id 101 is the second point, in row 1.
		assertEquals(1, context.shotIndexMap().get(101));
		assertEquals(1800.0, context.getParameters().double_get("velocity", 0), 0);
		assertEquals(4, context.grid3D().numInline());
		assertEquals(3, context.grid3D().numCrossline());
		assertEquals(0.3, context.grid3D().inlineAngle(), 1e-12);
		// The stored project path ends with a separator, unlike the path that was opened.
		assertEquals(path + File.separator, context.projectPath());
		context.close();
	}

	@Test
	void gridFittedAlongTheLineSmoothsTheCorrections() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "line2").getAbsolutePath());
		// Two shots at 0 and 1000 along a 30 degree line, and a receiver at the midpoint moved 1
		// to the side, still give that angle within 1e-3 rad.
		double a = Math.toRadians(30), c = Math.cos(a), s = Math.sin(a);
		addPoints(context.shotTable(), new double[][] { { 0, 0, 4 }, { 1000 * c, 1000 * s, 4 } });
		addPoints(context.receiverTable(), new double[][] { { 500 * c + 1 * s, 500 * s - 1 * c, 4 } });
		assertEquals(a, RefractionHelper.computeInlineAngle(context.shotTable(), context.receiverTable()), 1e-3);

		// A default grid takes 100 by 100 bins turned by the same angle, and fitGrid with 200 sets
		// its index ranges around the points.
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setBinSize(100, 100);
		grid.setInlineAngle(a);
		RefractionHelper.fitGrid(grid, 200);
		// the margin squares around the points, turned by the angle, reach 273 m past the line
		assertEquals(-3, grid.inlineMin());
		// The line spans 1000, which is 10 bins of 100, and 273 past each end adds 3 bins, so
		// inline runs from -3 to 13.
		assertEquals(13, grid.inlineMax());
		assertEquals(-3, grid.crosslineMin());
		assertEquals(3, grid.crosslineMax());

		// One sample of value 4 and weight 1 at bin (0,0) is normalized and interpolated, and the
		// far end of the line is expected to read 4 too.
		FloatGrid values = new FloatGrid(grid);
		values.fill(0);
		values.addSample(0, 0, 4f, 1f);
		values.normalize(1, false);
		values.interpolate(1);
		assertEquals(4.0, values.valueAt(1000 * c, 1000 * s), 1e-5);
		context.close();
	}

	/** Writes the rows as the trace table of the project folder and opens that project. */
	public static RefractionContext openProject(File project, Table_Abstract rows) throws Exception
	{
		// Shapes a trace table named traces on rows inside the project folder and appends every
		// row before the project is opened, so openProject finds the table already written.
		TraceTable_Huge table = new TraceTable_Huge(project.getPath(), "traces", rows, 0);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(project.getAbsolutePath());
		return context;
	}

	/** A project whose trace table has the given Int columns and rows. */
	private static RefractionContext openProject(File project, String[] columns, int[][] rows) throws Exception
	{
		// Every column is Int and values go in by position, so each inner array follows the order
		// of columns.
		Table_Memory template = new Table_Memory();
		for (String column : columns) template.column_append(column, DataType.Int);
		for (int[] r : rows)
		{
			int row = template.row_increment();
			for (int c = 0; c < r.length; c++) template.putInt(row, c, r[c]);
		}
		return openProject(project, template);
	}

	/** Traces (shot, inline, crossline) of the project's trace table, selected by shot, by bin and by row. */
	@Test
	void readsShotBinAndRowEnsemblesFromTheTraceTable() throws Exception
	{
		File project = new File(dir, "line3");
		// Rows 0 to 4 are (shot 7, bin 1,1), (7, 1,2), (8, 1,1), (8, 2,1) and (9, 3,3).
		RefractionContext context = openProject(project, new String[] { Tools_Ensemble.SHOT_ID, Tools_Ensemble.INLINE, Tools_Ensemble.CROSSLINE },
				new int[][] { { 7, 1, 1 }, { 7, 1, 2 }, { 8, 1, 1 }, { 8, 2, 1 }, { 9, 3, 3 } });
		try
		{
			Ensemble e = new Ensemble();
			context.ensemble_Shot(e, 8, true);
			assertEquals(2, e.traceCount());
			// Reusing e still gives 2 traces for shot 7, not 4, so each read replaces the traces
			// of the one before.
			context.ensemble_Shot(e, 7, true);
			assertEquals(2, e.traceCount());

			// Taking the third argument as a half-width, 0 keeps only bin (1,1), which holds rows
			// 0 and 2. A width of 1 around (2,1) covers inline 1 to 3 and crossline 0 to 2, which
			// takes the first four rows and leaves out (9,3,3).
			context.ensemble_Bin3D(e, 1, 1, 0, true);
			assertEquals(2, e.traceCount());
			context.ensemble_Bin3D(e, 2, 1, 1, true);
			assertEquals(4, e.traceCount());

			// Reading from row 3 with a count of 5000 stops at the table's end, after rows 3 and
			// 4, which are shots 8 and 9.
			context.readEnsemble(e, 3, 5000, true);
			assertEquals(2, e.traceCount());
			int s = e.dictionary().getEntryIndex("traces", Tools_Ensemble.SHOT_ID);
			assertEquals(8, e.trace(0).header().getInt(s));
			assertEquals(9, e.trace(1).header().getInt(s));
		}
		finally { context.close(); }
	}

	/** Source and receiver locations and offsets written into the trace table from the shot and receiver tables. */
	@Test
	void recomputesTraceGeometryFromShotAndReceiverTables() throws Exception
	{
		File project = new File(dir, "line4");
		RefractionContext context = openProject(project, new String[] { Tools_Ensemble.SHOT_ID, Tools_Ensemble.RECEIVER_ID },
				new int[][] { { 100, 100 }, { 100, 101 }, { 101, 199 } });
		try
		{
			// Shot 100 is at (100,200) and receivers 100 and 101 are at (103,204) and (100,190).
			// That gives offsets sqrt(3*3 + 4*4) = 5 and 10, with receiver x 100 in row 1.
			addPoints(context.shotTable(), new double[][] { { 100, 200, 0 }, { 0, 0, 0 } });
			addPoints(context.receiverTable(), new double[][] { { 103, 204, 0 }, { 100, 190, 0 } });
			// The trace rows name shot and receiver ids, which are matched to the id column that
			// addPoints wrote.
			assertTrue(context.recomputeGeometry());
			ITraceTable traces = context.getDataset().traceTable();
			int offset = traces.column_indexOfColumn(Tools_Ensemble.OFFSET), rx = traces.column_indexOfColumn(Tools_Ensemble.RECEIVER_X);
			assertEquals(5.0, traces.getDouble(0, offset), 1e-9);
			assertEquals(10.0, traces.getDouble(1, offset), 1e-9);
			assertEquals(100.0, traces.getDouble(1, rx), 1e-9);
			assertEquals(0.0, traces.getDouble(2, offset), 1e-9);	// receiver 199 is not in the table: row left as it was
		}
		finally { context.close(); }
	}
}
