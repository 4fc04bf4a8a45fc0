/*
 * Sorts a dataset's traces by one or two integer header values with an external merge sort, then
 * writes a sorted row file and an index of key groups. execute runs the steps in order.
 * countSamples sets the widest trace. readTraces fills a pool of reusable SortEntry slots, and
 * each time the pool is full a ChunkWriter sorts the slots and writes them as one chunk file. The
 * chunks are then merged through SortRun readers into the shared OutputBuffer, in one pass or in
 * two passes above twelve chunks. writeIndex scans the sorted file and records each distinct key
 * pair with its first row and count.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Data.Sort.SortEntry;
import com.BrasaLin.Data.Sort.SortIndexEntry;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class TraceSortAction extends ActionBase
{
	/**
	 * Number of sort keys: 1 when only the trace header is used, 2 when the index header is the
	 * secondary key.
	 */
	public int keyCount = 2;
	public String headerName = null;
	public String indexHeaderName = null;
	protected String tempDir = "";
	protected String sortedPath = "";
	protected String indexPath = "";
	protected String workDir = "";
	protected int samplesPerTrace = 0;
	/**
	 * Fixed size of one serialised row; offsets 0 and 4 hold the two int keys that mergeRuns and
	 * writeIndex compare, so every stage relies on execute setting this first.
	 */
	protected int bytesPerRow = 0;
	protected int bufferLength;
	/**
	 * Pool of reusable entries, one per row that fits in rowBuffer; readTraces overwrites slots in
	 * place after each chunk is written.
	 */
	protected ArrayList<SortEntry> entryBuffers = new ArrayList<SortEntry>();
	/**
	 * Staging area shared by ChunkWriter (serialising a chunk) and writeIndex (reading the sorted
	 * file); its length is an exact multiple of bytesPerRow.
	 */
	protected ByteBuffer rowBuffer;
	protected long rowCount;
	/**
	 * Denominator for merge progress: rowCount for one pass, twice that for two, because rowsDone
	 * keeps counting across every mergeRuns call.
	 */
	protected long expectedRows;
	protected long rowsDone = 0L;
	protected int outBufferLength;
	protected int outRowsCapacity;
	protected OutputBuffer outBuffer = new OutputBuffer();
	protected int runBufferLength;
	protected int runCapacity;
	/**
	 * Pool of SortRun readers handed out by getRun and reused between merge passes.
	 */
	protected ArrayList<SortRun> runs = new ArrayList<SortRun>();
	protected ArrayList<ChunkWriter> chunks = new ArrayList<ChunkWriter>();

	private static int[] table;
	private static final String[] lookupStrings;
	private static final String runFileMode;
	private static final String chunkFileMode;

	/**
	 * Builds the shared lookup table once per class load: the second unpackStrings call continues
	 * at the slot count returned by the first, and the file modes used by SortRun and ChunkWriter
	 * come from their own decoders.
	 */
	static
	{
		String[] strings = new String[24];
		setTable(null);
		int count = unpackStrings("", '\u001e', 51, strings, 0);
		unpackStrings("", '\t', 42, strings, count);
		lookupStrings = strings;
		runFileMode = decodeRunMode("");
		chunkFileMode = decodeChunkMode("");
	}

	/**
	 * Reader over one sorted file that keeps at most runCapacity rows in memory; offset counts
	 * rows already loaded, cursor is the next row in buffer, and remaining is the number of rows
	 * now buffered, with 0 meaning exhausted.
	 */
	protected class SortRun
	{
		public String path;
		public RandomAccessFile file;
		public int total;
		public ByteBuffer buffer;
		public int remaining;
		public int cursor;
		public int offset;

		/**
		 * Loads the next window of rows. Example with total 120000 and runCapacity 49019:
		 * successive loads give 49019, 49019, 21962, then 0, which mergeRuns takes as the signal
		 * to drop the run. A failed read also sets remaining to 0, so any unread rows go missing
		 * and the row-count comparison in mergeRuns reports it.
		 */
		public void load()
		{
			try
			{
				this.cursor = 0;
				this.remaining = this.total - this.offset;
				this.remaining = Math.min(this.remaining, TraceSortAction.this.runCapacity);
				if (this.remaining < 1) {
					return;
				}
				this.file = new RandomAccessFile(this.path, runFileMode);
				// The long cast keeps large byte offsets from overflowing: 1,100,000 rows of 2040
				// bytes is 2,244,000,000, past the int maximum.
				this.file.seek((long) this.offset * TraceSortAction.this.bytesPerRow);
				this.file.read(this.buffer.array(), 0, this.remaining * TraceSortAction.this.bytesPerRow);
				this.file.close();
				this.offset += this.remaining;
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				this.remaining = 0;
			}
		}
	}

	/**
	 * Write side of a merge: rows gather in buffer and go to file once outRowsCapacity is reached;
	 * path must be set by the caller before each mergeRuns call.
	 */
	protected class OutputBuffer
	{
		public String path;
		public RandomAccessFile file;
		public int capacity;
		public ByteBuffer buffer;
		public int filled;
	}

	protected class ChunkWriter
	{
		public String path;
		public int entryCount;

		/**
		 * Writes one chunk synchronously, so it completes before readTraces starts overwriting the
		 * pooled entries. The first entryCount slots are gathered into a separate list, which lets
		 * the sort leave the order of entryBuffers unchanged. Each entry is then serialised into
		 * rowBuffer. entryCount never exceeds the pool size, and bufferLength is pool size times
		 * bytesPerRow, so the rows always fit.
		 */
		public ChunkWriter(String prefix, int number, int entryCount) throws Exception
		{
			try
			{
				this.entryCount = entryCount;
				ArrayList<SortEntry> items = new ArrayList<SortEntry>();
				for (int i = 0; i < this.entryCount; i++) {
					items.add(TraceSortAction.this.entryBuffers.get(i));
				}
				Collections.sort(items, new SortEntry.KeyComparator());
				for (int i = 0; i < this.entryCount; i++) {
					items.get(i).writeTo(TraceSortAction.this.rowBuffer, i * TraceSortAction.this.bytesPerRow);
				}
				this.path = TraceSortAction.this.workDir + "" + prefix + Integer.toString(number);
				RandomAccessFile file = new RandomAccessFile(this.path, chunkFileMode);
				file.write(TraceSortAction.this.rowBuffer.array(), 0, TraceSortAction.this.bytesPerRow * this.entryCount);
				file.close();
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}
	}

	/**
	 * A null index header selects single-key sorting; otherwise both headers form the key.
	 */
	public TraceSortAction(String traceHeaderName, String indexHeaderName)
	{
		try
		{
			this.headerName = traceHeaderName;
			if (indexHeaderName == null)
			{
				this.keyCount = 1;
				this.indexHeaderName = null;
			}
			else
			{
				this.keyCount = 2;
				this.indexHeaderName = indexHeaderName;
			}
			this.enabled = true;
			this.title = lookupStrings[17];
			this.modifiesProject = false;
			this.bufferSize = 1024;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Takes the largest sample count over all inputs so every trace fits in a row; with no inputs
	 * it stays 0, which execute treats as failure.
	 */
	public void countSamples(IProgressMonitor monitor)
			throws Exception
	{
		try
		{
			RefractionContext c = RefractionContext.getInstance();
			ArrayList<RefractionContext.Input> items = c.getInputs();
			this.samplesPerTrace = 0;
			for (RefractionContext.Input item : items)
			{
				int traceSamples = item.file.samplesPerTrace();
				this.samplesPerTrace = Math.max(traceSamples, this.samplesPerTrace);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Reads the dataset in ensembles of stepSize traces and copies each trace's keys, global row
	 * number and samples into the next pooled entry. Whenever the pool fills, the entries are
	 * flushed as a sorted chunk and the pool restarts at slot 0.
	 */
	public void readTraces(IProgressMonitor monitor)
			throws Exception
	{
		try
		{
			RefractionContext c = RefractionContext.getInstance();
			ITraceTable traces = c.getDataset().traceTable();
			this.rowCount = traces.rowCount();
			Ensemble e = new Ensemble();
			monitor.setMessage_Level1(lookupStrings[20]);
			long traceNumber = 0L;
			int stepSize = 1000;
			int entryCount = 0;
			int chunkNumber = 1;
			long totalEntries = 0L;
			while ((!this.cancelled) && (traceNumber < traces.rowCount()))
			{
				monitor.setPercentDone(100.0D * traceNumber / traces.rowCount());

				e.clearTraces(false);
				System.gc();
				System.gc();
				c.readEnsemble(e, traceNumber, stepSize, true);
				EnsembleHeaderDictionary dic = e.dictionary();
				// Header positions are looked up again for every ensemble rather than once before
				// the loop.
				int traceHeaderIndex = dic.getEntryIndex(lookupStrings[13], this.headerName);
				// Negative sentinel: with a single key no index header is read and every row gets
				// secondary key 0.
				int indexHeaderIndex = -9999;
				if (this.keyCount == 2) {
					indexHeaderIndex = e.dictionary().getEntryIndex(lookupStrings[14], this.indexHeaderName);
				}
				for (int i = 0; i < e.traceCount(); i++)
				{
					EnsembleTrace t = e.trace(i);
					// Absolute row number in the trace table, kept with the entry.
					long r = i + traceNumber;
					int traceValue = t.header().getInt(traceHeaderIndex);
					int fileValue = 0;
					if (indexHeaderIndex >= 0) {
						fileValue = t.header().getInt(indexHeaderIndex);
					}
					SortEntry entry = this.entryBuffers.get(entryCount);
					entry.set(traceValue, fileValue, r, t.data());
					entryCount++;
					if (entryCount >= this.entryBuffers.size())
					{
						totalEntries += entryCount;
						ChunkWriter chunk = new ChunkWriter(lookupStrings[21], chunkNumber, entryCount);
						this.chunks.add(chunk);
						entryCount = 0;
						chunkNumber++;
					}
				}
				traceNumber += stepSize;
			}
			// Flushes the partly filled pool; e.g. 350000 traces with a 147058-slot pool give
			// chunks of 147058, 147058 and 55884.
			if (entryCount > 0)
			{
				totalEntries += entryCount;
				ChunkWriter chunk = new ChunkWriter(lookupStrings[4], chunkNumber, entryCount);
				this.chunks.add(chunk);
				entryCount = 0;
				chunkNumber++;
			}
			System.out.println(lookupStrings[6] + totalEntries);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * K-way merge of sorted files into outBuffer.path. Each step scans every live run for the
	 * smallest (trace, file) key pair, copies that row to the output buffer, advances the run, and
	 * refills or removes runs whose window is used up. Runs are removed from the given list as
	 * they run dry, so after a full merge the list is empty.
	 */
	public void mergeRuns(ArrayList<SortRun> runs, IProgressMonitor monitor)
			throws Exception
	{
		try
		{
			int inputRows = 0;int outputRows = 0;
			for (SortRun run : runs)
			{
				run.file = new RandomAccessFile(run.path, lookupStrings[9]);
				// Integer division: a trailing partial row is not counted.
				run.total = (int)(run.file.length() / this.bytesPerRow);
				run.file.close();
				run.offset = 0;
				run.load();
				inputRows += run.total;
			}
			this.outBuffer.filled = 0;
			this.outBuffer.file = new RandomAccessFile(this.outBuffer.path, lookupStrings[18]);

			// Runs that loaded nothing are dropped before merging so the selection loop only sees
			// rows that exist.
			for (int i = runs.size() - 1; i >= 0; i--)
			{
				SortRun run = runs.get(i);
				if (run.remaining < 1) {
					runs.remove(i);
				}
			}
			while (runs.size() > 0)
			{
				int minIndex = -9999;
				int minTrace = Integer.MAX_VALUE;
				int minFile = Integer.MAX_VALUE;
				// Scans from the highest index down with strict comparisons, so among equal key
				// pairs the run with the higher index wins.
				for (int i = runs.size() - 1; i >= 0; i--)
				{
					SortRun run = runs.get(i);
					if (run.remaining > 0) {
						if (run.cursor < run.remaining)
						{
							int offset = run.cursor * this.bytesPerRow;
							int traceValue = run.buffer.getInt(offset + 0);
							int fileValue = run.buffer.getInt(offset + 4);
							if (traceValue < minTrace)
							{
								minTrace = traceValue;
								minFile = fileValue;
								minIndex = i;
							}
							else if ((traceValue == minTrace) && (fileValue < minFile))
							{
								minFile = fileValue;
								minIndex = i;
							}
						}
					}
				}
				// Every listed run still holds an unread row here, so no selection means the run
				// bookkeeping is inconsistent.
				if (minIndex < 0) {
					throw new Exception(lookupStrings[12]);
				}
				SortRun run = runs.get(minIndex);
				int offset = run.cursor * this.bytesPerRow;
				int outOffset = this.outBuffer.filled * this.bytesPerRow;
				byte[] inArray = run.buffer.array();
				byte[] outArray = this.outBuffer.buffer.array();
				for (int i = 0; i < this.bytesPerRow; i++) {
					outArray[(i + outOffset)] = inArray[(i + offset)];
				}
				this.outBuffer.filled += 1;
				// A full buffer is exactly outBufferLength bytes, because execute trims that
				// length to outRowsCapacity rows.
				if (this.outBuffer.filled >= this.outRowsCapacity)
				{
					if (this.cancelled) {
						return;
					}
					outputRows += this.outBuffer.filled;
					this.outBuffer.file.write(this.outBuffer.buffer.array(), 0, this.outBufferLength);

					this.rowsDone += this.outBuffer.filled;
					double percentage = 100.0D * this.rowsDone / this.expectedRows;
					monitor.setPercentDone(percentage);
					this.outBuffer.filled = 0;

				}
				run.cursor += 1;
				// Checks every run, not just the one read from, and removes any whose reload
				// returned no rows.
				for (int i = runs.size() - 1; i >= 0; i--)
				{
					run = runs.get(i);
					if (run.cursor >= run.remaining)
					{
						run.load();
					}
					if (run.remaining < 1) {
						runs.remove(i);
					}
				}
			}
			// The last flush writes only the filled rows, not the whole buffer.
			if (this.outBuffer.filled > 0)
			{
				outputRows += this.outBuffer.filled;
				this.outBuffer.file.write(this.outBuffer.buffer.array(), 0, this.outBuffer.filled * this.bytesPerRow);

				this.rowsDone += this.outBuffer.filled;
				double percentage = 100.0D * this.rowsDone / this.expectedRows;
				monitor.setPercentDone(percentage);
				this.outBuffer.filled = 0;
			}
			this.outBuffer.file.close();
			// Compares rows listed in the input files with rows written, catching rows lost by a
			// failed load.
			if (inputRows != outputRows) {
				throw new Exception(lookupStrings[0]);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		if (RefractionContext.getTable() != null) {
			setTable(new int[4]);
		}
	}

	/**
	 * Grows the pool lazily up to the requested number, so each SortRun and its buffer is
	 * allocated once and reused by later passes.
	 */
	protected SortRun getRun(int number)
			throws Exception
	{
		try
		{
			while (number >= this.runs.size())
			{
				SortRun newRun = new SortRun();
				newRun.buffer = ByteBuffer.allocate(this.runBufferLength);
				this.runs.add(newRun);
			}
			return this.runs.get(number);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Single merge of all chunks straight into sortedPath; each row is written once, hence
	 * expectedRows equals rowCount.
	 */
	public void createRuns(IProgressMonitor monitor)
			throws Exception
	{
		try
		{
			this.expectedRows = this.rowCount;
			ArrayList<SortRun> runs = new ArrayList<SortRun>();
			for (int i = 0; i < this.chunks.size(); i++)
			{
				SortRun run = getRun(i);
				run.path = this.chunks.get(i).path;
				runs.add(run);
			}
			this.outBuffer.path = this.sortedPath;
			mergeRuns(runs, monitor);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Two-pass merge: groups of about sqrt(chunkCount) chunks are merged into intermediate files,
	 * which are then merged into sortedPath. Example: 20 chunks give mergeCount 4 and five
	 * intermediates of four chunks each; 13 chunks give mergeCount 3 and groups of 3, 3, 3, 3 and
	 * 1.
	 */
	public void mergeInPasses(IProgressMonitor monitor)
			throws Exception
	{
		try
		{
			this.expectedRows = (2L * this.rowCount);
			ArrayList<SortRun> pass = new ArrayList<SortRun>();
			int chunkCount = this.chunks.size();
			int mergeCount = (int)Math.sqrt(chunkCount);
			int i = 0;
			ArrayList<String> runPaths = new ArrayList<String>();
			while (i < this.chunks.size())
			{
				pass.clear();
				for (int number = 0; number < mergeCount; number++) {
					if (i + number < this.chunks.size())
					{
						SortRun newRun = getRun(number);
						newRun.path = this.chunks.get(i + number).path;
						pass.add(newRun);
					}
				}
				this.outBuffer.path = (this.workDir + lookupStrings[11] + Integer.toString(i));
				runPaths.add(this.outBuffer.path);
				// Advances by the runs actually taken, which can be fewer than mergeCount for the
				// last group.
				i += pass.size();
				mergeRuns(pass, monitor);
			}
			// pass is empty here because each completed mergeRuns removes every run it was given;
			// the final pass can need more runs than mergeCount, and getRun grows the pool to
			// match.
			for (i = 0; i < runPaths.size(); i++)
			{
				SortRun newRun = getRun(i);
				newRun.path = runPaths.get(i);
				pass.add(newRun);
			}
			this.outBuffer.path = this.sortedPath;
			mergeRuns(pass, monitor);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Reads the sorted file in rowBuffer-sized blocks and groups consecutive rows with the same
	 * key pair into one SortIndexEntry with its first row and row count. It then writes a header
	 * of version, samplesPerTrace, bytesPerRow and entry count, followed by every entry.
	 */
	public void writeIndex(IProgressMonitor monitor) throws Exception {
		try
		{
			RefractionContext.getInstance();
			RandomAccessFile file = new RandomAccessFile(this.sortedPath, lookupStrings[18]);
			long fileLength = file.length();
			long rowsInFile = fileLength / this.bytesPerRow;
			// A size mismatch is only reported; indexing continues with the rows actually in the
			// file.
			if (this.rowCount != rowsInFile) {
				System.out.println(lookupStrings[3]);
			}
			int rowsInBuffer = this.bufferLength / this.bytesPerRow;
			int bytesInBuffer = rowsInBuffer * this.bytesPerRow;
			int rowNumber = 0;
			boolean first = true;
			SortIndexEntry entry = null;
			HashMap_Integers<SortIndexEntry> collidingUniques = new HashMap_Integers<SortIndexEntry>();
			while ((!this.cancelled) && (rowNumber < rowsInFile))
			{
				long rowsToRead = rowsInFile - rowNumber;
				rowsToRead = Math.min(rowsToRead, rowsInBuffer);
				if (rowsToRead >= 2147483647L) {
					throw new Exception(lookupStrings[2]);
				}
				int n = (int)rowsToRead;
				file.read(this.rowBuffer.array(), 0, n * this.bytesPerRow);
				for (int i = 0; i < n; i++)
				{
					int traceValue = this.rowBuffer.getInt(i * this.bytesPerRow + 0);
					int fileValue = this.rowBuffer.getInt(i * this.bytesPerRow + 4);
					if (first)
					{
						first = false;
						entry = new SortIndexEntry(traceValue, fileValue);
						entry.count = 1;
						entry.firstRow = (i + rowNumber);
						collidingUniques.put(entry, traceValue, fileValue);
					}
					else if ((traceValue == entry.primaryKey) && (fileValue == entry.secondaryKey))
					{
						entry.count += 1;
					}
					else
					{
						// rows are sorted, so a key seen before means the sort failed
						if ((collidingUniques.containsKey(traceValue, fileValue))) {
							throw new Exception(lookupStrings[1]);
						}
						entry = new SortIndexEntry(traceValue, fileValue);
						entry.count = 1;
						entry.firstRow = (i + rowNumber);
						collidingUniques.put(entry, traceValue, fileValue);
					}
				}
				rowNumber += n;
				double percentage = 100.0D * rowNumber / rowsInFile;
				monitor.setPercentDone(percentage);
			}
			file.close();
			ArrayList<SortIndexEntry> uniques = collidingUniques.getValues();
			file = new RandomAccessFile(this.indexPath, lookupStrings[18]);
			int indexVersion = 1000;
			file.writeInt(indexVersion);
			if (indexVersion == 1000)
			{
				file.writeInt(this.samplesPerTrace);
				file.writeInt(this.bytesPerRow);
				file.writeInt(uniques.size());
				for (SortIndexEntry index : uniques) {
					index.write(file);
				}
			}
			file.close();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/**
	 * Runs the whole sort: sets up the folders, sizes the buffers from the trace width, builds the
	 * chunks, merges them, indexes the result and cleans up. It returns false on a sample-count
	 * failure or an exception.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext c = RefractionContext.getInstance();
			String tempFolder = "";
			String index1;
			String index2;
			// The temp folder name includes the header name or names, so sorts on different keys
			// use different folders.
			if (this.keyCount == 1)
			{
				index1 = this.headerName;
				tempFolder = lookupStrings[23] + index1;
			}
			else {
				index1 = this.headerName;
				index2 = this.indexHeaderName;
				tempFolder = lookupStrings[7] + index1 + "" + index2;
			}
			this.tempDir = Tools_FileSystem.confirmSubDirectoryExists(c.projectPath(), tempFolder);
			this.workDir = Tools_FileSystem.confirmSubDirectoryExists(this.tempDir, lookupStrings[16]);

			this.sortedPath = (this.tempDir + lookupStrings[8]);
			this.indexPath = (this.tempDir + lookupStrings[22]);

			countSamples(monitor);
			if (this.samplesPerTrace < 1)
			{
				this.errorMessage = lookupStrings[19];
				this.failed = true;
				return false;
			}
			monitor.setMessage_Level1(lookupStrings[15]);
			// Example: 1000 samples give 2040-byte rows; 300000000 / 2040 is 147058 rows, so
			// bufferLength is trimmed to 299,998,320 bytes and the pool gets 147058 entries.
			this.bytesPerRow = (40 + 2 * this.samplesPerTrace);
			this.bufferLength = 300000000;
			int rowCount = this.bufferLength / this.bytesPerRow;
			this.bufferLength = (rowCount * this.bytesPerRow);
			this.rowBuffer = ByteBuffer.allocate(this.bufferLength);
			for (int i = 0; i < rowCount; i++) {
				this.entryBuffers.add(new SortEntry(this.samplesPerTrace));
			}
			if (!this.cancelled) {
				readTraces(monitor);
			}
			// Per-run read windows; with 2040-byte rows each holds 49019 rows (99,998,760 bytes).
			this.runBufferLength = 100000000;
			this.runCapacity = (this.runBufferLength / this.bytesPerRow);
			this.runBufferLength = (this.runCapacity * this.bytesPerRow);

			// Output buffer; with 2040-byte rows it holds 196078 rows (399,999,120 bytes).
			this.outBufferLength = 400000000;
			this.outRowsCapacity = (this.outBufferLength / this.bytesPerRow);
			this.outBufferLength = (this.outRowsCapacity * this.bytesPerRow);
			this.outBuffer.buffer = ByteBuffer.allocate(this.outBufferLength);
			monitor.setMessage_Level1(lookupStrings[10]);
			// Merge strategy: up to twelve chunks merge in one pass, more use two passes, and a
			// single chunk is already sorted and is just copied.
			if (this.chunks.size() > 1)
			{
				if (this.chunks.size() <= 12)
				{
					if (!this.cancelled) {
						createRuns(monitor);
					}
				}
				else if (!this.cancelled) {
					mergeInPasses(monitor);
				}
			}
			else
			{
				String firstChunkPath = this.chunks.get(0).path;
				Tools_FileSystem.copyFile(firstChunkPath, this.sortedPath);
			}
			monitor.setMessage_Level1(lookupStrings[5]);
			if (!this.cancelled)
			{
				writeIndex(monitor);
			}
			// A cancelled run deletes its whole temp folder; the work folder holding chunks and
			// intermediates is deleted in every case that gets this far.
			if (this.cancelled) {
				Tools_FileSystem.deletePathIfExists(this.tempDir);
			}
			Tools_FileSystem.deletePathIfExists(this.workDir);
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex); }
		return false;
	}

	// Splits the packed text into length-prefixed parts and decodes each one.
	private static int unpackStrings(String packed, int length, int key, String[] strings, int count)
	{
		// The first part's length comes from the length argument; each later part is prefixed by
		// one char whose code is its length, which the loop reads and skips. The return value is
		// the next free slot in strings.
		int position = 0;
		while (true)
		{
			strings[count++] = decodeLookup(packed.substring(position, Math.min(position + length, packed.length())), key);
			position += length;
			if (position >= packed.length()) {
				return count;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * XORs each char with key combined with one of seven masks chosen by position modulo 7, then
	 * interns the result.
	 */
	private static String decodeLookup(String text, int key)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7) {
			case 0:
				mask = 83;
				break;
			case 1:
				mask = 90;
				break;
			case 2:
				mask = 64;
				break;
			case 3:
				mask = 65;
				break;
			case 4:
				mask = 114;
				break;
			case 5:
				mask = 57;
				break;
			default:
				mask = 93;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Same position-cycled XOR as decodeLookup, with its own fixed masks and key.
	 */
	private static String decodeRunMode(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7) {
			case 0:
				mask = 70;
				break;
			case 1:
				mask = 72;
				break;
			case 2:
				mask = 24;
				break;
			case 3:
				mask = 94;
				break;
			case 4:
				mask = 77;
				break;
			case 5:
				mask = 18;
				break;
			default:
				mask = 83;
			}
			chars[i] = (char)(chars[i] ^ (6 ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Same position-cycled XOR as decodeLookup, with its own fixed masks and key.
	 */
	private static String decodeChunkMode(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7) {
			case 0:
				mask = 15;
				break;
			case 1:
				mask = 115;
				break;
			case 2:
				mask = 76;
				break;
			case 3:
				mask = 44;
				break;
			case 4:
				mask = 79;
				break;
			case 5:
				mask = 106;
				break;
			default:
				mask = 31;
			}
			chars[i] = (char)(chars[i] ^ (122 ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Static shared slot: set to null by the static block and replaced with a new four-element
	 * array after a merge when RefractionContext.getTable() is non-null.
	 */
	public static void setTable(int[] values) {
		table = values;
	}

	public static int[] getTable() {
		return table;
	}
}
