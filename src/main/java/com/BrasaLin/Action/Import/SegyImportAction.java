/*
 * Imports a list of SEG-Y files into a refraction project's trace table and its file, file index,
 * shot and receiver tables. execute checks the dictionary file, selects the files not yet listed
 * in the file index table, reads the append flag and opens the tables. It then feeds each file
 * through importSegyFile, which reads blocks of traces into an ensemble, runs the amplitude worker
 * and hands the result to appendEnsemble for header stamping, shot and receiver parsing and
 * appending; in append mode appendEnsemble also calls prepareSampling and appendCompressedData to
 * write group-scaled byte samples to the project's compressed trace file. After all files the
 * trace table is flushed, reopened and re-indexed, nulls in the shot and receiver tables are
 * defaulted, and the tables and summary parameters are saved. The methods share state through
 * fields: the trace counters, the header value range, the sequence number and the sampling layout.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.LinearVelocityModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionWindow;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction extends ActionBase
{
	/**
	 * Overwritten from the project parameters at the start of execute, so the initial false holds
	 * only until then. When true, no file table rows are written, traces get the fixed file value
	 * 1000, trace indices continue after existingTraces, and compressed samples are written.
	 */
	public boolean									appendMode			= false;

	protected Table_Abstract						shotTable;
	protected Table_Abstract						receiverTable;
	/**
	 * Built in openTables over the shot and receiver tables; appendEnsemble passes every ensemble
	 * to both, and their conflict totals appear in the second progress message.
	 */
	protected TableParser							shotParser;
	protected TableParser							receiverParser;
	protected TraceTable_Huge_Wrapper				traceTableWrapper;
	protected TraceTable_Huge						traceTable;

	protected String								projectPath;
	protected ArrayList<String>						fileNames;
	protected ArrayList<Segy>						segyFiles			= new ArrayList<Segy>();

	protected Table_Abstract						fileTable;
	protected Table_Abstract						fileIndexTable;
	protected int									sequenceColumn		= -1;
	protected int									fileNameColumn		= -1;
	protected int									directoryColumn		= -1;
	protected int									indexFileNameColumn	= -1;
	protected int									indexDirectoryColumn	= -1;

	/**
	 * Set in openTables to 999 plus the file table's row count and incremented before each file,
	 * so with 3 existing rows the first imported file gets 1003 and the next 1004.
	 */
	protected int									sequenceNumber;

	protected Segy_Dictionary						segyDictionary		= new Segy_Dictionary();

	protected Grid3D_Conversion						gridConversion;

	/**
	 * totalTraces sums traceCount over the accepted files and is the denominator of the progress
	 * percentage; processedTraces counts traces after the amplitude worker; appendedTraces counts
	 * rows the trace table reports as appended and is added to the stored trace count in
	 * saveParameters.
	 */
	protected long									totalTraces			= 0;
	protected long									processedTraces		= 0;
	protected long									appendedTraces		= 0;

	/**
	 * Start at the opposite extremes so the first value seen sets both; openTables then replaces
	 * them with values stored in the project parameter file, if present, so the range can widen
	 * across imports.
	 */
	protected int									maxHeaderValue		= Integer.MIN_VALUE;
	protected int									minHeaderValue		= Integer.MAX_VALUE;

	/**
	 * Sampling state filled by prepareSampling and read by appendCompressedData: sampleBuffer
	 * holds one input trace, interpolatedBuffer the resampled trace of paddedSampleCount samples,
	 * and bytesPerTrace the size of one compressed trace.
	 */
	protected float[]								sampleBuffer;
	protected float[]								interpolatedBuffer;
	protected int									sampleCount;
	protected float									inputSampleInterval;
	protected int									samplesPerTrace;
	protected float									sampleInterval;
	protected float									traceLength;
	protected int									sampleBufferSize;
	protected int									paddedSampleCount;
	/**
	 * Number of consecutive samples that share one scale factor in the compressed layout.
	 */
	protected int									samplesPerGroup		= 10;
	protected int									groupCount;
	protected int									groupStride;
	protected int									bytesPerTrace;
	/**
	 * In append mode, the trace table row count at the start, advanced by each imported file's
	 * trace count so that later files number their traces after earlier ones.
	 */
	protected long									existingTraces;

	protected AmplitudeWorker						amplitudeWorker		= new AmplitudeWorker();
	protected CubicTraceInterpolator				interpolator		= new CubicTraceInterpolator();

	/**
	 * Filled once in the static block and indexed by fixed positions throughout the class.
	 */
	private static final String[]					STRINGS;

	static
	{
		// Holds 89 entries; the second appendDecoded call starts writing at the count returned by
		// the first.
		String[] strings = new String[89];
		int count = appendDecoded(strings, 0, "", 5, 47);
		appendDecoded(strings, count, "", 20, 127);
		STRINGS = strings;
	}

	// decodes consecutive length-prefixed parts of the data into the target array
	private static int appendDecoded(String[] target, int count, String data, int partLength, int key)
	{
		// The first part's length comes from partLength; after each part, the character at the
		// next position holds the next part's length, and the increment at the top of the loop
		// steps past that prefix character. The substring end is clamped to the data length, so a
		// short last part is still taken.
		int index = -1;
		do
		{
			index++;
			target[count++] = decode(data.substring(index, Math.min(index + partLength, data.length())), key);
			index += partLength;
			if (index < data.length())
			{
				partLength = data.charAt(index);
			}
		}
		while (index < data.length());
		return count;
	}

	/**
	 * Each character is XORed with the key combined with one of seven masks chosen by its position
	 * modulo 7. Since XOR undoes itself, running the same key over the output gives back the
	 * input. The result is interned, so equal entries share one instance.
	 */
	private static String decode(String part, int key)
	{
		char[] chars = part.toCharArray();
		for (int charIndex = 0; charIndex < chars.length; charIndex++)
		{
			int mask;
			switch (charIndex % 7)
			{
				case 0:
					mask = 65;
					break;
				case 1:
					mask = 54;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 119;
					break;
			}
			chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Sets the ActionBase flags for this action, with the title taken from the decoded table.
	 */
	public SegyImportAction()
	{
		enabled = true;
		title = STRINGS[49];
		modifiesProject = false;
		bufferSize = 512;
		refreshOnFinish = true;
		CLEAR_IN_PREVIEW = false;
	}

	/**
	 * Runs the import in a fixed order. The validation steps return false before any table is
	 * touched. openTables must precede the per-file loop because importSegyFile and appendEnsemble
	 * use the tables, parsers and trace table it creates. Any exception is logged to
	 * ExceptionMonitor and turned into false without setting errorMessage here.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			// Validate project parameters
			if (!checkProjectFile())
			{
				return false;
			}

			// Load and validate the segy files
			if (!loadSegyFiles())
			{
				return false;
			}

			// get a flag indicating whether this is new data or we're just appending to an existing file
			try
			{
				// The flag comes from the project parameters, not from this action's parameters;
				// in append mode existingTraces starts at the dataset's current trace table row
				// count, which appendEnsemble uses to number the new traces.
				appendMode = RefractionContext.getInstance().getParameters().bool_get(STRINGS[58], false);
				if (appendMode)
				{
					existingTraces = RefractionContext.getInstance().getDataset().traceTable().rowCount();
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// Open the tables for output
			RefractionContext context = RefractionContext.getInstance();
			projectPath = context.projectPath();
			if (!openTables())
			{
				return false;
			}

			// import each selected segy file
			for (Segy segy : segyFiles)
			{
				try
				{
					// Files after a cancellation are skipped, and importSegyFile also checks the
					// flag between blocks.
					if (!cancelled)
					{
						importSegyFile(segy, monitor);
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}

			// flush contents of trace table appender
			traceTable.finishedAppending(null);

			// The appender is finished before the trace table is reopened and its indexers
			// rebuilt, so both steps see the rows written above.
			RefractionContext.getInstance().reopenTraceTable();

			// Recreate the trace table indexers
			RefractionContext.getInstance().getDataset().recreateIndexers();

			// On cancellation the traces already appended stay flushed, but the file, index, shot
			// and receiver tables and the parameters are not saved.
			if (cancelled)
			{
				errorMessage = STRINGS[35];
				failed = true;
				return false;
			}

			// Save the file and index tables
			fileTable.saveToPath(RefractionContext.getInstance().projectPath());
			fileIndexTable.saveToPath(RefractionContext.getInstance().projectPath());

			// Default any null values in the shot and receiver tables
			replaceNullValues(shotTable);
			// Null filling runs before saveTables so that the database receives the defaulted
			// values.
			replaceNullValues(receiverTable);

			// Save tables and parameters
			saveTables();
			saveParameters();

			// The project is marked unmodified only after the tables and parameters are written;
			// errors in those save steps are logged inside them and do not stop this.
			RefractionContext.getInstance().setModified(false);

			context.reopenTraceTable();
			
			// The model is built from the context's velocity, gradient and start and end range
			// after prepareVelocityModel has run.
			if (context.needsVelocityModel())
			{
				context.prepareVelocityModel();
				LinearVelocityModel velocityModel = new LinearVelocityModel();
				velocityModel.setVelocity(context.modelVelocity);
				velocityModel.setGradient(context.modelGradient);
				velocityModel.setRange(context.modelStart, context.modelEnd);
				context.setVelocityModel(velocityModel);
			}

			// re-create the refraction window
			new RefractionWindow(false, true);

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Loads the file table and file index table from the project path, checks the required file
	 * table columns, takes the shot and receiver tables from the context, reads the stored header
	 * range and creates the trace table appender. A failure anywhere records the exception's
	 * message as errorMessage and returns false.
	 */
	protected boolean openTables()
	{
		try
		{
			String projectPath = RefractionContext.getInstance().projectPath() + "";

			//
			// File table
			//

			try
			{
				// open the file table in the project database
				fileTable = Table_Memory.readTable(projectPath, STRINGS[15]);
				// A missing file table is turned into an exception so that the catch below records
				// its message as errorMessage.
				if (fileTable == null)
				{
					throw new Exception(STRINGS[26]);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// determine the next available sequence number
			sequenceNumber = 999 + fileTable.row_count();

			// get columns for input into the file table table
			sequenceColumn = fileTable.column_indexOfColumn(STRINGS[38]);
			fileNameColumn = fileTable.column_indexOfColumn(STRINGS[34]);
			directoryColumn = fileTable.column_indexOfColumn(STRINGS[74]);
			try
			{
				// All three columns must exist because importSegyFile writes each of them for
				// every new file.
				if (sequenceColumn < 0 || fileNameColumn < 0 || directoryColumn < 0)
				{
					throw new Exception(STRINGS[63]);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			//
			// File index table
			//

			String fileName = STRINGS[81];
			String inputFileName = RefractionContext.getInstance().projectPath() + "" + fileName;
			try
			{
				// The index table file must already exist; this method does not create it.
				if (!Tools_FileSystem.exists_file(inputFileName))
				{
					throw new Exception(STRINGS[1]);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// read the file index table
			fileIndexTable = Table_Memory.readTable(projectPath, STRINGS[65]);
			indexFileNameColumn = fileIndexTable.column_indexOfColumn(STRINGS[34]);
			indexDirectoryColumn = fileIndexTable.column_indexOfColumn(STRINGS[61]);

			// open the shot and receiver tables
			shotTable = RefractionContext.getInstance().shotTable();
			receiverTable = RefractionContext.getInstance().receiverTable();

			// create table parsers for these tables
			shotParser = new TableParser(shotTable, false);
			receiverParser = new TableParser(receiverTable, false);

			// get the maximum and minimum header values from the project parameters
			String parameterPath = RefractionContext.getInstance().projectPath() + STRINGS[44];
			ParameterTree paramTree = new ParameterTree();
			paramTree.read(parameterPath);
			// The current sentinel values serve as defaults, so a project without stored values
			// keeps the extremes until traces update them.
			maxHeaderValue = paramTree.int_get(STRINGS[32], maxHeaderValue);
			minHeaderValue = paramTree.int_get(STRINGS[2], minHeaderValue);

			// get the coordinate conversion
			gridConversion = RefractionContext.getInstance().grid3D();

			// create trace table
			String traceTableFileName = RefractionContext.getInstance().projectPath() + STRINGS[84];
			// The appender is created and moved to the end here; appendEnsemble writes through it
			// and execute finishes it after all files.
			traceTable = new TraceTable_Huge(traceTableFileName, STRINGS[68]);
			traceTable.createAppender();
			traceTable.seekToEnd();

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Builds segyFiles from the parameter's file name list, skipping files that fail isFileOK or
	 * whose short name already appears in the file index table, and sums their trace counts into
	 * totalTraces. It fails when the list is empty, when no file remains, or when the remaining
	 * files hold no traces.
	 */
	protected boolean loadSegyFiles()
	{
		try
		{
			// Get the list of file names from the parameter tree
			if (!parameters.stringList_exists(STRINGS[15]))
			{
				errorMessage = STRINGS[31];
				failed = true;
				return false;
			}
			fileNames = parameters.stringList_get(STRINGS[15]);

			// Open each file and make sure it is ok, and has header definitions
			segyFiles.clear();
			if (fileNames.size() < 1)
			{
				errorMessage = STRINGS[64];
				failed = true;
				return false;
			}
			for (String nextFileName : fileNames)
			{
				// short name used to detect duplicates
				boolean fileAlreadyExists = false;
				String shortFileName = nextFileName.substring(nextFileName.lastIndexOf("") + 1, nextFileName.length());

				// fall back when the short name is empty
				try
				{
					if (shortFileName.length() < 1)
					{
						String directoryName = nextFileName.substring(0, nextFileName.length() - 1);
						shortFileName = directoryName.substring(nextFileName.lastIndexOf(""), directoryName.length());
					}
				}
				catch (Exception e)
				{
					throw e;
				}

				// determine if this file has been imported already
				String projectPath = RefractionContext.getInstance().projectPath() + "";
				// The index table is read from disk again for every candidate name, and names are
				// compared ignoring case. Since the table is saved only after the import, two
				// equal names in the same list are both accepted.
				Table_Abstract inputTable = Table_Memory.readTable(projectPath, STRINGS[65]);
				int indexFileNameColumn = inputTable.column_indexOfColumn(STRINGS[67]);
				for (int rowIndex = 0; rowIndex < inputTable.row_count(); rowIndex++)
				{
					String tableFileName = inputTable.getString(rowIndex, indexFileNameColumn);
					if (tableFileName.equalsIgnoreCase(shortFileName))
					{
						fileAlreadyExists = true;
					}
				}

				// add the file if it was valid and does not already exist
				Segy nextSegyFile = new Segy();
				try
				{
					nextSegyFile.setFileName(nextFileName);
					// Rejected files are skipped without an error; only the totals checked after
					// the loop can fail the call.
					if (nextSegyFile.isFileOK() && !fileAlreadyExists)
					{
						nextSegyFile.setSegyDictionary(segyDictionary);
						segyFiles.add(nextSegyFile);

						totalTraces += nextSegyFile.traceCount();
					}
				}
				catch (Exception e)
				{
					throw e;
				}

			}
			if (segyFiles.size() < 1)
			{
				errorMessage = STRINGS[8];
				failed = true;
				return false;
			}
			else if (totalTraces < 1)
			{
				errorMessage = STRINGS[55];
				failed = true;
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Requires a dictionary file name in the parameters, points segyDictionary at it, and rejects
	 * names the dictionary finds invalid or dictionaries that are not valid pre-stack.
	 * loadSegyFiles then gives this shared dictionary to each accepted file.
	 */
	protected boolean checkProjectFile()
	{
		try
		{
			// get the segy file name
			if (!parameters.string_exists(STRINGS[42]))
			{
				errorMessage = STRINGS[36];
				failed = true;
				return false;
			}
			String segyFileName = parameters.string_get(STRINGS[5]);

			// validate the segy file name
			segyDictionary.setOpenFileName(segyFileName);
			if (!segyDictionary.isFileNameValid())
			{
				errorMessage = STRINGS[27];
				failed = true;
				return false;
			}

			// determine if the trace type is supported as input
			if (!segyDictionary.isValidPreStack())
			{
				errorMessage = STRINGS[66];
				failed = true;
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Records the file in the file index table, and in the file table unless in append mode. It
	 * then reads the traces in blocks of 2000, passes each block through the amplitude worker and
	 * appendEnsemble, and updates the progress monitor after each block. Exceptions are logged and
	 * rethrown, which ends the whole import in execute.
	 */
	protected void importSegyFile(Segy segyFile, IProgressMonitor monitor) throws Exception
	{
		try
		{
			if (cancelled)
			{
				return;
			}

			// resolve the segy file name and add it to the file table
			String fileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
			File file = new File(fileName);
			// The sequence number advances even in append mode, where no file table row is
			// written.
			sequenceNumber++;
			if (!appendMode)
			{
				int rowNumber = fileTable.row_increment();
				fileTable.putInt(rowNumber, sequenceColumn, sequenceNumber);
				fileTable.putString(rowNumber, fileNameColumn, file.getName());
				fileTable.putString(rowNumber, directoryColumn, file.getParent());
			}
			int fileIndexRowNumber = fileIndexTable.row_increment();
			fileIndexTable.putString(fileIndexRowNumber, indexFileNameColumn, file.getName());
			fileIndexTable.putString(fileIndexRowNumber, indexDirectoryColumn, file.getParent());

			// assign the segy dictionary to the file
			segyFile.setSegyDictionary(segyDictionary);

			// Read blocks of traces into ensembles and save
			Ensemble ensemble = new Ensemble();
			long numberOfExistingTraces = 0;
			int indicesToReadCount = 2000;
			long[] indicesToRead = new long[indicesToReadCount];
			// With 4500 traces the blocks start at 0, 2000 and 4000; the last block's array still
			// holds 2000 indices, of which 500 are below traceCount.
			for (int index = 0; index < segyFile.traceCount(); index += indicesToReadCount)
			{
				// break out if cancellation is signaled
				if (cancelled)
				{
					break;
				}

				// source trace indices for this block
				int requestedTraceCount = 0;
				for (int reuseIndex = 0; reuseIndex < indicesToRead.length; reuseIndex++)
				{
					indicesToRead[reuseIndex] = reuseIndex + index;
					if (indicesToRead[reuseIndex] < segyFile.traceCount())
					{
						requestedTraceCount++;
					}
				}

				// clear the ensemble and read the next block of traces
				ensemble.clearTraces(false);
				// The full index array is passed each time, including any indices past the end of
				// the file in the last block.
				segyFile.populateEnsemble(ensemble, indicesToRead, indicesToRead.length, true, appendMode);

				// run the amplitude worker on the ensemble
				amplitudeWorker.performWork(ensemble);
				// The worker's first output replaces the ensemble, so the traces appended and
				// counted below are the ones the worker returns.
				ensemble = amplitudeWorker.output(0);

				// append to trace table
				if (ensemble.traceCount() > 0)
				{
					appendEnsemble(index, ensemble);
				}

				// update progress monitor
				processedTraces += ensemble.traceCount();
				numberOfExistingTraces += ensemble.traceCount();
				String message = String.format(STRINGS[39], processedTraces, shotTable.row_count(), receiverTable.row_count());
				monitor.setMessage_Level1(message);
				message = String.format(STRINGS[50], shotParser.totalConflicts(), receiverParser.totalConflicts());
				monitor.setMessage_Level2(message);
				// loadSegyFiles ensures totalTraces is at least 1; for example, 3000 processed out
				// of 12000 shows 25 percent.
				monitor.setPercentDone((100.0 * (processedTraces)) / (totalTraces));
			}

			// Adding this file's count lets the next file's trace indices start where this one
			// ended.
			if (appendMode)
			{
				existingTraces += numberOfExistingTraces;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Stamps the block's traces with file and trace index headers and lets the shot and receiver
	 * parsers enter them in their tables. It also fills missing headers with -9999, computes
	 * inline and crossline from the grid conversion and appends the ensemble to the trace table;
	 * in append mode it also writes compressed samples. The header range is taken first, before
	 * any header is rewritten, and startingSourceTraceIndex is the block's first trace index
	 * within its file.
	 */
	protected void appendEnsemble(long startingSourceTraceIndex, Ensemble ensemble) throws Exception
	{
		try
		{
			// update minimum and maximum header values
			updateHeaderRange(ensemble);

			// clear existing header values
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[0], STRINGS[13], 0, 0, 0);
			
			// Appended traces all get the fixed file value 1000, while a fresh import uses this
			// file's sequence number.
			if (appendMode)
			{
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[0], STRINGS[3], 0, 1000, 0);
			}else
			{
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[0], STRINGS[3], 0, sequenceNumber, 0);
			}
			
			// set trace indices
			if (appendMode)
			{
				// In append mode the index continues after the existing rows: with existingTraces
				// at 50000, the block starting at source trace 2000 is given 52000. A fresh import
				// uses the source trace index itself.
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[0], STRINGS[6], 0, existingTraces + startingSourceTraceIndex, 1L);
			
			}else
			{
				Tools_Ensemble.setHeaderLong(ensemble, STRINGS[0], STRINGS[21], 0, startingSourceTraceIndex, 1L);
			}

			// insert table indices to shot, receiver tables
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[0], STRINGS[7], 0, 0, 0);
			// The parsers run after the file and index headers are set and before the -9999
			// defaults are applied.
			shotParser.handleEnsemble(ensemble);
			receiverParser.handleEnsemble(ensemble);

			// set null values for missing headers
			if (!segyDictionary.hasEntry(STRINGS[0], STRINGS[11]))
			{
				Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[0], STRINGS[22], -9999.0f);
			}

			// A header is defaulted either when the SEG-Y dictionary lacks the entry or when the
			// ensemble dictionary does not contain it.
			if (!ensemble.dictionary().containsEntry(STRINGS[0], STRINGS[22]))
			{
				Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[0], STRINGS[22], -9999.0f);
			}

			// set remaining header values to null
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[0], STRINGS[10], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[0], STRINGS[73], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[0], STRINGS[48], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[0], STRINGS[52], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[0], STRINGS[12], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[0], STRINGS[24], -9999.0f);

			// populate inline and crossline headers
			Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);

			// append input ensemble to trace table
			int tracesAppended = traceTable.appendEnsemble(ensemble);

			// insert compressed sample data into trace file
			try
			{
				// Compressed samples are written only in append mode. Sampling is prepared again
				// for every ensemble, so the buffers follow the first trace of that ensemble.
				if (appendMode)
				{
					prepareSampling(ensemble);
					appendCompressedData(ensemble);
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// update imported trace count
			appendedTraces += tracesAppended;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Widens minHeaderValue and maxHeaderValue with one integer header from every trace. It
	 * returns without change when the ensemble dictionary lacks the entry, and exceptions are
	 * logged rather than thrown, so the import continues.
	 */
	protected void updateHeaderRange(Ensemble ensemble)
	{
		try
		{
			// get the header position
			if (!ensemble.dictionary().containsEntry(STRINGS[0], STRINGS[56]))
			{
				return;
			}
			int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[0], STRINGS[75]);

			// update min and max header values
			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
			{
				int headerValue = ensemble.trace(traceIndex).header().getInt(headerIndex);
				try
				{
					maxHeaderValue = Math.max(maxHeaderValue, headerValue);
					minHeaderValue = Math.min(minHeaderValue, headerValue);
				}
				catch (Exception e)
				{
					throw e;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes into the context's parameter tree the modification date, the shot and receiver row
	 * counts, the header range and a trace count equal to the stored count plus appendedTraces,
	 * then saves the tree under the project path; errors are only logged.
	 */
	protected void saveParameters()
	{
		try
		{
			// open the parameter tree
			ParameterTree paramTree = RefractionContext.getInstance().getParameters();

			// save the date of modification
			Date date = new Date();
			String dateStr = date.toString();
			long existingTraceCount = paramTree.long_get(STRINGS[85]);
			// With 50000 stored traces and 12000 appended in this run, 62000 is written.
			long totalTraceCount = existingTraceCount +appendedTraces;
			paramTree.string_put(STRINGS[80], dateStr);
			paramTree.int_put(STRINGS[62], shotTable.row_count());
			paramTree.int_put(STRINGS[59], receiverTable.row_count());
			paramTree.long_put(STRINGS[82], totalTraceCount);
			paramTree.int_put(STRINGS[17], maxHeaderValue);
			paramTree.int_put(STRINGS[57], minHeaderValue);

			// save the parameter tree
			String paramFileName = RefractionContext.getInstance().projectPath() + STRINGS[86];
			paramTree.save(paramFileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Replaces the shot, receiver, file and file index tables in the project database by dropping
	 * each one, recreating it from the in-memory table and inserting its rows from row 0, then
	 * prints the elapsed milliseconds. An exception stops the remaining steps and is only logged.
	 */
	protected void saveTables()
	{
		try
		{
			DatabaseConnection database = RefractionContext.getInstance().getDatabase();
			long startTime = System.currentTimeMillis();

			// save the shot and receiver tables
			database.dropTable(STRINGS[23]);
			database.createTable(shotTable);
			database.writeInserts(shotTable, 0);
			database.dropTable(STRINGS[4]);
			database.createTable(receiverTable);
			database.writeInserts(receiverTable, 0);

			// save the file table
			database.dropTable(STRINGS[33]);
			database.createTable(fileTable);
			database.writeInserts(fileTable, 0);

			// save the file index table
			database.dropTable(STRINGS[19]);
			database.createTable(fileIndexTable);
			database.writeInserts(fileIndexTable, 0);

			long stopTime = System.currentTimeMillis();
			System.out.println(STRINGS[88] + Long.toString(stopTime - startTime));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Treats any value below -900000 as null. The first two looked-up columns take the value of
	 * their fallback column in the same row, the first optional column defaults to 1.0, and the
	 * other optional columns default to 0 or 0.0. Optional columns are handled only when the table
	 * has them, so one method serves both the shot and receiver tables.
	 */
	protected void replaceNullValues(Table_Abstract table)
	{
		try
		{
			// Set up table column lookups
			int firstColumn = table.column_indexOfColumn(STRINGS[45]);
			int secondColumn = table.column_indexOfColumn(STRINGS[69]);
			int firstFallbackColumn = table.column_indexOfColumn(STRINGS[83]);
			int secondFallbackColumn = table.column_indexOfColumn(STRINGS[77]);
			table.column_indexOfColumn(STRINGS[78]);

			// Optional columns, looked up only if present
			int optionalColumn1 = -1;
			int optionalColumn2 = -1;
			int optionalColumn3 = -1;
			int optionalColumn4 = -1;
			int optionalColumn5 = -1;
			int optionalColumn6 = -1;
			int optionalColumn7 = -1;
			int optionalColumn8 = -1;
			int optionalColumn9 = -1;
			int optionalColumn10 = -1;
			if (table.column_exists(STRINGS[16]))
			{
				optionalColumn1 = table.column_indexOfColumn(STRINGS[9]);
			}
			if (table.column_exists(STRINGS[71]))
			{
				optionalColumn2 = table.column_indexOfColumn(STRINGS[70]);
			}
			if (table.column_exists(STRINGS[72]))
			{
				optionalColumn3 = table.column_indexOfColumn(STRINGS[46]);
			}
			if (table.column_exists(STRINGS[47]))
			{
				optionalColumn4 = table.column_indexOfColumn(STRINGS[37]);
			}
			if (table.column_exists(STRINGS[29]))
			{
				optionalColumn5 = table.column_indexOfColumn(STRINGS[30]);
			}
			if (table.column_exists(STRINGS[14]))
			{
				optionalColumn6 = table.column_indexOfColumn(STRINGS[18]);
			}
			if (table.column_exists(STRINGS[25]))
			{
				optionalColumn7 = table.column_indexOfColumn(STRINGS[60]);
			}
			if (table.column_exists(STRINGS[79]))
			{
				optionalColumn8 = table.column_indexOfColumn(STRINGS[76]);
			}
			if (table.column_exists(STRINGS[41]))
			{
				optionalColumn9 = table.column_indexOfColumn(STRINGS[87]);
			}
			if (table.column_exists(STRINGS[51]))
			{
				optionalColumn10 = table.column_indexOfColumn(STRINGS[54]);
			}

			// Replace each null value in the table
			for (int rowIndex = 0; rowIndex < table.row_count(); rowIndex++)
			{
				// A value such as -9999 is above the -900000 threshold and is left as it is.
				double firstValue = table.getDouble(rowIndex, firstColumn);
				double secondValue = table.getDouble(rowIndex, secondColumn);

				// fill null values from the fallback columns
				if (firstValue < -900000)
				{
					double fallbackValue = table.getDouble(rowIndex, firstFallbackColumn);
					table.putDouble(rowIndex, firstColumn, fallbackValue);
				}
				if (secondValue < -900000)
				{
					double fallbackValue = table.getDouble(rowIndex, secondFallbackColumn);
					table.putDouble(rowIndex, secondColumn, fallbackValue);
				}

				// default null values in the optional columns
				if (table.column_exists(STRINGS[9]))
				{
					double value = table.getDouble(rowIndex, optionalColumn1);
					try
					{
						if (value < -900000)
						{
							table.putDouble(rowIndex, optionalColumn1, 1.0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[70]))
				{
					double value = table.getDouble(rowIndex, optionalColumn2);
					try
					{
						if (value < -900000)
						{
							table.putDouble(rowIndex, optionalColumn2, 0.0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[46]))
				{
					// This column and the next are read and written as integers, unlike the other
					// optional columns.
					int value = table.getInt(rowIndex, optionalColumn3);
					try
					{
						if (value < -900000)
						{
							table.putInt(rowIndex, optionalColumn3, 0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[37]))
				{
					int value = table.getInt(rowIndex, optionalColumn4);
					try
					{
						if (value < -900000)
						{
							table.putInt(rowIndex, optionalColumn4, 0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[30]))
				{
					double value = table.getDouble(rowIndex, optionalColumn5);
					try
					{
						if (value < -900000)
						{
							table.putDouble(rowIndex, optionalColumn5, 0.0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[18]))
				{
					double value = table.getDouble(rowIndex, optionalColumn6);
					try
					{
						if (value < -900000)
						{
							table.putDouble(rowIndex, optionalColumn6, 0.0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[60]))
				{
					double value = table.getDouble(rowIndex, optionalColumn7);
					try
					{
						if (value < -900000)
						{
							table.putDouble(rowIndex, optionalColumn7, 0.0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[76]))
				{
					double value = table.getDouble(rowIndex, optionalColumn8);
					try
					{
						if (value < -900000)
						{
							table.putDouble(rowIndex, optionalColumn8, 0.0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[87]))
				{
					double value = table.getDouble(rowIndex, optionalColumn9);
					try
					{
						if (value < -900000)
						{
							table.putDouble(rowIndex, optionalColumn9, 0.0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				if (table.column_exists(STRINGS[54]))
				{
					double value = table.getDouble(rowIndex, optionalColumn10);
					try
					{
						if (value < -900000)
						{
							table.putDouble(rowIndex, optionalColumn10, 0.0);
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

	}

	/**
	 * Resamples each trace and packs it into bytesPerTrace bytes: a leading zero float, then
	 * groupCount groups, each a float scale factor followed by samplesPerGroup signed bytes. The
	 * whole block is appended to the end of the project's compressed trace file. prepareSampling
	 * must run first to size the buffers and the layout, and errors are logged rather than
	 * rethrown.
	 */
	protected void appendCompressedData(Ensemble ensemble)
	{
		try
		{
			if (ensemble.traceCount() < 1)
			{
				return;
			}

			// allocate a byte buffer for the input traces
			int bytesNeeded = ensemble.traceCount() * bytesPerTrace;
			ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(1, bytesNeeded);
			byte[] bytes = byteBuffer.array();

			// process each trace into byte array
			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
			{
				// Resample the trace
				EnsembleTrace trace = ensemble.trace(traceIndex);
				FloatArrayWrapper sourceData = trace.data();
				try
				{
					// sampleBuffer grows to the longest trace seen, so it is reused across traces
					// and calls.
					if (sampleBuffer.length < sourceData.length())
					{
						sampleBuffer = new float[sourceData.length()];
					}
				}
				catch (Exception e)
				{
					throw e;
				}
				sourceData.copyToArray(sampleBuffer);
				// The interpolator takes the input at inputSampleInterval from time zero and fills
				// interpolatedBuffer at the project's sampleInterval.
				interpolator.prepareInput(sampleBuffer, 0.0f, inputSampleInterval);
				interpolator.interpolate(interpolatedBuffer, 0.0f, sampleInterval);

				// write a zero leading float for the trace to the byte buffer
				int byteBufferIndex = traceIndex * bytesPerTrace;
				byteBuffer.putFloat(byteBufferIndex, 0.0f);
				byteBufferIndex += 4;

				// compress to bytes
				for (int groupIndex = 0; groupIndex < groupCount; groupIndex++)
				{
					// compute group trace scale factors
					float maxAbs = 1.0e-20f;
					for (int groupSampleIndex = 0; groupSampleIndex < samplesPerGroup; groupSampleIndex++)
					{
						float nextAbs = Math.abs(interpolatedBuffer[groupIndex * samplesPerGroup + groupSampleIndex]);
						maxAbs = Math.max(maxAbs, nextAbs);
					}
					// Scaling by 125 over the group's peak keeps every value within a signed byte,
					// and the 1e-20 floor avoids dividing by zero for an all-zero group. For
					// example, a peak of 2.5 gives a scale of 50, and a sample of -1.3 becomes
					// -65.
					float groupScale = 125.0f / maxAbs;

					// write the group scale factor to the byte buffer
					byteBuffer.putFloat(byteBufferIndex, groupScale);
					byteBufferIndex += 4;

					// write the trace sample group to the byte buffer
					for (int groupSampleIndex = 0; groupSampleIndex < samplesPerGroup; groupSampleIndex++)
					{
						float nextSample = interpolatedBuffer[groupIndex * samplesPerGroup + groupSampleIndex];
						try
						{
							// The cast truncates toward zero before narrowing to a byte.
							int nextInt = (int) (groupScale * nextSample);
							bytes[byteBufferIndex++] = (byte) nextInt;
						}
						catch (Exception e)
						{
							throw e;
						}
					}
				}
			}

			// write the sample group bytes to the compressed trace file
			String fileName = RefractionContext.getInstance().projectPath() + STRINGS[43] + RefractionContext.getInstance().getProjectName() + STRINGS[20];
			RandomAccessFile fileAccess = new RandomAccessFile(fileName, STRINGS[40]);
			// Seeking to the current length makes every call append after the data already in the
			// file.
			long endOfFile = fileAccess.length();
			fileAccess.seek(endOfFile);
			fileAccess.write(byteBuffer.array(), 0, bytesNeeded);
			fileAccess.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Takes the input sample count and interval from the ensemble's first trace, so the ensemble
	 * must hold at least one trace. It then reads the project's samples per trace and sample
	 * interval from the compressed seismic info file to fix the output layout used by
	 * appendCompressedData; errors are only logged.
	 */
	public void prepareSampling(Ensemble ensemble)
	{
		try
		{
			// read the input trace length and sample interval
			int inputSampleCount = ensemble.trace(0).data().length();
			float inputInterval = ensemble.trace(0).data().getSampleInterval();
			try
			{
				sampleCount = inputSampleCount;
				inputSampleInterval = inputInterval;
				sampleBuffer = new float[sampleBufferSize];// input samples
				// Intervals below 0.1 are raised to 0.1.
				if (inputSampleInterval < 0.1f)
				{
					inputSampleInterval = 0.1f;
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// open the compressed seismic file
			CompressedSeismicFile infoFile = new CompressedSeismicFile();
			String fileName = RefractionContext.getInstance().projectPath() + STRINGS[53] + RefractionContext.getInstance().getProjectName() + STRINGS[28];
			try
			{
				// open the info file
				infoFile.setFileName(fileName);

				// determine the number of samples per trace, the sample interval and the trace length
				samplesPerTrace = infoFile.samplesPerTrace();
				sampleInterval = infoFile.sampleInterval();
				traceLength = samplesPerTrace * sampleInterval;

				// verify trace length has a valid value
				if (traceLength < 0)
				{
					traceLength = 0.0f;
				}
			}
			catch (Exception e)
			{
				throw e;
			}

			// determine the number of sample groups
			paddedSampleCount = (int) (0.5 + traceLength / sampleInterval);
			groupCount = paddedSampleCount / samplesPerGroup;
			groupCount = Math.max(groupCount, 1);
			paddedSampleCount = samplesPerGroup * groupCount;
			interpolatedBuffer = new float[paddedSampleCount];

			// prepare for sample group compression
			groupStride = 4 + samplesPerGroup;
			bytesPerTrace = 4 + groupStride * groupCount;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
