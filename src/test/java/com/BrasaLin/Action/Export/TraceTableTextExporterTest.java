/*
 * Builds a project in a temporary folder that holds a two-row trace table, runs the exporter
 * through ActionRunner and checks the single file it writes: a header of three names, then one
 * comma-separated line per row.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceTableTextExporterTest
{
	@TempDir
	File dir;

	/**
	 * RefractionContext is one shared instance, so each test closes the project it opened.
	 */
	@AfterEach
	void close() { RefractionContext.getInstance().close(); }

	List<Path> files() throws Exception
	{
		// Collects regular files anywhere under the folder. Listing them before and after the
		// export isolates what the export wrote, since the table's own files are already in the
		// earlier list.
		try (Stream<Path> walk = Files.walk(dir.toPath())) { return walk.filter(Files::isRegularFile).collect(Collectors.toList()); }
	}

	@Test
	void writesTheProjectTraceTableAsCommaSeparatedRowsUnderItsColumnNames() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.openProject(dir.getAbsolutePath());
		Table_Memory rows = new Table_Memory();
		rows.column_append("SHOT", DataType.Int);
		rows.column_append("PICK", DataType.Float);
		rows.column_append("X", DataType.Double);
		// Row r holds 101 + r, 12.5 * (r + 1) and -3.25 + r, giving 101, 12.5, -3.25 and then 102,
		// 25.0, -2.25.
		for (int r = 0; r < 2; r++)
		{
			rows.row_increment();
			rows.putInt(r, 0, 101 + r);
			rows.putFloat(r, 1, 12.5f * (r + 1));
			rows.putDouble(r, 2, -3.25 + r);
		}
		TraceTable_Huge table = new TraceTable_Huge(dir.getAbsolutePath(), "T", rows, 0);
		table.appendTable(rows);
		table.finishedAppending(null);
		// The table is written into the project after it was opened, so the context reopens it
		// before the export reads it.
		context.reopenTraceTable();
		List<Path> before = files();

		assertTrue(new ActionRunner().execute(new TraceTableTextExporter()));

		List<Path> written = files();
		written.removeAll(before);
		assertEquals(1, written.size());	//	its folder, name and extension are hidden strings
		List<String> lines = Files.readAllLines(written.get(0));
		String[] header = lines.get(0).split(",");
		assertEquals(3, header.length);
		// Only the start of each header name is checked.
		assertTrue(header[0].startsWith("SHOT") && header[1].startsWith("PICK") && header[2].startsWith("X"));
		assertEquals(Arrays.asList("101,12.5,-3.25", "102,25.0,-2.25"), lines.subList(1, lines.size()));
	}
}
