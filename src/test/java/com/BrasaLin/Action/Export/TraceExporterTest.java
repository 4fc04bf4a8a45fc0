/*
 * Checks that TraceExporter reports failure when a shot's record cannot be read. The test opens a
 * throwaway project in a temporary folder and closes the shared context after each test.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionContextTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceExporterTest
{
	@TempDir
	File dir;

	/**
	 * The context is a shared instance, so it is closed after each test to leave no project open
	 * for the next.
	 */
	@AfterEach
	void close() { RefractionContext.getInstance().close(); }

	/** A shot row whose record can't be read (the table lacks the export's columns) fails the export instead of being left out. */
	@Test
	void shotRecordThatCannotBeWrittenFailsTheExport() throws Exception
	{
		Table_Memory traces = new Table_Memory();
		traces.column_append("SHOT", DataType.Int);
		// The project is opened over this one-column trace table.
		RefractionContext context = RefractionContextTest.openProject(new File(dir, "line"), traces);
		Table_Abstract shots = context.shotTable();
		shots.column_append("id", DataType.Int);
		// One shot row with id 100 in column 0, so the export has exactly one record to try.
		shots.putInt(shots.row_increment(), 0, 100);
		TraceExporter exporter = new TraceExporter();
		exporter.outputPath = new File(dir, "export.txt").getPath();

		// The monitor ignores every message; only the boolean result is checked.
		assertFalse(exporter.execute(new IProgressMonitor() {
			public void setMessage_Level1(String message) {}
			public void setMessage_Level2(String message) {}
			public void setPercentDone(double percent) {}
		}));
	}
}
