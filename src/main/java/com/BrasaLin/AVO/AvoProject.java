package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Action.Export.TraceTableTextExporter;
import com.BrasaLin.Action.Import.TraceTableImport;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AvoProject
{
	private static final String[] mainText_0;
	
	// Decodes the class's string table.
	static
	{
		String[] decoded = new String[52];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000b';
		int position = -1;
		outer: while (true)
		{
			int key = 14;
			position++;
			String part = packed.substring(position, Math.min(position + partLength, packed.length()));
			int stage = -1;
			while (true)
			{
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String text = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = text;
								if ((position += partLength) < packedLength)
								{
									partLength = packed.charAt(position);
									break;
								}
								mainText_0 = decoded;
								instance = null;
								break outer;
							default:
								decoded[count++] = text;
								if ((position += partLength) < packedLength)
								{
									partLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								partLength = '\u0006';
								position = -1;
								break;
						}
						key = 73;
						position++;
						part = packed.substring(position, Math.min(position + partLength, packed.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 73;
							break;
						case 1:
							mask = 29;
							break;
						case 2:
							mask = 110;
							break;
						case 3:
							mask = 33;
							break;
						case 4:
							mask = 68;
							break;
						case 5:
							mask = 125;
							break;
						default:
							mask = 37;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	protected int	    runCount				= 0;
	
	//========================================================================
	//	Parameter settings and persistent storage.
	//========================================================================
	protected ParameterTree					parameters;
	
	
	protected String						parameterFilePath;
	
	
	static public class FileEntry
	{
		public int							index;
		public String						name;
		public String						directory;
		public String						fullPath;
		public ISeismicFile					seismicFile;
		
	}
	
	
	public ParameterTree getParameters()
	{
		return parameters;
	}
	
	
	public ArrayList<FileEntry> getFiles()
	{
		return files;
	}
	
	public String getFilePath(int file_index) throws Exception
	{
		try
		{
			for (FileEntry file : files)
			{
				if (file.index == file_index)
					return file.fullPath;
			}
			
			throw new Exception(mainText_0[5] + file_index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public int getMaxSamplesPerTrace()
	{
		try
		{
			int samp = 0;
			for (FileEntry file : files)
				if (file.seismicFile != null)
					samp = Math.max(samp, file.seismicFile.samplesPerTrace());
			return samp;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}
	}
	
	
	
	
	
	
	
	
	
	
	protected int					    mode				 = 0;
	protected int[]					    headerIndices        = new int[50];
	protected DataType[]				columnTypes          = new DataType[50];
	protected boolean[]					columnIsFloat        = new boolean[50];
	protected Table_Abstract			fileTable;
	protected ArrayList<FileEntry>		files				 = new ArrayList<FileEntry>();
	
	
	protected static AvoProject	instance				 = null;
	
	protected Geometry				geometry				 = new Geometry();
	protected String				geometryPath;
	
	protected CurvePaintable        polygons				 = new CurvePaintable();
	protected String                polygonFilePath		 = "";
	protected ActionList			actions				 = new ActionList();
	
	
	
	protected String				projectName			 = null;
	protected String				projectDir;
	protected String				outputDir;
	
	
	protected DatabaseConnection	database;
	protected TraceTable_Huge_Wrapper	traceTable;
	protected Table_Abstract			headerTable;
	protected HashMap_Integer			headerIdMap;
	
	public String					segyFileName;
	public Segy_FileHeader			segyBinaryHeader;
	public byte[]					ebcdicHeader;
	
	protected double					secondaryStep;
	protected double[]					secondaryValues;
	protected double[]					secondaryInterpolated;
	
	protected double					primaryStep;
	protected double[]					primaryValues;
	protected double[]					primaryInterpolated;
	
	protected boolean					weightsComputed        = false;
	protected double					averageWeight          = 1.0;
	
	
	
	protected AvoProject()
	{

	}//constructor
	
	
	
	
	
	public static AvoProject getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new AvoProject();
			}//if instance needs to be created
			
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}//try/catch
	}//method 
	
	
	public Geometry getGeometry()
	{
		return geometry;
	}
	public String getGeometryPath()
	{
		return geometryPath;
	}
	
	public CurvePaintable getPolygons()
	{
		return polygons;
	}//method getPolygons.
	public void savePolygons()
	{
		try
		{
			polygons.save(polygonFilePath);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygons);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method savePolygons
	
	public ActionList getActions()
	{
		return actions;
	}
	
	public void showRefractionWindow()
	{
		try
		{
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			ActionWindow refractionWindow = (ActionWindow)manager.showAndLockComponent(ActionWindow.class.getName(), mainText_0[43], mainText_0[44]);
			refractionWindow.viewType = ActionWindow.ViewType.Refraction;
			refractionWindow.show(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method showRefractionWindow
	
	public void runAction(ActionBase action)
	{
		try
		{
			actions.clear();
			actions.add(action);
			showRefractionWindow();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method runAction
	
	
	
	
	
	public String getProjectDir()
	{
		return projectDir;
	}//method
	
	public String getOutputDir()
	{
		return outputDir;
	}//method getOutputDir.
	
	public DatabaseConnection getDatabase()
	{
		return database;
	}//method getDatabase.
	public TraceTable_Huge_Wrapper getTraceTable()
	{
		return traceTable;
	}
	public void closeTraceTable()
	{
		traceTable = null;
	}
	public void openTraceTable()
	{
		try
		{
			String traceTablePath = projectDir + mainText_0[36];
			traceTable = new TraceTable_Huge_Wrapper(traceTablePath);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method openTraceTable
	
	
	
	
	
	
	
	public void runExport()
	{
		try
		{
			TraceTableTextExporter exporter = new TraceTableTextExporter();
			exporter.parameters.string_put(mainText_0[15], mainText_0[10]);
			TraceTableImport importer = new TraceTableImport();
			importer.parameters.string_put(mainText_0[15], mainText_0[50]);
			
			actions.clear();
			actions.add(exporter);
			actions.add(importer);
			showRefractionWindow();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method runExport
	
	

	public Table_Abstract getHeaderTable()
	{
		return headerTable;
	}//method getHeaderTable.
	
	public HashMap_Integer getHeaderIdMap()
	{
		return headerIdMap;
	}//method getHeaderIdMap.
	
	
	
	
	
	
	
	
	
	
	protected void registerHeaderColumns(Ensemble ensemble, Table_Abstract headerTable)
	{
		try
		{
			if (headerIndices.length <= headerTable.column_count())
				headerIndices = new int[20 + headerTable.column_count()];
			if (columnTypes.length <= headerTable.column_count())
				columnTypes = new DataType[20 + headerTable.column_count()];
			if (columnIsFloat.length <= headerTable.column_count())
				columnIsFloat = new boolean[20 + headerTable.column_count()];
			
			String tableName = headerTable.name();
			for (int y = 0; y < headerTable.column_count(); y++)
			{
				String columnName = headerTable.column_name(y);
				columnTypes[y] = headerTable.column_type(y);
				headerIndices[y] = ensemble.dictionary().addEntry(tableName, columnName, columnTypes[y]);
				columnIsFloat[y] = (columnTypes[y] == DataType.Double) || (columnTypes[y] == DataType.Float);
			}//for y
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method registerHeaderColumns
	
	
	
	
	public void applyHeaderValues(Ensemble ensemble)
	{
		try
		{
			if (!ensemble.dictionary().containsEntry(mainText_0[35], mainText_0[18]))
				return;
			
			int hdrColumnIndex = ensemble.dictionary().getEntryIndex(mainText_0[23], mainText_0[4]);
			int hdrIndex = ensemble.dictionary().addEntry(mainText_0[19], mainText_0[20], DataType.Int);
			registerHeaderColumns(ensemble, headerTable);
			
			for (int x = 0; x < ensemble.traceCount(); x++)
			{
				Column_Abstract traceHeader = ensemble.trace(x).header();
				int hdrValue = traceHeader.getInt(hdrColumnIndex);
				int rowIndex = headerIdMap.get(hdrValue);
				traceHeader.putInt(hdrIndex, rowIndex);
				
				
				for (int y = 0; y < headerTable.column_count(); y++)
				{
					int destinationColumnIndex = headerIndices[y];
					if (columnIsFloat[y])
						traceHeader.putDouble(destinationColumnIndex, headerTable.getDouble(rowIndex, y));
					else
						traceHeader.putInt(destinationColumnIndex, headerTable.getInt(rowIndex, y));
				}//for y
			}//for x
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method applyHeaderValues
	
	
	
	
	
	
	
	
	
	public void prepareEnsemble(Ensemble ensemble, boolean populateTraceWindows, boolean flatValue)
	{
		try
		{
			for (int x = 0; x < ensemble.traceCount(); x++)
			{
				ensemble.trace(x).selected = false;
				ensemble.trace(x).killed = false;
			}//for x
			
			applyHeaderValues(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}//method prepareEnsemble
	
	
	
	
	protected void computeTraceWindows(Ensemble ensemble)
	{
		try
		{
			int timeShiftIndex = ensemble.dictionary().getEntryIndex(mainText_0[23], mainText_0[13]);
			int coordIndex = ensemble.dictionary().getEntryIndex(mainText_0[23], mainText_0[3]);
			int windowStartIndex = ensemble.dictionary().addEntry(mainText_0[23], mainText_0[6], DataType.Double);
			int windowEndIndex = ensemble.dictionary().addEntry(mainText_0[23], mainText_0[8], DataType.Double);
			
			timeShiftIndex = ensemble.dictionary().getEntryIndex(mainText_0[23], mainText_0[12]);
			
			
			
			
			
			double windowStart = 0.0;
			double windowEnd = 0.0;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				
				int timeShiftSamples = trace.header().getInt(timeShiftIndex);
				if (timeShiftSamples > 0)
				{
					windowStart = trace.data().getFirstSampleCoord_WithShifts() + timeShiftSamples * trace.data().getSampleInterval();
					windowEnd = windowStart + 20.0;
				}
				else
				{
					double coord = trace.header().getDouble(coordIndex);
					int index = (int)(coord / primaryStep);
					index = Math.max(0, index);
					index = Math.min(index, primaryInterpolated.length - 1);
					windowStart = primaryInterpolated[index];
					
					index = (int)(coord / secondaryStep);
					index = Math.max(0, index);
					index = Math.min(index, secondaryInterpolated.length - 1);
					windowEnd = secondaryInterpolated[index];
				}//if
				
				trace.header().putDouble(windowStartIndex, windowStart);
				trace.header().putDouble(windowEndIndex, windowEnd);
			}//for t
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method computeTraceWindows
	
	
	public void loadEnsemble(Ensemble ensemble, int id, boolean populateTraces)
	{
		try
		{
			long startTime = System.currentTimeMillis();
			
			ensemble.clearTraces(false);
			traceTable.populateEnsemble(ensemble, mainText_0[4], id, id);
			prepareEnsemble(ensemble, true, true);
			
			if (populateTraces)
				populateEnsembleFromFiles(ensemble, false, true);
			
			computeTraceWindows(ensemble);
			long endTime = System.currentTimeMillis();
			System.out.println(mainText_0[28] + Long.toString(endTime - startTime));
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method loadEnsemble
	
	

	public void populateEnsembleFromFiles(Ensemble ensemble, boolean toInteractiveCurve, boolean toStatisticsAndHistogram)
	{
		try
		{
			ensemble.sortLong(0, mainText_0[23], mainText_0[24], mainText_0[23], mainText_0[49]);
			
			for (FileEntry file : files)
			{
				if (file.seismicFile == null)
					continue;
				if (file.seismicFile instanceof Segy)
				{
					Segy segy = (Segy)file.seismicFile;
					segy.loadTraceData = true;
					segy.populateEnsembleWithData(ensemble, file.index);
					
					segyBinaryHeader = segy.binaryHeader();
					segyFileName = segy.fileName();
					ebcdicHeader = segy.ebcdicBytes();
				}//if segy file
				else
				{
					file.seismicFile.populateEnsembleWithData(ensemble, file.index);
				}//if not segy file
			}//for 
			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method populateEnsembleFromFiles
	
	
	
	

	
	public void loadProject(String name) throws Exception
	{
		try
		{
			if (projectName != null)
				throw new Exception(mainText_0[22]);
			
			projectName = name;
			String projectsDir = SharedApplicationData.avoProjectPath();
			projectDir = projectsDir + "" + projectName;
			if (!Tools_FileSystem.exists_path(projectDir))
			{
				projectName = null;
				throw new Exception(mainText_0[16]);
			}
			
			// Set up project and parameters
			parameterFilePath = projectDir + mainText_0[25];
			parameters = new ParameterTree();
			parameters.read(parameterFilePath);
			
			runCount = parameters.int_get(mainText_0[41], 1);
			parameters.int_put(mainText_0[47], runCount + 1);
			
			
			String databaseName = parameters.string_get(mainText_0[26], mainText_0[34]);
			outputDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, mainText_0[29]);
			
			loadFiles(true);
			
			polygonFilePath = projectDir + mainText_0[40];
			polygons.load(polygonFilePath);
			
			String sqliteDatabasePath = projectDir + mainText_0[27];
			database = JdbcHelper.createSource(databaseName, false, sqliteDatabasePath);
			
			
			loadHeaderTable();
			
			
			String traceTablePath = projectDir + mainText_0[0];
			traceTable = new TraceTable_Huge_Wrapper(traceTablePath);
			
			
			
			
			
			String velocitySecondaryFileName = mainText_0[45];
			readVelocityFile(velocitySecondaryFileName, false);
			
			String velocityPrimaryFileName = mainText_0[30];
			readVelocityFile(velocityPrimaryFileName, true);
			
			
			computeAverageWeight();
			
			
			geometryPath = projectDir + mainText_0[32];
			geometry.load(geometryPath);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}//try/catch
		
	}//method loadProject
	
	
	
	
	
	protected void readVelocityFile(String commandFileName, boolean primary)
	{
		try
		{
			String commandFilePath = projectDir + "" + commandFileName;
			BufferedReader commandFile = new BufferedReader(new FileReader(commandFilePath));
			// Read header
			String line = commandFile.readLine();
			ArrayList<String> tokens = Tools_Strings.tokenizer_space(line, false);
			int lines       = Integer.parseInt(tokens.get(0));
			double spacing  = Double.parseDouble(tokens.get(1));
			
			int firstTrueIndex = -9999;
			int lastTrueIndex = 0;
			
			
			double[] velocity   = new double[lines];
			double[] command    = new double[lines];
			
			// Read data lines in
			line = commandFile.readLine();
			for (int x = 0; line != null; x++)
			{
				tokens = Tools_Strings.tokenizer_space(line, false);
				command[x] = Double.parseDouble(tokens.get(0));
				velocity[x] = Double.parseDouble(tokens.get(1));
				if (velocity[x] > 0.5)
				{
					if (firstTrueIndex < 0)
						firstTrueIndex = x;
					lastTrueIndex = x;
				}//if firstTrueIndex
				
				line = commandFile.readLine();
			}//for x
			commandFile.close();
			
			for (int x = lastTrueIndex; x < lines; x++)
			{
				command[x] = command[lastTrueIndex];
			}//for x
			for (int x = 0; x < firstTrueIndex; x++)
			{
				command[x] = command[firstTrueIndex];
			}//for x
			
			for (int x = firstTrueIndex + 1; x < lastTrueIndex; x++)
			{
				// Interpolate linearly between the nearest valid neighbours
				if (velocity[x] < 0.5)
				{
					int index = x + 1;
					while (velocity[index] < 0.5)
					{
						index++;
					}//while
					int bottomIndex = index;
					
					
					index = x - 1;
					while (velocity[index] < 0.5)
					{
						index--;
					}//while
					int topIndex = index;
					
					
					double slope = (command[bottomIndex] - command[topIndex]) / (bottomIndex - topIndex);
					double intercept = command[bottomIndex] - slope * bottomIndex;
					command[x] = slope * x + intercept;
				}//if velocity
				
				System.out.println(String.format(mainText_0[38], x, (int)velocity[x], (float)command[x]));
			}//for x
			
			if (primary)
			{
				primaryStep = spacing;
				primaryValues = velocity;
				primaryInterpolated = command;
			}
			else
			{
				secondaryStep = spacing;
				secondaryValues = velocity;
				secondaryInterpolated = command;
			}//if primary
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
		
	}//method readVelocityFile
	
	
	
	
	
	
	
	
	
	
	public void loadFiles(boolean fixingMisplacedProject) throws Exception
	{
		try
		{
			files.clear();
			
			// Lookup file names
			String fileListName = parameters.string_get(mainText_0[17]);
			fileListName.equalsIgnoreCase(mainText_0[11]);
			fileListName.equalsIgnoreCase(mainText_0[14]);
			
			
			
			
			fileTable = Table_Memory.readTable(projectDir, mainText_0[1]);
			if (fileTable == null)
				return;
			
			int indexColumn = fileTable.column_indexOfColumn(mainText_0[39]);
			int nameColumn = fileTable.column_indexOfColumn(mainText_0[2]);
			int directoryColumn = fileTable.column_indexOfColumn(mainText_0[9]);
			
			
			boolean fileNotFound = false;
			for (int x = 0; x < fileTable.row_count(); x++)
			{
				FileEntry fileEntry = new FileEntry();
				fileEntry.index = fileTable.getInt(x, indexColumn);
				fileEntry.name = fileTable.getString(x, nameColumn);
				fileEntry.directory = fileTable.getString(x, directoryColumn);
				
				fileEntry.fullPath = fileEntry.directory + "" + fileEntry.name;
				boolean exists = Tools_FileSystem.exists_file(fileEntry.fullPath);
				if (exists)
				{
					Segy segyFile = new Segy();
					segyFile.setFileName(fileEntry.fullPath);
					if (segyFile.isFileOK())
						fileEntry.seismicFile = segyFile;
				}//if file exists
				else
					fileNotFound = true;
				
				files.add(fileEntry);
			}//for x
			
			
			
			if (!fileNotFound)
				return;
			
			
			JOptionPane.showMessageDialog(null, mainText_0[7], "", JOptionPane.ERROR_MESSAGE);
			if (!fixingMisplacedProject)
				return;
			new ProjectPathDialog();
			loadFiles(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}//try/catch
	}//method loadFiles
	
	

	
	
	public void loadHeaderTable()
	{
		try
		{
			headerTable = database.queryTable(mainText_0[46], mainText_0[51], 0);
			
			headerIdMap = headerTable.createMapID();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method loadHeaderTable
	
	
	
	
	public boolean isWeightsComputed()
	{
		return weightsComputed;
	}
	public double getAverageWeight()
	{
		return averageWeight;
	}
	public void computeAverageWeight()
	{
		try
		{
			weightsComputed = false;
			if (!headerTable.column_exists(mainText_0[21]))
				return;
			int picktimeColumn = headerTable.column_indexOfColumn(mainText_0[33]);
			int traceCountColumn = headerTable.column_indexOfColumn(mainText_0[48]);
			int qcColumn = headerTable.column_indexOfColumn(mainText_0[37]);
			int coordColumn = headerTable.column_indexOfColumn(mainText_0[31]);
			int offsetColumn = headerTable.column_indexOfColumn(mainText_0[42]);
			double weightSum = 0.0;
			double totalWeight = 1e-20;
			for (int x = 0; x < headerTable.row_count(); x++)
			{
				double offset = headerTable.getDouble(x, offsetColumn);
				double count = headerTable.getDouble(x, traceCountColumn);
				double qc = headerTable.getDouble(x, qcColumn);
				if (qc > 0.0 && count > 0.0 && offset > 0.0)
				{
					double weight = count * offset;
					weightSum += weight * qc;
					totalWeight += weight;
				}//if
			}//for x
			
			averageWeight = weightSum / totalWeight;
			weightsComputed = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}//try/catch
	}//method computeAverageWeight
	
	
	
	
	
	
	
}//class
