package com.BrasaLin.Refraction;

import com.BrasaLin.Math.FloatGrid;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class RefractionContextTest
{
	@TempDir
	File dir;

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
		RefractionHelper.apply(grid);
		context.close();
		assertFalse(context.isReady());
		assertNull(context.shotTable());

		context.openProject(path);
		assertEquals(2, context.shotTable().row_count());
		assertEquals(1, context.receiverTable().row_count());
		assertEquals(100.0, context.shotTable().getDouble(1, 1), 0);
		assertEquals(1, context.shotIndexMap().get(101));
		assertEquals(1800.0, context.getParameters().double_get("velocity", 0), 0);
		assertEquals(4, context.grid3D().numInline());
		assertEquals(3, context.grid3D().numCrossline());
		assertEquals(0.3, context.grid3D().inlineAngle(), 1e-12);
		assertEquals(path + File.separator, context.projectPath());
		context.close();
	}

	@Test
	void gridFittedAlongTheLineSmoothsTheCorrections() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "line2").getAbsolutePath());
		double a = Math.toRadians(30), c = Math.cos(a), s = Math.sin(a);
		addPoints(context.shotTable(), new double[][] { { 0, 0, 4 }, { 1000 * c, 1000 * s, 4 } });
		addPoints(context.receiverTable(), new double[][] { { 500 * c + 1 * s, 500 * s - 1 * c, 4 } });
		assertEquals(a, RefractionHelper.computeInlineAngle(context.shotTable(), context.receiverTable()), 1e-3);

		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setBinSize(100, 100);
		grid.setInlineAngle(a);
		RefractionHelper.fitGrid(grid, 200);
		// the margin squares around the points, turned by the angle, reach 273 m past the line
		assertEquals(-3, grid.inlineMin());
		assertEquals(13, grid.inlineMax());
		assertEquals(-3, grid.crosslineMin());
		assertEquals(3, grid.crosslineMax());

		FloatGrid values = new FloatGrid(grid);
		values.fill(0);
		values.addSample(0, 0, 4f, 1f);
		values.normalize(1, false);
		values.interpolate(1);
		assertEquals(4.0, values.valueAt(1000 * c, 1000 * s), 1e-5);
		context.close();
	}
}
