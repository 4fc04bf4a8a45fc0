/*
 * Tests TraceSortAction against a small project on disk: a three-row trace table and a compressed
 * trace file written by hand beside it. The first test opens the project, checks the samples per
 * trace that the sort counts, and reads two traces back through the context with their headers and
 * samples. The second test puts the sort's work folder where no file can be made and expects the
 * chunk writer to fail.
 */
package com.BrasaLin.Action.Sort;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.BrasaLin.Data.Sort.SortEntry;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sort reads its traces, headers and samples, through the project: the trace table and the compressed trace file beside it. */
class TraceSortActionTest
{
	@TempDir
	File dir;

	@Test
	void tracesAreReadWithTheSamplesOfTheirRows() throws Exception
	{
		File project = new File(dir, "sort");
		Table_Memory rows = new Table_Memory();
		rows.column_append("key", DataType.Int);
		// Keys 30, 29 and 28, in row order.
		for (int r = 0; r < 3; r++) rows.putInt(rows.row_increment(), 0, 30 - r);
		TraceTable_Huge table = new TraceTable_Huge(project.getPath(), "traces", rows, 0);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);
		// compressed traces: header, then per trace its first-sample time and one block of 10 samples (byte / scale)
		ByteBuffer b = ByteBuffer.allocate(100 + 3 * 18);
		b.putInt(0, 420024).putFloat(8, 2.0f).putInt(12, 10).putInt(16, 1);
		for (int t = 0; t < 3; t++)
		{
			b.putFloat(100 + 18 * t, 100.0f * t).putFloat(104 + 18 * t, 10.0f);
			for (int s = 0; s < 10; s++) b.put(108 + 18 * t + s, (byte) (10 * t + s));
		}
		// Written as traces.cmp in the project folder, next to the table named traces.
		try (RandomAccessFile f = new RandomAccessFile(new File(project, "traces.cmp"), "rw")) { f.write(b.array()); }

		RefractionContext context = RefractionContext.getInstance();
		context.openProject(project.getAbsolutePath());
		// The shared context is closed in finally, so a failed assertion leaves no project open.
		try
		{
			TraceSortAction sort = new TraceSortAction("key", null);
			sort.countSamples(null);
			assertEquals(10, sort.samplesPerTrace);

			Ensemble e = new Ensemble();
			// Asked for 5 traces from row 1, the read returns only 2, since rows 1 and 2 are all
			// that exist.
			context.readEnsemble(e, 1, 5, true);
			assertEquals(2, e.traceCount());
			float[] samples = new float[10];
			e.trace(1).data().copyToArray(samples);
			// Trace 1 of the read is row 2: its bytes 20 to 29 divided by the scale 10 give 2.0 to
			// 2.9, its time is 100·2 = 200, and its key is 30 − 2 = 28.
			assertArrayEquals(new float[] { 2.0f, 2.1f, 2.2f, 2.3f, 2.4f, 2.5f, 2.6f, 2.7f, 2.8f, 2.9f }, samples, 1e-6f);
			assertEquals(200.0f, e.trace(1).data().getFirstSampleCoord_WithShifts(), 0f);
			assertEquals(28, e.trace(1).header().getInt(e.dictionary().getEntryIndex("traces", "key")));
		}
		finally { context.close(); }
	}

	@Test
	void aChunkThatCantBeWrittenFailsTheSort() throws Exception
	{
		// the work folder sits under a regular file, so no chunk file can be made in it
		File blocker = new File(dir, "blocker");
		blocker.createNewFile();
		TraceSortAction sort = new TraceSortAction("key", null);
		sort.workDir = new File(blocker, "work").getPath() + File.separator;
		sort.samplesPerTrace = 10;
		// Sizes and buffers are set directly so that ChunkWriter can be built with no project
		// open; a row is 40 + 2·10 = 60 bytes.
		sort.bytesPerRow = 40 + 2 * sort.samplesPerTrace;
		sort.rowBuffer = ByteBuffer.allocate(sort.bytesPerRow);
		sort.entryBuffers.add(new SortEntry(sort.samplesPerTrace));
		// ChunkWriter is an inner class, so it is created on the sort instance; making its file
		// under blocker throws.
		assertThrows(Exception.class, () -> sort.new ChunkWriter("chunk", 1, 1));
	}
}
