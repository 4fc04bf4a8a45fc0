package com.BrasaLin.Windows.ASCII;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class AsciiImportPanelTest
{
	@Test
	void importsTheLinesFromTheFirstDataRow() throws Exception
	{
		File file = File.createTempFile("ascii", ".txt");
		Files.write(file.toPath(), Arrays.asList("station x", "101 5000.5", "", "102,5025.0", "103 x"));
		AsciiImportPanel panel = new AsciiImportPanel();
		panel.browser.readLines(file.getPath());
		panel.browser.getFormat().addEntry("station");
		panel.browser.getFormat().addEntry("x");
		panel.browser.setRowIndex(2);
		panel.loadData();
		assertEquals(3, panel.table.row_count());
		assertEquals(101, panel.table.getInt(0, 0));
		assertEquals(5025.0, panel.table.getDouble(1, 1));
		assertEquals(0.0, panel.table.getDouble(2, 1));
		assertEquals(3, panel.dataTable.getRowCount());
	}

	@Test
	void geometryFormatsResolveSaveAndLoad() throws Exception
	{
		AsciiFormat format = new AsciiFormat();
		format.loadSecondary();
		assertTrue(format.accepts("x"));
		assertFalse(format.accepts("azimuth"));
		format.getColumns().get(2).secondary = true;
		format.getColumns().get(2).dataType = DataType.FloatIBM;
		File file = File.createTempFile("format", ".txt");
		format.save(file.getPath());
		assertFalse(format.modified);

		AsciiFormat loaded = new AsciiFormat();
		loaded.load(file.getPath());
		assertEquals(5, loaded.getColumns().size());
		assertEquals(81, loaded.getColumns().get(2).headerByte);
		assertEquals(DataType.FloatIBM, loaded.getColumns().get(2).dataType);
		assertTrue(loaded.getColumns().get(2).secondary);

		Table_Memory table = new Table_Memory();
		table.column_append("Y", DataType.Double);
		loaded.resolveColumns(table);
		assertEquals(-1, loaded.getColumns().get(2).tableColumn);
		assertEquals(0, loaded.getColumns().get(3).tableColumn);
		loaded.removeLast();
		assertEquals(4, loaded.getColumns().size());
		assertTrue(loaded.modified);
	}
}
