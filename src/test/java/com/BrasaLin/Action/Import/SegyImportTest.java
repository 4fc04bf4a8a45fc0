/*
 * Tests the SEG-Y import actions and two helpers they use. Synthetic traces are written to a
 * temporary SEG-Y file with Segy_Exporter. Anonymous subclasses of the import actions then read
 * the file, and their append step is overridden to record or fail what it is handed instead of
 * storing it. Further tests round-trip a post-stack geometry through a file and check the
 * amplitude header tools on one trace.
 */
package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Geometry.Geometry;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class SegyImportTest
{
	/**
	 * Builds count traces of samples values each, with interval 4. Trace t holds sin(0.2k + t)
	 * scaled by t + 1, so every trace differs: trace 0 starts at sin(0)·1 = 0 and trace 1 at
	 * sin(1)·2 ≈ 1.68.
	 */
	static Ensemble traces(int count, int samples)
	{
		Ensemble ensemble = new Ensemble();
		for (int t = 0; t < count; t++)
		{
			float[] s = new float[samples];
			for (int k = 0; k < samples; k++) s[k] = (float) Math.sin(0.2 * k + t) * (t + 1);
			ensemble.addTrace().data().insertArray(s, s.length);
			ensemble.trace(t).data().setSampleInterval(4f);
		}
		return ensemble;
	}

	/**
	 * A monitor that drops all progress, for calls that need one.
	 */
	static final IProgressMonitor QUIET = new IProgressMonitor() {
		public void setMessage_Level1(String message) { }
		public void setMessage_Level2(String message) { }
		public void setPercentDone(double percent) { }
	};

	/** The path of a new SEG-Y file holding the traces. */
	static String write(Ensemble traces, String name) throws Exception
	{
		Segy_Exporter exporter = new Segy_Exporter();
		// Each call makes its own temporary directory, so file names may repeat across tests.
		exporter.fileName = new File(Files.createTempDirectory("import").toFile(), name).getPath();
		exporter.prepareFile();
		exporter.appendEnsemble(traces, false);
		return exporter.fileName;
	}

	// the database table of the import is named, typed and indexed by hidden strings: the test takes each chunk as it is handed over
	@Test
	void singleFileImportHandsOverEveryTraceWithItsSamples() throws Exception
	{
		Ensemble written = traces(30, 40);
		String path = write(written, "line.sgy");

		ArrayList<Long> starts = new ArrayList<>();
		float[] last = new float[40];
		// The override records the start trace and trace count of each chunk handed over, and
		// copies out the last trace of that chunk.
		SegyImport action = new SegyImport() {
			@Override
			protected void appendTraces(long startTrace, Ensemble ensemble)
			{
				starts.add(startTrace);
				starts.add((long) ensemble.traceCount());
				ensemble.trace(ensemble.traceCount() - 1).data().copyToArray(last);
			}
		};
		action.segy.setFileName(path);
		action.traceCount = action.segy.traceCount();
		action.importTraces(action.segy, QUIET);

		// One chunk from trace 0 holding 30 traces: the whole file arrives in a single hand-over,
		// so its last trace is trace 29.
		assertEquals(java.util.List.of(0L, 30L), starts);
		assertEquals(30, action.tracesProcessed);
		float[] expected = new float[40];
		written.trace(29).data().copyToArray(expected);
		// The last trace handed over must match written trace 29 within 1e-4.
		assertArrayEquals(expected, last, 1e-4f);
	}

	@Test
	void aFileThatCanNoLongerBeReadFailsTheImport() throws Exception
	{
		String path = write(traces(3, 40), "gone.sgy");
		SegyImport action = new SegyImport();
		action.segy.setFileName(path);
		// The file is deleted after its name is set, so the read fails; a null monitor is passed.
		new File(path).delete();
		action.importTraces(action.segy, null);
		assertTrue(action.failed);
	}

	@Test
	void aBatchOfOneTraceIsAppendedToo() throws Exception
	{
		String path = write(traces(1, 40), "one.sgy");

		// Running total of traces handed over by both actions below.
		long[] appended = new long[1];
		SegyImportAction2 action = new SegyImportAction2() {
			@Override
			protected void appendEnsemble(long segyTraceIndex, Ensemble ensemble)
			{
				appended[0] += ensemble.traceCount();
			}
		};
		// Gives the single-file import the three columns of its file table.
		action.fileIdColumn = action.fileTable.column_append("id", DataType.Int);
		action.fileNameColumn = action.fileTable.column_append("name", DataType.Text);
		action.filePathColumn = action.fileTable.column_append("path", DataType.Text);
		Segy segy = new Segy();
		segy.setFileName(path);
		// each block's progress message has a hidden format, which fails the import once the block is appended
		assertThrows(Exception.class, () -> action.importSegy(segy, QUIET));
		// The single trace was appended before the exception, so a batch of one is not dropped.
		assertEquals(1, appended[0]);

		// the project import reads its blocks the same way
		SegyImportAction projectImport = new SegyImportAction() {
			@Override
			protected void appendEnsemble(long startingSourceTraceIndex, Ensemble ensemble)
			{
				appended[0] += ensemble.traceCount();
			}
		};
		fileTables(projectImport);
		assertThrows(Exception.class, () -> projectImport.importSegyFile(segy, QUIET));
		// The project import adds its one trace to the earlier one, making 2.
		assertEquals(2, appended[0]);
	}

	/** A block that can't be appended fails the project import, so the tables are not saved as complete. */
	@Test
	void aBlockThatCanNotBeAppendedFailsTheProjectImport() throws Exception
	{
		Segy segy = new Segy();
		segy.setFileName(write(traces(2, 40), "broken.sgy"));
		// The exact instance is kept so the test can check that it comes out unchanged.
		IllegalStateException failure = new IllegalStateException("trace table full");
		SegyImportAction action = new SegyImportAction() {
			@Override
			protected void appendEnsemble(long startingSourceTraceIndex, Ensemble ensemble)
			{
				throw failure;
			}
		};
		fileTables(action);
		// assertSame shows that the append's own exception reaches the caller, neither wrapped nor
		// swallowed.
		assertSame(failure, assertThrows(IllegalStateException.class, () -> action.importSegyFile(segy, QUIET)));
	}

	/** Gives the project import the file and file index tables it fills. */
	static void fileTables(SegyImportAction action) throws Exception
	{
		action.fileTable = new Table_Memory();
		action.sequenceColumn = action.fileTable.column_append("sequence", DataType.Int);
		action.fileNameColumn = action.fileTable.column_append("name", DataType.Text);
		action.directoryColumn = action.fileTable.column_append("directory", DataType.Text);
		action.fileIndexTable = new Table_Memory();
		action.indexFileNameColumn = action.fileIndexTable.column_append("name", DataType.Text);
		action.indexDirectoryColumn = action.fileIndexTable.column_append("directory", DataType.Text);
	}

	@Test
	void postStackGeometryKeepsTheRecordedTracesOnly() throws Exception
	{
		// Five traces are declared but only two points are recorded; after finish, save and load,
		// the arrays hold just those two.
		Geometry geometry = new Geometry();
		geometry.setTraceCount(5);
		geometry.recordTracePoint(10, 20, 1000.5, 2000.25);
		geometry.recordTracePoint(11, 21, 1025.5, 2000.75);
		geometry.finish();
		File file = Files.createTempFile("geometry", ".bin").toFile();
		geometry.save(file.getPath());

		Geometry read = new Geometry();
		read.load(file.getPath());
		assertArrayEquals(new int[] { 10, 11 }, read.inline);
		assertArrayEquals(new int[] { 20, 21 }, read.crossline);
		assertArrayEquals(new double[] { 1000.5, 1025.5 }, read.x);
		assertArrayEquals(new double[] { 2000.25, 2000.75 }, read.y);
	}

	@Test
	void amplitudeHeadersHoldTheLargestAndTheMeanAbsoluteSample()
	{
		Ensemble ensemble = new Ensemble();
		// Samples 1, −4, 3, 0: the largest absolute value is 4 and the mean absolute value is (1 +
		// 4 + 3 + 0) / 4 = 2.
		ensemble.addTrace().data().insertArray(new float[] { 1f, -4f, 3f, 0f }, 4);
		Tools_Ensemble.computeMaximumAmplitude(ensemble, "max");
		Tools_Ensemble.computeAverageAmplitude(ensemble, "mean");
		// Each result is read from the trace header through the dictionary entry the tool made
		// under Tools_Ensemble.GROUP.
		assertEquals(4.0, ensemble.trace(0).header().getDouble(ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP, "max")), 1e-9);
		assertEquals(2.0, ensemble.trace(0).header().getDouble(ensemble.dictionary().getEntryIndex(Tools_Ensemble.GROUP, "mean")), 1e-9);
	}
}
