/*
 * Imports a list of SEG-Y files into a new output directory. execute first runs four checks in
 * order (dictionary, file list, subdirectory name, paths), and each one stops the run at its first
 * problem by setting errorMessage and failed. It then reads each file in batches of 2000 traces.
 * Each batch is passed to a TraceTableBuilder that fills headerTable, tallied into bins keyed by a
 * per-trace index header, and appended to a TraceTable_Huge created on the first batch. When all
 * files are done, the header and file tables are saved to disk and to a database, followed by a
 * summary parameter file and two bin files.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.TraceTableBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fields carry state between steps. The check methods fill basePath, subDirName, fileNames,
 * segys and the dictionary; execute and initOutputTables then build outputDir and tracePath from
 * them before any trace is read.
 */
public class SegyImportAction2 extends ActionBase{

	protected String basePath = "";
	protected String subDirName = "";
	protected String outputDir = "";
	protected String tracePath = "";
	
	protected ArrayList<String> fileNames = null;
	protected ArrayList<Segy> segys = new ArrayList<Segy>();
	/**
	 * Sum of traceCount() over the files that passed isFileOK, and the denominator of the progress
	 * percentage; loadFileList rejects the run when it stays below 1.
	 */
	protected long totalTraces = 0;
	
	/**
	 * Running count of traces read across all files, not reset between files, so progress climbs
	 * from 0 to about 100 over the whole import.
	 */
	protected long tracesDone = 0;
	
	
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	
	protected boolean useSegyHeaders = true;
	
	protected Table_Abstract headerTable = new Table_Memory();
	protected TraceTableBuilder geometry;
	
	protected Table_Abstract fileTable = new Table_Memory();
	
	/**
	 * Column indexes returned by column_append in initOutputTables; importSegy relies on them, so
	 * the table must be set up before any file is imported.
	 */
	protected int fileIdColumn;
	protected int fileNameColumn;
	protected int filePathColumn;
	
	protected TraceTable_Huge traceTable; 
	/**
	 * Sum of the counts returned by traceTable.appendEnsemble, written to the summary file.
	 */
	protected long appendedCount = 0;
	
	/**
	 * Incremented before each file is recorded, so the first imported file gets id 1000, the
	 * second 1001, and so on.
	 */
	protected int fileNumber = 999;
	protected long sampleLimit = 999;

	/**
	 * Width of one bin in index units: an index of 60 with width 25 falls in bin 2 (60 / 25 = 2.4,
	 * truncated). The width is also written as the first line of each bin file.
	 */
	protected double binWidth = 25;
	protected ArrayList<Bin> primaryBins = new ArrayList<Bin>();
	protected ArrayList<Bin> secondaryBins = new ArrayList<Bin>();
	
	/**
	 * Parameter keys, messages, table and column names and output file suffixes in this class are
	 * all looked up in this table by position, so each index used below must match the entry the
	 * static block places there.
	 */
	private static final String[] stringTable;
	
	//==============================================================================================
	// decode the packed string table
	//==============================================================================================
	static
	{
		String[] decoded = new String[64];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 8;
		int position = -1;
		int xorBase = 4;
		boolean lastPart = false;
		
		while (true)
		{
			++position;
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int ii = 0; ii < chars.length; ++ii)
			{
				int key;
				switch (ii % 7)
				{
					case 0:
						key = 66;
						break;
					case 1:
						key = 1;
						break;
					case 2:
						key = 38;
						break;
					case 3:
						key = 89;
						break;
					case 4:
						key = 2;
						break;
					case 5:
						key = 61;
						break;
					default:
						key = 12;
						break;
				}
				chars[ii] = (char)(chars[ii] ^ (xorBase ^ key));
			}
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			
			if (lastPart)
				break;
			
			// switch to the second packed block
			packed = "";
			packedLength = "".length();
			chunkLength = 6;
			position = -1;
			xorBase = 72;
			lastPart = true;
		}
		
		stringTable = decoded;
	}
	
	//==============================================================================================
	protected class Bin
	{
		/**
		 * Starting the count just above zero lets writeBins divide sum by count for a bin that no
		 * trace reached; it gets an average of 0.0 instead of NaN.
		 */
		public double count = 1.0e-40;
		public double minimum = 0.0;
		public double sum = 0.0;
		public double maximum = 0.0;
	}
	//==============================================================================================	
	
	//==============================================================================================
	// SegyImportAction2()
	//==============================================================================================	
	public SegyImportAction2() 
	{
		super();
		title = stringTable[8];

		// bufferSize is a field inherited from ActionBase.
		bufferSize = 1024;
	}
	
	//==============================================================================================
	// init()
	//==============================================================================================	
	@Override
	protected void initialize() 
	{
	}
	//==============================================================================================
	// initOutputTables()
	//==============================================================================================
  	protected boolean initOutputTables()
   	{
   		try
   		{
   			//----- setup the fileTable
   	   		//-------------------------------------------------------------------------------- 
   	   		fileTable.setName(stringTable[7]);
   	   		
   	   		// column_append returns the new column's index, which is kept in a field because
   	   		// putInt and putString address columns by index.
   	   		fileIdColumn = fileTable.column_append(stringTable[30], DataType.Int);
   	   		fileNameColumn = fileTable.column_append(stringTable[52], DataType.Text);
   	   		filePathColumn = fileTable.column_append(stringTable[24], DataType.Text); 		
   			
   	   		//----- setup the file path
   	   		//-------------------------------------------------------------------------------- 
   			tracePath = Tools_FileSystem.confirmSubDirectoryExists(outputDir, stringTable[50]);
   			
   	   		//----- setup the headerTable
   	   		//--------------------------------------------------------------------------------
   			headerTable.setName(stringTable[57]);
   			// useSegyHeaders is passed to the builder here, so checkDictionary must have read it
   			// before this call.
   			geometry = new TraceTableBuilder(headerTable, useSegyHeaders);
   			// includeAll is set on the builder right after it is constructed.
   			geometry.includeAll = true;
   			
   			return true;
   		}
   		catch(Exception ex) 
   		{
   			ExceptionMonitor.add(ex);
   			
  			errorMessage = ex.getMessage();
  			failed = true;
  			return false;
   		}
   	}

  	//==============================================================================================
	// loadFileList()
	//==============================================================================================
  	protected boolean loadFileList()
   	{
   		try
   		{
   			//----- setup the input fileNames
   	   		//--------------------------------------------------------------------------------
   			if (!parameters.stringList_exists(stringTable[10]))
   			{
   				errorMessage = stringTable[48];
   				 failed = true;
   				 return false;
   			}

   			fileNames = parameters.stringList_get(stringTable[7]);
   			
   			// Files that fail isFileOK are skipped without an error. They add nothing to segys or
   			// totalTraces, so the run fails only when no file contributes a trace.
   			for (String fileName : fileNames)
   			{
   				Segy segy = new Segy();
   				segy.setFileName(fileName);
   				
   				if (segy.isFileOK())
   				{
   					// Every accepted file shares the one dictionary that checkDictionary loaded.
   					segy.setSegyDictionary(segyDictionary);
   					segys.add(segy);
   					totalTraces += segy.traceCount();
   				}
   			}
   			
   			if (totalTraces < 1)
   			{
   	   			errorMessage = stringTable[42];
   	   			 failed = true;
   	   			 return false;
   			}
   			
   			return true;
   		}
   		catch(Exception ex) 
   		{
   			ExceptionMonitor.add(ex);
   			
  			errorMessage = ex.getMessage();
  			failed = true;
  			return false;
   		}
   	}

  	//==============================================================================================
	// checkPaths()
	//==============================================================================================
  	protected boolean checkPaths()
   	{
  		try
   		{
   			//----- check the path
   			//--------------------------------------------------------------------------------
   			if (!parameters.string_exists(stringTable[49]))
   			{
   				errorMessage = stringTable[28];
   				failed = true;
   				return false;
   			}
   			
   			basePath = parameters.string_get(stringTable[14]);
   			// The base path must already exist.
   			if (!Tools_FileSystem.exists_path(basePath))
   			{
   	   			errorMessage = stringTable[40];
   	   			failed = true;
   	   			return false;
   			}

   			//----- get the output dir
   	   		//--------------------------------------------------------------------------------
   			outputDir = basePath + "" + subDirName;
   			if (Tools_FileSystem.exists_path(outputDir))
   			{
   	   			errorMessage = stringTable[46];
   	   			failed = true;
   	   			return false;
   			}
   			
   			return true;
   		}
   		catch(Exception ex) 
   		{
   			ExceptionMonitor.add(ex);
   			
  			errorMessage = ex.getMessage();
  			failed = true;
  			return false;
   		}
   	}

  	//==============================================================================================
	// checkDictionary()
	//==============================================================================================
  	protected boolean checkDictionary()
  	{
  		try
  		{
  			// Read with true as the fallback. The value decides which dictionary entries are
  			// required below and how TraceTableBuilder reads geometry.
  			useSegyHeaders = parameters.bool_get(stringTable[16], true);
  			
  			if (!parameters.string_exists(stringTable[17]))
  			{
  	   			errorMessage = stringTable[29];
  	   			failed = true;
  	   			return false;
  			}
  			
  			String dictName = parameters.string_get(stringTable[27]);
  			
  			segyDictionary.setOpenFileName(dictName);
  			
  			if (!segyDictionary.isFileNameValid())
  			{
  				errorMessage = stringTable[35];
  				failed = true;
  				return false;
  			}

  			// check for a required entry 
  			if (!segyDictionary.hasEntry(stringTable[51], stringTable[36]))
  			{
  				errorMessage = stringTable[41];
  				failed = true;
  				return false;
  			}
  			
  			// the required entries depend on whether segy headers are used
  			if (useSegyHeaders)
  			{
  				if (!segyDictionary.hasEntry(stringTable[21], stringTable[57]))
  				{
  					errorMessage = stringTable[9];
  					failed = true;
  					return false;
  				}
  			}
  			else
  			{
  				if (!segyDictionary.hasEntry(stringTable[57], stringTable[34]))
  				{
  					errorMessage = stringTable[53];
  					failed = true;
  					return false;
  				}
  				
  				if (!segyDictionary.hasEntry(stringTable[57], stringTable[11]))
  				{
  					errorMessage = stringTable[5];
  					failed = true;
  					return false;
  				}
  			}
  			
  			// These last two entries are required whatever useSegyHeaders holds.
  			if (!segyDictionary.hasEntry(stringTable[57],stringTable[31]))
			{
				errorMessage = stringTable[18];
				failed = true;
				return false;
			}
  			
  			if (!segyDictionary.hasEntry(stringTable[57],stringTable[1]))
			{
				errorMessage = stringTable[54];
				failed = true;
				return false;
			}

  			return true;
  		}
  		catch(Exception ex) 
   		{
   			ExceptionMonitor.add(ex);
   			
  			errorMessage = ex.getMessage();
  			failed = true;
  			return false;
   		}
  	}

  	//==============================================================================================
  	// readSubDirName()
  	//==============================================================================================
  	protected boolean readSubDirName()
  	{
  		try
  		{
  	   		//----- get the subdirectory name
   	   		//--------------------------------------------------------------------------------
  			if (!parameters.string_exists(stringTable[59]))
   			{
   	   			errorMessage = stringTable[58];
   	   			failed = true;
   	   			return false;
   			}
   			
   			subDirName = parameters.string_get(stringTable[13]);
   			// Names of length 0 or 1 are rejected.
   			if (subDirName.length() <= 1)
   			{
				errorMessage = stringTable[33];
				failed = true;
				return false;
   			}
   			
   			return true;
  		}
   		catch(Exception ex) 
   		{
   			ExceptionMonitor.add(ex);
   			
  			errorMessage = ex.getMessage();
  			failed = true;
  			return false;
   		}
  		
  	}
  	
  	//==============================================================================================
	// do the work
	//==============================================================================================
	@Override
	public boolean execute(IProgressMonitor monitor)
   	{
  		try 
   		{	
   			// The order matters. checkDictionary sets useSegyHeaders and loads segyDictionary
   			// before loadFileList hands that dictionary to each Segy, and readSubDirName must fill
   			// subDirName before checkPaths joins it onto basePath.
   			if (!checkDictionary())
   				return false;

   			if (!loadFileList())
   				return false;
   			
   			if (!readSubDirName())
   				return false;
   			
   			if (!checkPaths())
   				return false;
   			
   			// checkPaths has just confirmed this path did not exist. The returned path becomes
   			// outputDir and is the base for tracePath in initOutputTables.
   			outputDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, subDirName);
   			
   			if (!initOutputTables())
   				return false;
   			
   			//----- import each of the segy files
   			//--------------------------------------------------------------------------------
   			
   			for (Segy segy : segys)
   			{
   				// Once cancelled is set, the remaining files are skipped, but the loop still
   				// finishes so the trace table is closed below.
   				if (cancelled) continue;
   				importSegy(segy, monitor);
   			}
   			
   			//----- finish off the trace table
   			//--------------------------------------------------------------------------------
   			traceTable.finishedAppending(null);
   			if (cancelled)
   			{
   				// A cancelled run leaves no partial output: the whole new directory is removed and
   				// the call reports failure.
   				Tools_FileSystem.deletePathIfExists(outputDir);
   				
   				errorMessage = stringTable[37];
   				failed = true;
   				return false;
   			}
   			traceTable = null;
   			
   			//----- save the other tables and summary
   			//--------------------------------------------------------------------------------
   			monitor.setMessage_Level1(stringTable[12]);
   			TraceTable_Huge_Wrapper traceTableWrapper = new TraceTable_Huge_Wrapper(tracePath);

   			monitor.setMessage_Level1(stringTable[38]);
   			headerTable.saveToPath(outputDir);
   			fileTable.saveToPath(outputDir);
   			
   			String dbType = stringTable[61];

	        String tablePath = outputDir + stringTable[39];

	        // The header and file tables are also written to a database at tablePath: each table
	        // is created and then filled with insert statements. The elapsed milliseconds are
	        // printed to standard output.
	        DatabaseConnection dbs = JdbcHelper.createSource(dbType, 
	        		false, tablePath);
	        long stime = System.currentTimeMillis();
	        dbs.createTable(headerTable);
	        dbs.writeInserts(headerTable,0);
	        dbs.createTable(fileTable);
	        dbs.writeInserts(fileTable,0);
	        long etime = System.currentTimeMillis();
	        System.out.println(stringTable[25] + Long.toString(etime - stime));

   			// The dictionary gets a file name inside outputDir, and the summary records that name.
   			String dictName = outputDir + stringTable[45] + Segy_Dictionary.fileExtension;
   			segyDictionary.setFileName(dictName);

   			ParameterTree tree = new ParameterTree();

   			java.util.Date d = new Date();
   			String dString = d.toString();

   			// The summary holds the database type, the header mode, the header row count, the
   			// total traces appended and the dictionary path, plus the current time as text from
   			// Date.toString().
   			tree.string_put(stringTable[3], dbType);
   			tree.bool_put(stringTable[2], useSegyHeaders);
   			tree.int_put(stringTable[0], headerTable.row_count());
   			tree.long_put(stringTable[23], appendedCount);
   			tree.string_put(stringTable[62], stringTable[55]);
   			tree.string_put(stringTable[27], dictName);
   			tree.string_put(stringTable[56], dString);

   			String summaryFileName = outputDir + stringTable[6];
   			tree.save(summaryFileName);
   			
   			String logfileName = outputDir + stringTable[4];

   			// Each bin list goes to its own file in outputDir.
   			writeBins(primaryBins, stringTable[20]);
   			writeBins(secondaryBins, stringTable[43]);
   			
   			return true;
   		} 
   		catch (Exception ex) 
   		{
  			ExceptionMonitor.add(ex);
  			
  			errorMessage = ex.getMessage();
  			failed = true;
  			return false;
   		}
   	}

  	//==============================================================================================
  	// writeBins()
  	//==============================================================================================
  	protected void writeBins(ArrayList<Bin> bins, String name)
  	{
  		try
  		{
  			// Errors here are recorded by ExceptionMonitor and not passed on, so a failed bin file
  			// does not fail the import.
  			String fileName = outputDir + "" + name;

  			BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
  			
  			// File layout: the first line holds the bin count and binWidth; each following line
  			// holds one bin's average and count.
  			writer.write(Integer.toString(bins.size()));
  			writer.write(stringTable[63]);
  			writer.write(Double.toString(binWidth));
  			writer.newLine();

  			for (Bin bin : bins)
  			{
  				// For a bin that received coordinates 100 and 140, the average is 240 / (2 +
  				// 1e-40), which is 120.0.
  				double average = bin.sum / bin.count;
  				writer.write(Double.toString(average));
  				writer.write(stringTable[26]);
  				writer.write(Double.toString(bin.count));
  				writer.newLine();
  			}
  			
  			writer.close();
  		}
  		catch (Exception ex)
  		{
  			ExceptionMonitor.add(ex);
  		}
  	}


  	//==============================================================================================
 	// accumulateBins()
 	//==============================================================================================
  	protected void accumulateBins(Ensemble ensemble)
  	{
  		try
  		{
  			Tools_Ensemble.findFirstValidSample(ensemble);
  			
  			EnsembleHeaderDictionary dictionary = ensemble.dictionary();

  			// Entry indexes are looked up once per ensemble and reused for every trace in the
  			// loop.
  			int sampleEntry = dictionary.getEntryIndex(stringTable[51], stringTable[44]);
  			int indexEntry = ensemble.dictionary().getEntryIndex(stringTable[51], stringTable[47]);
  			int validEntry = ensemble.dictionary().getEntryIndex(stringTable[51], stringTable[22]);
  			
  			for (int ii = 0; ii < ensemble.traceCount(); ++ii)
  			{
  				EnsembleTrace trace = ensemble.trace(ii);
  				
  				FloatArrayWrapper data = trace.data();
  				
  				int sampleCount = trace.header().getInt(sampleEntry);
  				
  				// Sample coordinate of the trace's recorded sample count. With a shifted
  				// first-sample coordinate of 0, an interval of 4 and a count of 250, the result is
  				// 1000.
  				double sampleCoord = data.getFirstSampleCoord_WithShifts() + data.getSampleInterval() * sampleCount;

  				double index = trace.header().getDouble(indexEntry);

  				int valid = trace.header().getInt(validEntry);
  				
  				// skip invalid traces
  				if (valid != 1 || sampleCount <= 0 || index < 0 || sampleCoord < 0) 
  					continue;
  				
  	  			int binNum = (int)(index / binWidth);
  	  			
  	  			while(binNum >= primaryBins.size()) primaryBins.add(new Bin());
  	  			while(binNum >= secondaryBins.size()) secondaryBins.add(new Bin());
  	  			
  	  			Bin bin = secondaryBins.get(binNum);
  	  			
  	  			// accumulate a bin
  	  			Bin pbin = primaryBins.get(binNum);

  	  			bin.count += 1;
  	  			bin.sum += sampleCoord;
  	  			
  	  			pbin.count += 1;
  	  			// Counts rise in step, but each primary sum gets 20 more per trace, so a primary
  	  			// average in writeBins sits about 20 above the secondary average of the same bin.
  	  			pbin.sum = pbin.sum + sampleCoord + 20;
  	  			
  			}
  			
  		}
  		catch (Exception ex)
  		{
  			ExceptionMonitor.add(ex);
  		}

  	}

  	//==============================================================================================
  	// appendEnsemble()
  	//==============================================================================================
  	protected void appendEnsemble(long segyTraceIndex, Ensemble ensemble) throws Exception
  	{
  		try
  		{
  			// Before geometry and binning see the batch, the helpers write fileNumber and the
  			// batch's first SEG-Y trace index (with 1L) into header entries.
  			Tools_Ensemble.setHeaderValue(ensemble, stringTable[32], stringTable[15], 0,
  					fileNumber, 0);
  			Tools_Ensemble.setHeaderLong(ensemble, stringTable[51], stringTable[19], 0,
  					segyTraceIndex, 1L);

  			// load the geometry
  			geometry.loadEnsemble(ensemble);
  			
  			accumulateBins(ensemble);

  			// The trace table is created on the first non-empty batch, using that ensemble as its
  			// template. Later batches only append.
  			if (traceTable == null)
  				traceTable = new TraceTable_Huge(tracePath, stringTable[51], ensemble, 8);

			int appendCount  = traceTable.appendEnsemble(ensemble);
			appendedCount += appendCount;
  		}
  		catch (Exception ex)
  		{
  			ExceptionMonitor.add(ex);
  			// The exception is rethrown after logging so that importSegy, and then execute, stop
  			// the run and mark it failed.
  			throw ex;
  		}
  	}
  	
  	//==============================================================================================
	// importSegy()
	//==============================================================================================
	protected void importSegy(Segy segy, IProgressMonitor monitor) throws Exception
	{
  		try
  		{
			if (cancelled) return;
			
			// file.getName() and getParent() below split the file's path into name and directory;
			// the path is first passed through convertToUnixFileName.
			String segyfileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());

			File file = new File(segyfileName);
			
			++fileNumber;
			
			//----- write fileTable data
			//--------------------------------------------------------------------------------  		 
			int fileRow = fileTable.row_increment();

			fileTable.putInt(fileRow, fileIdColumn, fileNumber);
			fileTable.putString(fileRow, fileNameColumn, file.getName());
			fileTable.putString(fileRow, filePathColumn, file.getParent());

			Ensemble ensemble = new Ensemble();
			
			// read the traces in batches
			int batch_size = 2000;
			long[] segyIndexes = new long[batch_size];		// segy trace indexes of the batch
			long firstIndex = 0;							// index of the first trace in the batch
			
			segy.setSegyDictionary(segyDictionary);

			// Batches start at 0, 2000, 4000 and so on. With 4500 traces, three batches run, and
			// the loop ends when firstIndex reaches 6000. Cancellation is checked before each
			// batch.
			while(firstIndex < segy.traceCount() && !cancelled)
			{
				
				// Every batch requests 2000 consecutive indexes from firstIndex onward, and
				// populateEnsemble is given that full count on every pass, including the last.
				for (int ii = 0; ii < batch_size; ++ii)
					segyIndexes[ii] = firstIndex + ii;
				
				// The one ensemble is reused across batches, so it is cleared before each fill.
				ensemble.clearTraces(false);

				segy.populateEnsemble(ensemble, segyIndexes, batch_size, true, true);

				if (ensemble.traceCount() > 0)
				{
					appendEnsemble(firstIndex, ensemble);
				}
				
				// Progress counts the traces actually placed in the ensemble, not the 2000
				// requested.
				tracesDone += ensemble.traceCount();
				
				String text = String.format(stringTable[60], tracesDone, headerTable.row_count());
				monitor.setMessage_Level1(text);	
			    monitor.setPercentDone(100.0 * tracesDone / (double)totalTraces);
			    
			    firstIndex += batch_size;
			}

			System.gc();
  		}
  		catch (Exception ex)
  		{
  			ExceptionMonitor.add(ex);
  			throw ex;
  		}
		
	}
	

	//==============================================================================================
	
}
