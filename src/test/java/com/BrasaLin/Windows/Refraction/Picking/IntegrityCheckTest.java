/*
 * Fills the shot and receiver tables of a fresh project with station rows. It then checks how many
 * duplicate stations each integrity check counts, with and without receivers. Each count runs a
 * new check synchronously and reads its duplicates field.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IntegrityCheckTest
{
	@TempDir
	File dir;

	static void addStations(Table_Abstract table, double[][] rows) throws Exception
	{
		// All five columns are doubles in this order, so each row's values must follow x, y, ffid,
		// line, point.
		for (String name : new String[] { "x", "y", "ffid", "line", "point" })
			table.column_append(name, DataType.Double);
		for (double[] values : rows)
		{
			int row = table.row_increment();
			for (int c = 0; c < values.length; c++)
				table.putDouble(row, c, values[c]);
		}
	}

	static int duplicates(boolean withReceivers, IntegrityCheck.CheckType type)
	{
		IntegrityCheck check = new IntegrityCheck(withReceivers, type, false);
		check.run();
		return check.duplicates;
	}

	@Test
	void stationsSharingAKeyAreCountedPerCheck() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(new File(dir, "p").getAbsolutePath());
		// x, y, ffid, line, point: shots 1 and 2 share coordinates; line 1 point 10002 and line 2 point 2 make the same combined number
		addStations(context.shotTable(), new double[][] { { 10, 20, 1, 1, 10002 }, { 10, 20, 2, 2, 2 }, { 30, 20, 2, 3, 5 } });
		addStations(context.receiverTable(), new double[][] { { 0, 0, 0, 7, 1 }, { 0, 0, 0, 7, 1 } });

		// Only shots 1 and 2 share x 10, y 20; adding the receivers brings in their identical
		// pair, which makes 2.
		assertEquals(1, duplicates(false, IntegrityCheck.CheckType.Coords));
		assertEquals(2, duplicates(true, IntegrityCheck.CheckType.Coords));
		// Ffid 2 appears twice among the shots.
		assertEquals(1, duplicates(false, IntegrityCheck.CheckType.FFID));
		// The ffid and point pairs (1, 10002), (2, 2) and (2, 5) are all distinct.
		assertEquals(0, duplicates(false, IntegrityCheck.CheckType.FFIDPointNumber));
		assertEquals(1, duplicates(false, IntegrityCheck.CheckType.CombinedLinePoint));
		assertEquals(0, duplicates(false, IntegrityCheck.CheckType.LinePoint));
		assertEquals(1, duplicates(true, IntegrityCheck.CheckType.LinePoint));
		context.close();
	}
}
