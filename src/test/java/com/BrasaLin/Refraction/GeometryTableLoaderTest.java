/*
 * Builds a table with two keyed rows and writes a fixed-column text file with a blank line between
 * its two records. It then loads the file and checks that each record's value lands in its own row
 * of the value column, which is looked up after loading.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeometryTableLoaderTest
{
	@TempDir
	File dir;

	@Test
	void aBlankLineIsSkippedAndSpacePaddedKeysAreRead() throws Exception
	{
		Table_Memory table = new Table_Memory();
		int key = table.column_append(null, DataType.Int);	// the key column's name is hidden
		table.putInt(table.row_increment(), key, 101);
		table.putInt(table.row_increment(), key, 102);
		// key in columns 12-20, value in columns 25-35
		File file = new File(dir, "geometry.txt");
		// The blank middle line makes the second record the file's third line, yet it must still
		// reach row 1 for the last assertion to hold.
		Files.write(file.toPath(), ("R           " + "     101" + "     " + "   12.5000\n"
			+ "\n"
			+ "R           " + "     102" + "     " + "   14.2500\n").getBytes());
		GeometryTableLoader.loadFileIntoTable(file.getPath(), table);
		int value = table.column_indexOfColumn("");
		// Rows 0 and 1 carry keys 101 and 102, so 12.5 comes from the first line and 14.25 from
		// the third.
		assertEquals(12.5, table.getDouble(0, value), 1e-9);
		assertEquals(14.25, table.getDouble(1, value), 1e-9);
	}
}
