package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Math.GridTransform;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/*
**
** Segy Import::
**
** Imports a list of SEGY files into a new project directory:
**	the trace table, the conflict tables, the file table,
**	the database tables and the project parameters.
**
** NOTICE:: order of initialization is extremely important.
**
** .execute :: call sequence
**
**	readGridSize ()
**	checkPrerequisites ()				<- overridable
**	loadDictionary ()
**	loadSegyFiles ()
**	readProjectName ()
**	checkOutputDirectory ()
**	prepareTables ()
**	scanSegy (Segy, IProgressMonitor)		for each file
**	importSegy (Segy, IProgressMonitor)	for each file
**
*/
@SuppressWarnings("unchecked")
public class SegyImport extends ActionBase {
	
	
	
	//*********************************************************
	//                    BASE PATH
	//
	//*********************************************************
	protected String			basePath;



	//*********************************************************
	//               PROJECT NAME
	//---------------------------------------------------------
	// * this name is used with the 
	//		base path to construct the full
	//		output directory for the project data fileNames.
	//
	//*********************************************************
	protected String			projectName;



	//*********************************************************
	//              OUTPUT DIRECTORY
	//---------------------------------------------------------
	//	
	// * full path of the project directory (base path + project name)
	//
	//*********************************************************
	protected String			outputDir;



	// full path on the shared trace data file
	protected String			traceTablePath;

	//*********************************************************
	//                 SEGY FILE NAMES
	// * the full fileNames of SEGY files to be imported
	//
	//*********************************************************
	protected ArrayList<String>	fileNames;

	//*********************************************************
	//                         SEGYS
	// * a list of all of the segys that we are importing
	//
	//*********************************************************
	protected ArrayList<Segy>	segys;
	
	
	
	//*********************************************************
	//                     GRID SIZE
	//---------------------------------------------------------
	//
	//
	//*********************************************************
	protected String		gridSize;




	//*********************************************************
	//             AUXILIARY TEXT
	//---------------------------------------------------------
	//
	//	* auxiliaryText is a string that is carried through to the saved project parameters
	//
	//***
	protected String		auxiliaryText;



	// total trace count across all of the import files
	protected long totalTraceCount;

	// the current trace (index into the total counted across all of the import files).
	protected long tracesProcessed;




	//*********************************************************
	//                      DICTIONARY
	//---------------------------------------------------------
	// * loaded from the parameters, unless a preset
	//		dictionary has been assigned.
	//
	//*********************************************************
	protected Segy_Dictionary	segyDictionary;
	
	public Segy_Dictionary presetDictionary;



	protected Grid3D_Conversion		gridConversion;

	protected Table_Abstract		inlineTable;
	protected TableParser			inlineParser;

	protected Table_Abstract		crosslineTable;
	protected TableParser			crosslineParser;

	protected Table_Abstract		fileTable;
	protected int				indexColumn;
	protected int				nameColumn;
	protected int				directoryColumn;



	protected TraceTable_Huge	traceTable;




	// number of traces appended to the trace table
	protected long appendedTraceCount;
	protected int maxHeaderValue;
	protected int minHeaderValue;
	protected int fileCounter;



	protected long sequenceId;
	
	
	
	
	//***************************************
	// inlineBinSize
	//
	//***
	double inlineBinSize;
	
	
	protected ProjectCreator		projectCreator;

	protected GridTransform			gridTransform;


	// a single SEG-Y file imported with its samples (importSegyFile)
    protected String           tracePath              = "";
    protected String           dataMode               = STRINGS[17];
    protected boolean          postStack              = true;

    protected String           fileName;
    protected Segy             segy                   = new Segy();
    protected long             traceCount             = 0;
    protected Geometry         geometry               = new Geometry();
    protected long             sequenceCount          = 0;
    protected String           tableDirectory;
    protected String           tableFile;
    protected DatabaseConnection databaseConnection;
    protected Table_Abstract   table;
    protected long             sequenceNumber         = 1;

    private static final String[] STRINGS;

    // Decodes the class's string constants when the class is loaded
    static
    {
        String[] strings     = new String[56];
        int      count       = 0;
        String   encoded     = "";
        int      length      = "".length();
        char     chunkLength = '\u000b';
        int      key         = 58;
        boolean  secondPart  = false;
        int      position    = -1;

        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();

            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            strings[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < length)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }

            if (secondPart)
            {
                break;
            }

            secondPart  = true;
            encoded     = "";
            length      = "".length();
            chunkLength = '\u0018';
            key         = 91;
            position    = -1;
        }

        STRINGS = strings;
    }



	private static final String[] lookup;



	//*************************************************
	// decode the packed lookup strings
	//*************************************************
	static {
		String[] decoded = new String [100];
		int count = 0;
		
		String[] packed = { "", "" };
		char[] firstLength = { '\u001b', '\u001d' };
		
		for (int part = 0; part < packed.length; part++) {
			String data = packed [part];
			int length = firstLength [part];
			int position = 0;
			
			// each entry is followed by the length of the next one
			while (true) {
				decoded [count++] = decode (data.substring(position, Math.min(position + length, data.length())));
				
				position += length;
				
				if (position >= data.length ()) {
					break;
				}
				
				length = data.charAt (position);
				position++;
			}
		}
		
		lookup = decoded;
	}
	
	
	
	private static String decode (String text) {
		char[] chars = text.toCharArray ();
		
		for (int i = 0; i < chars.length; i++) {
			int key;
			
			switch (i % 7) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 114;
					break;
				case 4:
					key = 95;
					break;
				case 5:
					key = 83;
					break;
				default:
					key = 17;
					break;
			}
			
			chars [i] = (char) (chars [i] ^ (104 ^ key));
		}
		
		return new String (chars).intern ();
	}


	
	//*************************************************
	// constructor
	//*************************************************
	public SegyImport () {
		title = lookup [10];
		
		// base path (path on which all project sub-paths are created).
		basePath = "";
		// blank project name
		projectName = "";
		// blank output directory (full path of project folder directory to be created).
		outputDir = "";
		// blank trace table path
		traceTablePath = "";
		// blank file names list (need to enter files names from some other source)
		fileNames = null;
		
		gridSize = "";
		
		auxiliaryText = "";
		
		// create an empty list of segy files.
		//
		segys = new ArrayList<> ();
		
		
		//*****************************************
		// total, and tracesProcessed
		//
		//***
		totalTraceCount		= 0;
		tracesProcessed		= 0;
		
		
		segyDictionary = new Segy_Dictionary ();
		
		// no preset dictionary
		presetDictionary = null;
		
		gridConversion = new Grid3D_Conversion ();
		
		inlineTable = new Table_Memory ();
		inlineParser = null;
		
		crosslineTable = new Table_Memory ();
		crosslineParser = null;
		
		fileTable = new Table_Memory ();
		
		indexColumn		= 0;
		nameColumn		= 0;
		directoryColumn	= 0;
		
		
		//***************************************
		// trace table (huge)
		//
		//***
		traceTable = null;
		
		// vv : appendedTraceCount
		// counter for keeping up with total number of traces that are appended to the trace table
		//
		//***
		appendedTraceCount = 0;
		
		// vv : VALUES
		//
		//***
		maxHeaderValue = Integer.MIN_VALUE;
		minHeaderValue = Integer.MAX_VALUE;
		
		fileCounter = 1000 - 1;
		sequenceId = 1000 - 1;
		
		// vv : inlineBinSize
		// defaults to 20.
		//
		//***
		inlineBinSize = 20.0;
		

		
		// vv : projectCreator
		//
		//***
		projectCreator = null;
		
		gridTransform = new GridTransform ();
		

		
		bufferSize = 1024;
	}
	
	
	
	
	//*************************************************
	// initialize
	//
	//
	//*************************************************
	@Override
	protected void initialize () {
	}
	
	
	
	
	//******************************************************************
	// prepareTables
	//
	//******************************************************************
	protected boolean prepareTables () {
		try {
			//*****************************************************
			//	file table
			//
			//*****************************************************
			fileTable.setName (lookup [9]);
			
			indexColumn = fileTable.column_append (lookup [4], DataType.Int);
			
			nameColumn = fileTable.column_append (lookup [60], DataType.Text);
			
			directoryColumn = fileTable.column_append (lookup [56], DataType.Text);
			
			// vv : traceTablePath
			// full path on the shared trace table file
			//
			//***
			traceTablePath = Tools_FileSystem.confirmSubDirectoryExists (outputDir, lookup [6]);


			
			
			
			//*****************************************************
			//	cross-line conflicts table
			//
			//*****************************************************
			crosslineTable.setName (lookup [91]);
			crosslineParser = new TableParser (crosslineTable);
			
			
			//*****************************************************
			//	in-line conflicts table
			//
			//*****************************************************
			inlineTable.setName (lookup [31]);
			inlineParser = new TableParser (inlineTable);
		}
		
		
		
		//*********************************************************
		//	on exception
		//
		//*********************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage ();
			
			failed = true;
			
			return false;
		}
		
		
		
		//*********************************************************
		// return true : all OK
		//
		//*********************************************************
		return true;
	}
	
	
	
	//*************************************************
	// checkPrerequisites
	//
	//
	//*************************************************
	protected boolean checkPrerequisites () {
		return true;
	}
	
	
	
	//*************************************************
	// readGridSize
	//
	//
	//*************************************************
	protected boolean readGridSize () {
		try {
			//**************************************************************
			//	check to see if the parameters include a gridSize
			//
			//**************************************************************
			if (! parameters.string_exists (lookup [54])) {
				errorMessage = lookup [26];
				
				failed = true;
				
				return false;
			}
			
			//*****************************************************
			// grab the grid size spec out of the parameters
			//
			//*****************************************************
			try {
				gridSize = parameters.string_get (lookup [30]);
				
				// anything other than the one accepted spec falls back to the default
				if (! gridSize.equalsIgnoreCase (lookup [41])) {
					gridSize = lookup [17];
				}
			}
			
			
			//*********************************************************
			//	on exception, pass it on
			//
			//*********************************************************
			catch (Exception e) {
				throw e;
			}
			
			
			
			//*********************************************************
			// convert the grid size spec into a bin size
			//
			//**************************************************************
			double binSize = Pecos.gridSize (gridSize);
			
			gridConversion.setBinSize (binSize, binSize);
		}
		
		
		
		//*********************************************************
		//	on exception
		//
		//*********************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage ();
			
			failed = true;
			
			return false;
		}
		
		
		
		return true;
	}
	
	
	
	//*************************************************
	// loadSegyFiles
	//
	//
	//*************************************************
	protected boolean loadSegyFiles () {
		//*********************************************************
		// make sure there are any parameters at all.
		//
		//*********************************************************
		try {
			if (! parameters.stringList_exists (lookup [70])) {
				errorMessage = lookup [98];
				
				failed = true;
				
				return false;
			}
			
			
			
			// if so, retrieve the string list
			fileNames = parameters.stringList_get (lookup [9]);
			
			
			//*****************************************************
			// for each file in the list, attempt to load it as an SEGY file
			//
			//*****************************************************
			for (Iterator iterator = fileNames.iterator (); iterator.hasNext ();) {
				String fileName = (String) iterator.next ();
				
				Segy segy = new Segy ();
				
				try {
					segy.setFileName (fileName);
					boolean fileOK = segy.isFileOK ();
					
					//*************************************************
					// if the file succeeds, add to our list
					//
					//*************************************************
					if (fileOK) {
						segy.setSegyDictionary (segyDictionary);
						
						//*************************************************
						// add the segy to our list
						//
						//*************************************************
						segys.add (segy);
						
						//*************************************************
						// update the totalTraceCount
						//
						//*************************************************
						totalTraceCount += segy.traceCount ();
					}
				}
				
				
				
				//*********************************************************
				//	on exception
				//
				//*********************************************************
				catch (Exception e) {
					throw e;
				}
			}
			
			
			
			//*********************************************************
			// make sure we have some valid segy files
			//
			//*********************************************************
			if (totalTraceCount < 1) {
				errorMessage = lookup [14];
				
				failed = true;
				
				return false;
			}
		}
		
		
		
		//*********************************************************
		//	on exception
		//
		//*********************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage ();
			
			failed = true;
			
			return false;
		}
		
		
		
		return true;
	}
	
	
	
	//******************************************************************
	// checkOutputDirectory
	//
	//******************************************************************
	protected boolean checkOutputDirectory () {
		try {
			//*****************************************************
			// make sure there is a base path parameter
			//
			//*****************************************************
			if (! parameters.string_exists (lookup [99])) {
				errorMessage = lookup [33];
				
				failed = true;
				
				return false;
			}
			
			
			
			// now grab the base path out of the parameters
			basePath = parameters.string_get (lookup [22]);
			
			
			
			// does this path exist?
			if (! Tools_FileSystem.exists_path (basePath)) {
				errorMessage = lookup [8];
				
				failed = true;
				
				return false;
			}
			
			
			
			// otherwise, we build the output - dir
			outputDir = basePath + "" + projectName;
			
			
			
			// now, does this output directory already exist?
			// if so, that is a failure
			//
			if (Tools_FileSystem.exists_path (outputDir)) {
				errorMessage = lookup [18];

				failed = true;

				return false;
			}
		}
		
		
		
		//*****************************************************
		// for any exceptions, return an error code
		//
		//*****************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage ();
			
			failed = true;
			
			return false;
		}



		return true;
	}
	
	
	
	//**************************************************************
	// loadDictionary
	//
	//**************************************************************
	protected boolean loadDictionary () {
		try {
			//*****************************************************
			//	this projects use of the dictionary may have been
			// pre-set.  if so, then use the preset.
			//
			//*****************************************************
			if (presetDictionary != null) {
				segyDictionary = presetDictionary;

				return true;
			}



			//*****************************************************
			//	check parameters first
			//
			//*****************************************************
			if (! parameters.string_exists (lookup [13])) {
				errorMessage = lookup [96];
				
				failed = true;
				
				return false;
			}
			
			
			
			//*****************************************************
			//	get file name
			//
			//*****************************************************
			String dictionaryPath = parameters.string_get (lookup [51]);
			
			segyDictionary.setOpenFileName (dictionaryPath);
			
			
			
			//**************************************************************
			// if the file name is Invalid, return error
			//
			//**************************************************************
			if (segyDictionary.isFileNameValid () == false) {
				errorMessage = lookup [34];
				
				failed = true;
				
				return false;
			}
		}
		
		
		
		//*********************************************************
		//	on exception
		//
		//*********************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage ();
			
			failed = true;
			
			return false;
		}



		return true;
	}
	
	
	
	//******************************************************************
	// readProjectName
	//
	//******************************************************************
	protected boolean readProjectName () {
		try {
			//*****************************************************
			// make sure there is a project parameter
			//
			//*****************************************************
			if (! parameters.string_exists (lookup [90])) {
				errorMessage = lookup [21];
				
				failed = true;
				
				return false;
			}
			
			
			
			// now grab the project name out of the parameters
			projectName = parameters.string_get (lookup [84]);
			
			
			
			// if the project name is too short, fail
			//
			if (projectName.length () <= 1) {
				errorMessage = lookup [40];
				
				failed = true;
				
				return false;
			}

			
		}
		
		
		
		//*****************************************************
		// for any exceptions, return an error code
		//
		//*****************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage ();
			
			failed = true;
			
			return false;
		}



		return true;
	}
	
	
	
	//**************************************************************
	// execute
	//
	//**************************************************************
	@Override
	public boolean execute (IProgressMonitor monitor) {
		// without a list of SEG-Y files, one file is imported with its samples
		if (! parameters.stringList_exists (lookup [70])) {
			return importSegyFile (monitor);
		}
		
		try {
			//
			// * get database name
			//*************
			String datasourceName = lookup [24];



			//**************************************************************
			//
			// call : readGridSize
			//
			//**************************************************************
			if (! readGridSize ()) {
				return false;
			}



			if (! checkPrerequisites ()) {
				return false;
			}



			//*********************************************************
			//	call : loadDictionary
			//*********************************************************
			if (! loadDictionary ()) {
				return false;
			}



			//**************************************************************
			//	call : loadSegyFiles
			//*****************************************************************
			if (! loadSegyFiles ()) {
				return false;
			}



			//*********************************************************
			//	call : readProjectName
			//*********************************************************
			if (! readProjectName ()) {
				return false;
			}


			//**************************************************************
			//	call : checkOutputDirectory
			//*****************************************************************
			if (! checkOutputDirectory ()) {
				return false;
			}


			//*********************************************************
			//	construct the project directory.
			//
			//*********************************************************
			outputDir = Tools_FileSystem.confirmSubDirectoryExists (basePath, projectName);


			//**************************************************************
			//	call : prepareTables
			//*****************************************************************
			if (! prepareTables ()) {
				return false;
			}


			//*****************************************************************
			//	call : scanSegy		for each segy file
			//
			// collect the points that the grid transform is fitted to.
			//
			//*****************************************************************
			for (Iterator iterator = segys.iterator (); iterator.hasNext ();) {
				Segy segy = (Segy) iterator.next ();
				
				try {
					if (cancelled) {
						break;
					}
					else {
						scanSegy (segy, monitor);
					}
				}
				catch (Exception e) {
					throw e;
				}
			}
			//**************************************************
			//	fit the transform to the scanned points
			gridTransform.computeFit ();


			//*****************************************************************
			//	call : importSegy		for each segy file
			//
			//*****************************************************************
			for (Iterator iterator = segys.iterator (); iterator.hasNext ();) {
				Segy segy = (Segy) iterator.next ();
				
				try {
					if (cancelled) {
						break;
					}
					else {
						importSegy (segy, monitor);
					}
				}
				catch (Exception e) {
					throw e;
				}
			}


			//*********************************************************
			//	call : finishedAppending
			//*********************************************************
			if (traceTable != null) {
				traceTable.finishedAppending (null);
			}
			if (failed) {
				return false;
			}



			//**************************************************************
			// was this a cancel?
			//
			//**************************************************************
			if (cancelled) {
				Tools_FileSystem.deletePathIfExists (outputDir);

				errorMessage = lookup [68];

				failed = true;

				return false;
			}



			//*********************************************************
			//	release the trace table
			//*******************************************************************
			traceTable = null;

			monitor.setMessage_Level1 (lookup [80]);

			new TraceTable_Huge_Wrapper (traceTablePath);

			monitor.setMessage_Level1 (lookup [85]);


			//*********************************************************
			// sub-directories for the database instance
			//
			//*********************************************************
			String conveyanceDirectory =
				Tools_FileSystem.confirmSubDirectoryExists (outputDir, lookup [15]);

			String PSQL_SubDirectoryName =
				Tools_FileSystem.confirmSubDirectoryExists (conveyanceDirectory, lookup [27]);



			//*****************************************************************
			//	save the file table into the project directory
			//
			//*****************************************************************
			fileTable.saveToPath (outputDir);



			//*****************************************************************
			//	catchment path
			//
			//*****************************************************************
			String catchmentPath = PSQL_SubDirectoryName + lookup [16];

			DatabaseConnection Database = JdbcHelper.createSource (datasourceName, false, catchmentPath);



			//*****************************************************************
			//	time the transfer of the tables
			//
			//*****************************************************************
			long before = System.currentTimeMillis ();



			//*****************************************************************
			// offload in-line table
			//
			//*****************************************************************
			Database.createTable (inlineTable);
			Database.writeInserts (inlineTable, 0);



			//*****************************************************************
			// offload cross-line table
			//
			//*****************************************************************
			Database.createTable (crosslineTable);
			Database.writeInserts (crosslineTable, 0);



			//*****************************************************************
			// offload file table
			//
			//*****************************************************************
			Database.createTable (fileTable);
			Database.writeInserts (fileTable, 0);



			long after = System.currentTimeMillis ();

			System.out.println (lookup [88] + Long.toString (after - before));



			//******************************************************************
			//	add the boolean columns and fill them
			//
			//******************************************************************
			Database.addColumn (lookup [31], lookup [47], DataType.Bool);
			Database.executeUpdate (String.format (lookup [7], lookup [47]));

			Database.addColumn (lookup [91], lookup [47], DataType.Bool);
			Database.executeUpdate (String.format (lookup [73], lookup [47]));



			//******************************************************************
			//	add the double precision columns and fill them
			//
			//******************************************************************
			Database.addColumn (lookup [31], lookup [11], DataType.Double);
			Database.executeUpdate (String.format (lookup [36], lookup [5], lookup [44]));

			Database.addColumn (lookup [31], lookup [97], DataType.Double);
			Database.executeUpdate (String.format (lookup [78], lookup [79], lookup [66]));

			Database.addColumn (lookup [31], lookup [38], DataType.Double);
			Database.executeUpdate (String.format (lookup [78], lookup [37], lookup [89]));

			Database.addColumn (lookup [91], lookup [5], DataType.Double);
			Database.executeUpdate (String.format (lookup [0], lookup [5], lookup [63]));

			Database.addColumn (lookup [91], lookup [79], DataType.Double);
			Database.executeUpdate (String.format (lookup [95], lookup [79], lookup [66]));

			Database.addColumn (lookup [91], lookup [37], DataType.Double);
			Database.executeUpdate (String.format (lookup [95], lookup [37], lookup [89]));



			//*****************************************************************
			//	save the dictionary name and the grid conversion
			//
			//*****************************************************************
			String dictionaryPath = outputDir + lookup [65] + Segy_Dictionary.fileExtension;

			segyDictionary.setFileName (dictionaryPath);

			String gridPath = outputDir + lookup [94];

			gridConversion.save (gridPath);



			//**********************************************************
			// project parameters
			//
			//**********************************************************
			ParameterTree projectParameters = new ParameterTree ();

			String dateString = new Date ().toString ();

			projectParameters.string_put (lookup [23], datasourceName);
			projectParameters.string_put (lookup [30], gridSize);
			projectParameters.string_put (lookup [50], auxiliaryText);

			projectParameters.bool_put (lookup [43], true);
			projectParameters.bool_put (lookup [75], true);
			projectParameters.bool_put (lookup [69], true);

			projectParameters.int_put (lookup [19], inlineTable.row_count ());
			projectParameters.int_put (lookup [57], crosslineTable.row_count ());

			projectParameters.long_put (lookup [59], appendedTraceCount);

			projectParameters.string_put (lookup [74], lookup [3]);
			projectParameters.string_put (lookup [51], dictionaryPath);

			projectParameters.string_put (lookup [62], dateString);
			projectParameters.string_put (lookup [86], dateString);
			projectParameters.string_put (lookup [35], dateString);

			projectParameters.int_put (lookup [49], maxHeaderValue);
			projectParameters.int_put (lookup [46], minHeaderValue);

			String parameterTablePath = outputDir + lookup [39];

			projectParameters.save (parameterTablePath);



			//*********************************************************
			// in-line conflicts save
			//
			//******************
			String inline_NDX_FileName = outputDir + lookup [32];

			inlineParser.saveConflicts (inline_NDX_FileName);



			//*********************************************************
			// cross-line conflicts save
			//
			//******************
			String crossline_NDX_FileName = outputDir + lookup [92];

			crosslineParser.saveConflicts (crossline_NDX_FileName);

			return true;
		}
		
		
		
		//*********************************************************
		//	on exception, return error code
		//*********************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
			
			errorMessage = e.getMessage ();
			
			failed = true;
			
			return false;
		}
	}
	
	
	
	
	//**************************************************************
	// updateInlineRange
	//
	//**************************************************************
	protected void updateInlineRange (Ensemble ensemble) {
		try {
			EnsembleHeaderDictionary headerDictionary = ensemble.dictionary ();
			
			// without this entry there is no range to track
			if (! headerDictionary.containsEntry (lookup [1], lookup [29])) {
				return;
			}

			int inlineIndex = headerDictionary.getEntryIndex (lookup [1], lookup [25]);
			
			for (int j = 0; j < ensemble.traceCount (); j++) {
				EnsembleTrace trace = ensemble.trace (j);

				//******************************************************************
				// * header value
				//
				//****
				int seismicInline = trace.header ().getInt (inlineIndex);
				try {
					maxHeaderValue = Math.max (maxHeaderValue, seismicInline);
					minHeaderValue = Math.min (minHeaderValue, seismicInline);
				}
				
				
				
				catch (Exception e) {
					throw e;
				}
			}
		}
		
		
		
		//*********************************************************
		//	on exception, ... continue
		//
		//*********************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}
	
	
	
	
	//**************************************************************
	// appendEnsemble
	//
	//**************************************************************
	protected void appendEnsemble (long sequenceIndex, Ensemble ensemble) {
		try {
			updateInlineRange (ensemble);
			
			
			//******************************************************************
			// fill in various fields within the header
			//
			//******************************************************************
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [12], 0, 0, 0);
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [4], 0, fileCounter, 0);


			//******************************************************************
			// sequence value for each trace, starting at sequenceIndex
			//
			//******************************************************************
			Tools_Ensemble.setHeaderLong (ensemble, lookup [1], lookup [72], 0, sequenceIndex, 1L);
			
			
			
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [20], 0, 0, 0);
			

			
			// conflict checks
			inlineParser.handleEnsemble (ensemble);
			
			crosslineParser.handleEnsemble (ensemble);
			
			// if the dictionary has no such entry, set a blank (-9999) value
			if (! segyDictionary.hasEntry (lookup [1], lookup [64])) {
				Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [48], 0, -9999, 0);
			}
			
			
			
			//******************************************************************
			// if the entry is not in the header, then create it, and set to -9999
			//
			//******************************************************************
			if (! ensemble.dictionary ().containsEntry (lookup [1], lookup [48])) {
				Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [48], 0, -9999, 0);
			}
			
			
			
			//******************************************************************
			// blank (-9999) values for the remaining entries
			//
			//******************************************************************
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [67], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [45], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [83], 0, -9999, 0);
			
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [87], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [93], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue (ensemble, lookup [1], lookup [28], 0, -9999, 0);
			
			
			// convert coordinates to in-line crossline values
			Tools_Ensemble.computeInlineCrossline (ensemble, gridConversion);


			//******************************************************************
			//	ensure that the trace table is created :: before appendEnsemble
			//
			//******************************************************************
			if (traceTable == null) {
				traceTable = new TraceTable_Huge (traceTablePath,
					lookup [1],
					ensemble,
					6
				);
			}


			//******************************************************************
			// write the ENTIRE ensemble to the trace table
			//
			//******************************************************************
			long appended = traceTable.appendEnsemble (ensemble);
			
			
			// increment total appended traces
			appendedTraceCount += appended;
		}
		
		
		
		//*********************************************************
		//	on any problems, report
		//
		//*********************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}
	
	
	
	
	//**************************************************************
	// importSegy
	//
	//**************************************************************
	protected void importSegy (Segy segy, IProgressMonitor monitor) {
		try {
			if (cancelled) {
				return;
			}
			else {
				//**************************************************************
				//	get the segy name in the form of a legal filename
				//
				//**************************************************************
				String actual = Tools_FileSystem.convertToUnixFileName (segy.fileName ());
				
				File segyFile = new File (actual);
				
				
				
				fileCounter++;
				
				
				// add the SEGY file to the file table, so we can document
				//	what files this trace table was built from.
				//
				int row = fileTable.row_increment ();
				
				fileTable.putInt (row, indexColumn, fileCounter);
				
				fileTable.putString (row, nameColumn, segyFile.getName ());
				
				fileTable.putString (row, directoryColumn, segyFile.getParent ());
				
				
				
				//******************************************************************
				//	we import one chunk at a time into this ensemble
				//
				//******************************************************************
				Ensemble ensemble = new Ensemble ();
				segyDictionary.prepareSeismicHeaderDictionary (ensemble.dictionary ());
				EnsembleHeaderDictionary headerDict = ensemble.dictionary ();
				headerDict.addEntry (lookup [53], lookup [55], DataType.Int);
				
				//
				// how many traces for each chunk
				int chunkCount = 2000;


				long offset = 0;
				int bytesPerTrace = segy.bytesPerTrace ();
				int totalBytes = bytesPerTrace * chunkCount;

				ByteBuffer buffer = ByteBuffer_Shared.buffer (0, totalBytes);
				
				buffer.order (segy.binaryHeader ().byteOrder);
				
				// open a file to read from.
				//		at this point we know that `fileName` is a valid SEGY image
				//
				RandomAccessFile file = new RandomAccessFile (segy.fileName (), "r");
				
				while ((offset < segy.traceCount ()) &&	(cancelled == false)) {
					//*****************************************************
					// how many traces will we grab in this chunk?
					//
					//*****************************************************
					long remaining = offset + chunkCount - 1;
					remaining = Math.min (remaining, (segy.traceCount () - 1));
					
					long traceCountTarget = remaining - offset + 1;


					int traceCount = 0;
					
					try {
						//*****************************************************
						// check to see if we have clipped the range
						//
						//********************
						if ((traceCountTarget) > Integer.MAX_VALUE) {
							throw new Exception (
								lookup [61]
							);
						}
						else {
							// we know we are using an int cast
							traceCount = (int) traceCountTarget;
						}
					}
					catch (Exception e) {
						throw e;
					}


					//*************************************************
					// clear the traces in the ensemble before our
					//		next I/O activity.
					//
					//**********************
					ensemble.clearTraces (false);

					//
					// if there are no traces, skip the chunk
					if (traceCount >= 1) {
						//*********************************************************
						// set where we start in the file.
						// 3600 bytes of file headers precede the traces
						//
						//**************************************************
						long seekPosition = 3600L + (offset * bytesPerTrace);
						
						file.seek (seekPosition);



						//*********************************************************
						// read the chunk in one go
						//*********************************************************
						int bytesToRead = (traceCount * segy.bytesPerTrace ());
						file.read (buffer.array (), 0, bytesToRead);



						//******************************************************
						// create a trace for each trace header in the chunk
						//
						//***********************
						for (int i = 0; i < traceCount; i++) {
							// allocate a trace
							EnsembleTrace trace = ensemble.addTrace ();
							
							// position in current bytebuffer to load the header from
							int positionInBuffer = i * segy.bytesPerTrace ();
						
							try {
								segyDictionary.fillTraceHeader (buffer, positionInBuffer, trace.header ());
							}
							catch (Exception e) {
								throw e;
							}
						}
						
						
					
						int easting_Col = ensemble.dictionary ().getEntryIndex (lookup [76], lookup [52]);
						

					
						int northing_Col = ensemble.dictionary ().getEntryIndex (lookup [91], lookup [71]);
						

						
						// column that receives the in-line bin
						int inlineBin_Col = ensemble.dictionary ().addEntry (lookup [91], lookup [81], DataType.Int);
						

						
						//*****************************************************
						// snap each trace onto the in-line bins
						//
						//**************
						for (int i = 0; i < ensemble.traceCount (); i++) {
							EnsembleTrace trace = ensemble.trace (i);
							
							double easting = trace.header ().getDouble (easting_Col);
							double northing = trace.header ().getDouble (northing_Col);
							
							
							
							gridTransform.transform (easting, northing);
							
							//******************************************************************
							// distance along the line, in bins
							//
							//******************************************************************
							int inlineBin = (int) ((0.5) + (gridTransform.distance / inlineBinSize));
							
							double inlineSnap = (inlineBin * inlineBinSize);
							
							double inlineEasting = (inlineSnap) / Math.sqrt (1 + (gridTransform.slope * gridTransform.slope));
							
							// y = mx + b
							double inlineNorthing = (gridTransform.slope * inlineEasting) + gridTransform.intercept;
						
							try {
								trace.header ().putInt (inlineBin_Col, inlineBin);
							
								trace.header ().putDouble (easting_Col, inlineEasting);
							
								trace.header ().putDouble (northing_Col, inlineNorthing);
							}
							catch (Exception e) {
								throw e;
							}
						}
						
						
					
						int updatedEasting_Col = ensemble.dictionary ().getEntryIndex (lookup [77], lookup [66]);
						

						
						int updatedNorthing_Col = ensemble.dictionary ().getEntryIndex (lookup [31], lookup [89]);
						

						
						//******************************************************************
						// * replace the coordinates with their transformed values
						//
						//******************************************************************
						for (int i = 0; i < ensemble.traceCount (); i++) {
							EnsembleTrace trace = ensemble.trace (i);

							double easting = trace.header ().getDouble (updatedEasting_Col);
							double northing = trace.header ().getDouble (updatedNorthing_Col);


							try {
								gridTransform.transform (easting, northing);
								
								trace.header ().putDouble (updatedEasting_Col, gridTransform.transformedX);
								
								trace.header ().putDouble (updatedNorthing_Col, gridTransform.transformedY);
							}
							catch (Exception e) {
								throw e;
							}
						}

						
						
						
						//*********************************************************
						// we now have a collection of traces.
						//
						//******************************************************************
						appendEnsemble (offset, ensemble);
					}


					tracesProcessed += ensemble.traceCount ();



					//*****************************************************
					// progress messages
					//
					//**********************
					String status = String.format (
						lookup [42],	    
					
						tracesProcessed,
						
						inlineTable.row_count (),
						
						crosslineTable.row_count ()
					);
					
					// set progress - level 1:  traces processed
					//
					monitor.setMessage_Level1 (status);
					
					
					
					//*******************************************
					// set second progress message
					//
					//*********************
					status = String.format (
						lookup [2],
						inlineParser.totalConflicts (),
						crosslineParser.totalConflicts ()
					);
					
					//*****************************************************
					// set progress - level 2:  in-line and cross-line conflicts
					//
					//**********************
					monitor.setMessage_Level2 (status);
					

 
					//*****************************************************
					// percent done
					//
					//*****************************************************
					double percent = (100.0 * tracesProcessed) / totalTraceCount;

					monitor.setPercentDone (percent);

					//*****************************************************
					// move the offset to the first trace of the next chunk
					//
					//**************
					offset += chunkCount;
				}
			
			

				//*****************************************************************
				// we are done with the file
				//
				//*****************************************************************
				file.close ();
				
				
				
				//*****************************************************************
				// spit out the stats
				//
				//*****************************************************************
				String stats = String.format (
					lookup [82],
				
					tracesProcessed,
					
					inlineTable.row_count (),
					
					crosslineTable.row_count ()
				);
				
				System.out.println (stats);
				System.gc ();
			}

		}
		
		
		
		//*********************************************************
		//	on exception, report
		//
		//*********************************************************
		catch (Exception e) {
			ExceptionMonitor.add (e);
			errorMessage = e.getMessage ();
			failed = true;
		}
	}
	
	
	
	
	//**************************************************************
	// scanSegy
	//
	//**************************************************************
	protected void scanSegy (Segy segy, IProgressMonitor monitor) {
		try {
			if (cancelled) {
				return;
			}
			else {
				//**************************************************************
				//	get the segy name in the form of a legal filename
				//
				//**************************************************************
				String actual = Tools_FileSystem.convertToUnixFileName (segy.fileName ());
				
				new File (actual);


				//******************************************************************
				//	we scan one chunk at a time into this ensemble
				//
				//******************************************************************
				Ensemble ensemble = new Ensemble ();
				
				segyDictionary.prepareSeismicHeaderDictionary (ensemble.dictionary ());
				
				
				
				//
				// how many traces for each chunk
				int chunkCount = 2000;



				long offset = 0;
				int bytesPerTrace = segy.bytesPerTrace ();
				int totalBytes = bytesPerTrace * chunkCount;

				ByteBuffer buffer = ByteBuffer_Shared.buffer (0, totalBytes);
				
				buffer.order (segy.binaryHeader ().byteOrder);
				
				// open a file to read from.
				//		at this point we know that `fileName` is a valid SEGY image
				//
				RandomAccessFile file = new RandomAccessFile (segy.fileName (), "r");



				while ((offset < segy.traceCount ()) &&	(cancelled == false)) {
					//*****************************************************
					// how many traces will we grab in this chunk?
					//
					//*****************************************************
					long remaining = offset + chunkCount - 1;
					remaining = Math.min (remaining, (segy.traceCount () - 1));

					long traceCountTarget = remaining - offset + 1;


					int traceCount = 0;
					
					try {
						//*****************************************************
						// check to see if we have clipped the range
						//
						//********************
						if ((traceCountTarget) > Integer.MAX_VALUE) {
							throw new Exception (
								lookup [58]
							);
						}
						else {
							// we know we are using an int cast
							traceCount = (int) traceCountTarget;
						}
					}
					catch (Exception e) {
						throw e;
					}


					//*************************************************
					// clear the traces in the ensemble before our
					//		next I/O activity.
					//
					//**********************
					ensemble.clearTraces (false);

					scanChunk: {
					
						//
						// if there are no traces, skip the chunk
						if (traceCount >= 1) {
							//*********************************************************
							// set where we start in the file.
							// 3600 bytes of file headers precede the traces
							//
							//**************************************************
							long seekPosition = 3600L + (offset * bytesPerTrace);

							file.seek (seekPosition);




							//*********************************************************
							// read the chunk in one go
							//*********************************************************
							int bytesToRead = (traceCount * segy.bytesPerTrace ());
							file.read (buffer.array (), 0, bytesToRead);




							//******************************************************
							// create a trace for each trace header in the chunk
							//
							//***********************
							for (int i = 0; i < traceCount; i++) {
								// allocate a trace
								EnsembleTrace trace = ensemble.addTrace ();
								
								
								// position in current bytebuffer to load the header from
								int positionInBuffer = i * segy.bytesPerTrace ();
							
								try {
									segyDictionary.fillTraceHeader (buffer, positionInBuffer, trace.header ());
								}
								catch (Exception e) {
									throw e;
								}
							}
							
							
						
							
							
							if (ensemble.traceCount () < 1) {
								break scanChunk;
							}


							int lineColumn = ensemble.dictionary ().getEntryIndex (lookup [31], lookup [66]);
							

							
							int crosslineColumn = ensemble.dictionary ().getEntryIndex (lookup [31], lookup [89]);
							


							// feed every point to the grid transform
							for (int i = 0; i < ensemble.traceCount (); i++) {
								EnsembleTrace trace = ensemble.trace (i);
								
								double inline = trace.header ().getDouble (lineColumn);
								double crossline = trace.header ().getDouble (crosslineColumn);
								try {
									gridTransform.addPoint (inline, crossline);
								}
								catch (Exception e) {
									throw e;
								}
							}
						}


						
					}



					//*****************************************************
					// move the offset to the first trace of the next chunk
					//
					//**************
					offset += chunkCount;
				}



				//*****************************************************************
				// we are done with the file
				//
				//*****************************************************************
				file.close ();
			}
		}
		
		
		
		//*********************************************************
		//	on exception, report
		//
		//*********************************************************
		catch (Exception ex) {
			ExceptionMonitor.add (ex);
			errorMessage = ex.getMessage ();
			failed = true;
		}
	}


    
    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean prepareOutputDirectory()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean prepareOutputDirectory()
    {
        try
        {
            tracePath = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[24]);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // prepareOutputDirectory



    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean loadSegyFile()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean loadSegyFile()
    {
        try
        {
            if (!parameters.string_exists(STRINGS[53]))
            {
                errorMessage = STRINGS[54];
                failed = true;
                return false;
            }

            fileName = parameters.string_get(STRINGS[53]);
            segy.setFileName(fileName);

            if (!segy.isFileOK())
            {
                errorMessage = STRINGS[9];
                failed = true;
                return false;
            }

            traceCount = segy.traceCount();
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // loadSegyFile


    
    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean checkPaths           ()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean checkPaths()
    {
        try
        {
            if (!parameters.string_exists(STRINGS[45]))
            {
                errorMessage = STRINGS[26];
                failed       = true;
                return false;
            }

            basePath = parameters.string_get(STRINGS[2]);

            if (!Tools_FileSystem.exists_path(basePath))
            {
                errorMessage = STRINGS[18];
                failed       = true;
                return false;
            }

            outputDir = basePath + "" + projectName;

            if (Tools_FileSystem.exists_path(outputDir))
            {
                errorMessage = STRINGS[31];
                failed       = true;
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // checkPaths


    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean checkDataMode        ()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean checkDataMode()
    {
        try
        {
            if (!parameters.string_exists(STRINGS[49]))
            {
                errorMessage = STRINGS[19];
                failed       = true;
                return false;
            }

            dataMode    = parameters.string_get(STRINGS[3]);
            postStack   = dataMode.equalsIgnoreCase(STRINGS[50]);

            if (!parameters.string_exists(STRINGS[13]))
            {
                errorMessage = STRINGS[14];
                failed       = true;
                return false;
            }

            String seedFile = parameters.string_get(STRINGS[42]);
            segyDictionary.setOpenFileName(seedFile);

            if (!segyDictionary.isFileNameValid())
            {
                errorMessage = STRINGS[33];
                failed       = true;
                return false;
            }

            if (!segyDictionary.isValidPostStack(postStack))
            {
                errorMessage = STRINGS[35];
                failed       = true;
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // checkDataMode




    
    
    
  

    //-----------------------------------------------------------------------------------------------
    //
    //  public boolean importSegyFile()
    //
    //-----------------------------------------------------------------------------------------------
    public boolean importSegyFile(IProgressMonitor progress)
    {
        try
        {
            if (!checkDataMode())
            {
                return false;
            }

            if (!loadSegyFile())
            {
                return false;
            }

            if (!readProjectName())
            {
                return false;
            }

            if (!checkPaths())
            {
                return false;
            }

            outputDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, projectName);

            if (!prepareOutputDirectory())
            {
                return false;
            }

            geometry.setTraceCount(traceCount);
            importTraces(segy, progress);
            if (failed)
            {
                return false;
            }

            if (postStack)
            {
                geometry.finish();
            }

            if (cancelled)
            {
                Tools_FileSystem.deletePathIfExists(outputDir);
                errorMessage = STRINGS[37];
                failed       = true;
                return false;
            }

        progress.setMessage_Level1(STRINGS[25]);

        if (postStack)
        {
            String geometryFile = outputDir + STRINGS[43];
            geometry.save(geometryFile);
        }

    String dictionaryFile = outputDir + STRINGS[51] +  Segy_Dictionary.fileExtension;
    segyDictionary.setFileName(dictionaryFile);

    ParameterTree parameters = new ParameterTree();

    Date    date = new Date();
    String dateTimeString = date.toString();

    parameters.long_put(STRINGS[28], sequenceCount);
    parameters.string_put(STRINGS[44], STRINGS[40]);
    parameters.string_put(STRINGS[34], STRINGS[16]);
    parameters.string_put(STRINGS[42], dictionaryFile);
    parameters.string_put(STRINGS[0], dateTimeString);
    parameters.string_put(STRINGS[3], dataMode);
    parameters.string_put(STRINGS[53], fileName);
    parameters.int_put(STRINGS[48], segy.samplesPerTrace());
    parameters.double_put(STRINGS[23], segy.sampleInterval());

    String propertiesFile = outputDir + STRINGS[21];
    parameters.save(propertiesFile);

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // importSegyFile




    //----------------------------------------------------------------------------------------------------
    //
    //  protected void appendTraces(long startTrace, Ensemble ensemble)
    //
    //----------------------------------------------------------------------------------------------------
    protected void appendTraces(long startTrace, Ensemble ensemble)
    {
        try
        {
            Tools_Ensemble.setHeaderLong(ensemble, STRINGS[39], STRINGS[32], 0, startTrace, 1);
            Tools_Ensemble.setHeaderLong(ensemble, STRINGS[52], STRINGS[38], 0, sequenceNumber, 1);
            sequenceNumber += ensemble.traceCount();

            if (databaseConnection == null)
            {
                table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[52]);

                tableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[8]);
                tableFile = tableDirectory + STRINGS[55];

                databaseConnection = JdbcHelper.createSource(STRINGS[10], false, tableFile);
                databaseConnection.createTable(table);

                if (postStack)
                {
                    databaseConnection.createIndex(STRINGS[52], STRINGS[15]);
                    databaseConnection.createIndex(STRINGS[52], STRINGS[22]);
                }
                else
                {
                    databaseConnection.createIndex(STRINGS[52], STRINGS[1]);
                }
            }

            table.populateFromEnsemble(ensemble);
            databaseConnection.writeInserts(table, 0);

            if (postStack)
            {
                int xRow         = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[12]);
                int yRow         = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[6 ]);
                int inlineRow    = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[5 ]);
                int crosslineRow = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[30]);

                for (int trace = 0; trace < ensemble.traceCount(); trace++)
                {
                    Column_Abstract header           = ensemble.trace(trace).header();
                    double            x              = header.getDouble(xRow);
                    double            y              = header.getDouble(yRow);
                    int               inline         = header.getInt(inlineRow);
                    int               crossline      = header.getInt(crosslineRow);

                    geometry.recordTracePoint(inline, crossline, x, y);
                }
            }

            sequenceCount += ensemble.traceCount();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    } // appendTraces




    //----------------------------------------------------------------------------------------------------
    //
    //  protected void importTraces(Segy segy, IProgressMonitor progress)
    //
    //----------------------------------------------------------------------------------------------------
    protected void importTraces(Segy segy, IProgressMonitor progress)
    {
        try
        {
            if (cancelled)
            {
                return;
            }

            String percentDoneMessage;

            this.segy.setSegyDictionary(segyDictionary);

            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            ensemble.dictionary().addEntry(STRINGS[52], STRINGS[11], DataType.Int);

            int startTrace = 0;
            int tracesPerEnsemble = 2000;
            
            long tracePos[] = new long[tracesPerEnsemble];

            int bytesPerTrace = segy.bytesPerTrace();
            int bufferSize    = bytesPerTrace * tracesPerEnsemble;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
            buffer.order(segy.binaryHeader().byteOrder);

            RandomAccessFile file = new RandomAccessFile(segy.fileName(), "r");

            while ( (startTrace < segy.traceCount()) && (!cancelled))
            {
                for (int i = 0; i < tracesPerEnsemble; i++)
                {
                    tracePos[i] = startTrace + i;
                }

                ensemble.clearTraces(false);
                segy.populateEnsemble(ensemble, tracePos, tracesPerEnsemble, true, true);

                Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[47]);
                Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[41]);

                appendTraces(startTrace, ensemble);

                tracesProcessed += ensemble.traceCount();

            percentDoneMessage = String.format(STRINGS[4], tracesProcessed);
            progress.setMessage_Level1(percentDoneMessage);
            progress.setPercentDone(100 * (double)tracesProcessed / (double)traceCount);

                startTrace += tracesPerEnsemble;
            }

            file.close();

        System.out.println(String.format(STRINGS[27], tracesProcessed));
        System.gc();
    }
    catch (Exception e)
    {
        ExceptionMonitor.add(e);
        errorMessage = e.getMessage();
        failed       = true;
    }
} // importTraces

}
