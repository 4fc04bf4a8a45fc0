/*
 * Checks that building a DelayTimeSetup from an IntegrityCheck that writes back over its input
 * column "V" keeps the velocity only on the side of the applied polygon that is in use. The test
 * fills the shot and receiver tables of a freshly opened project, applies a square polygon on the
 * basemap, and then reads the velocity column back after construction. The project is closed in a
 * finally block so the shared context is left without an open project even when an assertion
 * fails.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimeSetupTest
{
	@TempDir
	File dir;

	/**
	 * Appends the columns id, x, y and the first velocity column, then one row per array; values
	 * go in by position, so each array must be ordered id, x, y, velocity.
	 */
	static void stations(Table_Abstract table, double[][] rows) throws Exception
	{
		table.column_append("id", DataType.Int);
		table.column_append("x", DataType.Double);
		table.column_append("y", DataType.Double);
		table.column_append(Pecos.getColNameVel(0), DataType.Double);
		for (double[] r : rows)
		{
			int row = table.row_increment();
			for (int c = 0; c < r.length; c++) table.putDouble(row, c, r[c]);
		}
	}

	/** Writing over its input, a run inside the applied project polygon keeps the near-surface velocity only inside it. */
	@Test
	void aRunOverItsInputKeepsTheVelocityOnThePolygonSideInUse() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "dt").getAbsolutePath());
		try
		{
			// Shot 1 at (50, 50) lies inside the 0..100 square and shot 2 at (150, 50) lies
			// outside it; the receiver at (20, 80) is inside.
			stations(context.shotTable(), new double[][] { { 1, 50, 50, 800 }, { 2, 150, 50, 900 } });
			stations(context.receiverTable(), new double[][] { { 7, 20, 80, 700 } });
			PolygonPaintable polygon = context.basemapPaintable();
			polygon.x = new double[] { 0, 100, 100, 0 };
			polygon.y = new double[] { 0, 0, 100, 100 };
			polygon.apply();
			IntegrityCheck options = new IntegrityCheck();
			options.polygonUsage = PolygonUsage.Inside;
			options.polygon = polygon;
			options.inputName = options.outputName = "V";

			DelayTimeSetup setup = new DelayTimeSetup(options);
			assertTrue(setup.insideUsage);
			assertFalse(setup.outsideUsage);
			// Velocity is column 3: the inside shot keeps 800, the outside shot reads -9999, and
			// the inside receiver keeps 700.
			assertEquals(800.0, context.shotTable().getDouble(0, 3), 0);
			assertEquals(-9999.0, context.shotTable().getDouble(1, 3), 0);
			assertEquals(700.0, context.receiverTable().getDouble(0, 3), 0);

			// Once the options are marked not valid, construction must throw instead of writing
			// the tables.
			options.valid = false;
			assertThrows(Exception.class, () -> new DelayTimeSetup(options));
		}
		finally { context.close(); }
	}
}
