/*
 * Imports a whitespace-separated coordinates file, read through EchoImportWindow, into a shots
 * table by matching a key column. It checks the import's counts and the new value columns. It also
 * checks that EchosLibrary.loadSurvey fails with a "not available" message.
 */
package com.BrasaLin.Windows.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchoSettings;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.ImportResult;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class EchoImportTest
{
	@Test
	void importsTheCoordinatesFileIntoMatchingRows() throws Exception
	{
		File file = File.createTempFile("echoes", ".txt");
		Files.write(file.toPath(), Arrays.asList("station amp delay", "10 1.5 20", "11.2 2.5 x", "99 3 30"));
		EchoImportWindow window = new EchoImportWindow();
		// getFileIndex registers the path, and getShotCoordinates returns that file's table, whose
		// columns come from the header line station, amp, delay.
		Table_Abstract source = window.getShotCoordinates(window.getFileIndex(file.getPath()));

		Table_Memory shots = new Table_Memory();
		shots.column_append("station", DataType.Int);
		shots.row_countset(3);
		// The shot table's stations are 10, 11 and 12 in rows 0 to 2.
		for (int r = 0; r < 3; r++) shots.putInt(r, 0, 10 + r);

		EchoSettings settings = EchoSettings.createPrimary();
		settings.keyColumn = "station";
		settings.valueColumns.addAll(Arrays.asList("amp", "delay"));
		// Three data lines are read. Station 10 and 11.2 match rows 0 and 1, since amp 2.5 lands
		// in row 1, and 99 matches none. The two matches split into one imported and one skipped,
		// the line whose delay is "x" still writing its amp.
		ImportResult result = EchoImporter.importTable(shots, source, settings, "", "", "echo");
		assertEquals(3, result.readCount);
		assertEquals(2, result.matchedCount);
		assertEquals(1, result.importedCount);
		assertEquals(1, result.skippedCount);
		// Each new column is named with the last argument, a space and the source column's name,
		// such as "echo amp".
		assertEquals(1.5, shots.getDouble(0, shots.column_indexOfColumn("echo amp")));
		assertEquals(2.5, shots.getDouble(1, shots.column_indexOfColumn("echo amp")));
		assertEquals(20.0, shots.getDouble(0, shots.column_indexOfColumn("echo delay")));

		// A key column missing from the tables makes importTable throw.
		settings.keyColumn = "shot";
		assertThrows(Exception.class, () -> EchoImporter.importTable(shots, source, settings, "", "", ""));
	}

	@Test
	void theLibraryStandInOpensNoSurvey()
	{
		Exception e = assertThrows(Exception.class, () -> EchosLibrary.loadSurvey("site", "study", 0));
		assertTrue(e.getMessage().contains("not available"));
	}
}
