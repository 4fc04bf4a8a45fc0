package com.BrasaLin.Windows.Refraction.Database;

import static com.BrasaLin.Refraction.RefractionContextTest.openProject;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Data.TraceTable.SourceRegistry;
import com.BrasaLin.Data.TraceTable.TraceTableBase;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceColumnDialogTest
{
	@TempDir
	File dir;

	/** The export copies each project SEG-Y file its trace table rows name into the output folder, trace by trace. */
	@Test
	void exportCopiesTheProjectSegyFilesIntoTheOutputFolder() throws Exception
	{
		// three traces of four IEEE samples, 1 ms; trace t holds field record 10+t and samples t, t+1, ...
		ByteBuffer b = ByteBuffer.allocate(3600 + 3 * 256);
		b.putShort(3216, (short)1000).putShort(3220, (short)4).putShort(3224, (short)5);
		for (int t = 0; t < 3; t++)
		{
			b.putInt(3600 + t * 256 + 8, 10 + t);
			for (int i = 0; i < 4; i++) b.putFloat(3600 + t * 256 + 240 + 4 * i, t + i);
		}
		File segy = new File(dir, "line.sgy");
		Files.write(segy.toPath(), b.array());
		int file = SourceRegistry.register(segy.getPath());

		File project = new File(dir, "p");
		Table_Memory rows = new Table_Memory();
		rows.column_append(TraceTableBase.FILE_INDEX, DataType.Int);
		rows.column_append(TraceTableBase.TRACE_INDEX, DataType.Int);
		for (int t = 0; t < 3; t++)
		{
			int r = rows.row_increment();
			rows.putInt(r, 0, file);
			rows.putInt(r, 1, t);
		}
		RefractionContext context = openProject(project, rows);
		try
		{
			File out = new File(dir, "out");
			out.mkdirs();
			TraceColumnDialog dialog = new TraceColumnDialog();
			dialog.entries.clear();
			TraceColumnDialog.Entry entry = new TraceColumnDialog.Entry();
			entry.columnName = "value";
			entry.sourceName = "elevation";
			dialog.entries.add(entry);
			dialog.populateRows();
			dialog.pathWidget.setPath(out.getPath());
			dialog.exportButton.doClick();
			dialog.dispose();
			// the entry's kind (shot, receiver or trace value) is chosen by hidden names, so no header word changes
			assertArrayEquals(b.array(), Files.readAllBytes(new File(out, "line.sgy").toPath()));
		}
		finally { context.close(); }
	}

	/** A width typed into a row without pressing Enter reaches the row's entry when export is pressed. */
	@Test
	void exportTakesAWidthTypedWithoutEnter() throws Exception
	{
		TraceColumnDialog dialog = new TraceColumnDialog();
		dialog.entries.clear();
		dialog.entries.add(new TraceColumnDialog.Entry());
		dialog.populateRows();
		dialog.rows.get(0).widthField.setText("189");
		dialog.pathWidget.setPath(dir.getPath());
		dialog.exportButton.doClick();
		dialog.dispose();
		assertEquals(189, dialog.entries.get(0).width, "width of the entry the export used");
	}
}
