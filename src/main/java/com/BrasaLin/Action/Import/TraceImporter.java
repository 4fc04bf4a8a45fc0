package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceImporter extends ActionBase {


	
	private static final String[] strings;

	// Decodes the string table
	static {
		String[] table = new String[101];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int index = -1;
		decode: while (true) {
			int key = 119;
			index++;
			String chunk = data.substring(index, Math.min(index + chunkLength, data.length()));
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				while (true) {
					if (charCount <= pos) {
						String decoded = new String(chars).intern();
						switch (mode) {
							case 0:
								table[count++] = decoded;
								if ((index += chunkLength) < dataLength) {
									chunkLength = data.charAt(index);
									break;
								}
								break decode;
							default:
								table[count++] = decoded;
								if ((index += chunkLength) < dataLength) {
									chunkLength = data.charAt(index);
									continue decode;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0010';
								index = -1;
								break;
						}
						key = 48;
						index++;
						chunk = data.substring(index, Math.min(index + chunkLength, data.length()));
						mode = 0;
						break;
					}
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 112;
							break;
						case 1:
							mask = 24;
							break;
						case 2:
							mask = 12;
							break;
						case 3:
							mask = 118;
							break;
						case 4:
							mask = 75;
							break;
						case 5:
							mask = 88;
							break;
						default:
							mask = 75;
							break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				}
			}
		}
		strings = table;
	}
	
    protected String basePath = "";
    protected String runName = "";
    protected String outputPath = "";
	protected String tracePath = "";
	protected ArrayList<String> fileList = null;
	protected String gridSizeName = "";
	protected String modelType = "";
	protected Grid3D_Conversion grid = new Grid3D_Conversion();
		
	// Points Table
	protected Table_Abstract pointTable = new Table_Memory();
	protected HashMap_Integer pointIndex = new HashMap_Integer();
    protected int pointSeq;
    protected int pointNodeId;
    protected int pointFileIndex;
    protected int pointFlag;
    protected int pointX;
    protected int pointY;
    protected int pointAlpha;
    protected int pointBeta;
    protected int pointGamma;
    	
    //Nodes Table
    protected Table_Abstract nodeTable = new Table_Memory();
    protected HashMap_Integer nodeIndex = new HashMap_Integer();
    protected int nodeId;
    protected int nodeNumber;
    protected int nodeKind;
    protected int nodeFlag;
    protected int nodeX;
    protected int nodeY;
    protected int nodeZ;
    
	// Files Table
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileId;
	protected int fileName;
	protected int fileDir;
	    	
    //Segment Table
    protected Table_Abstract segmentTable = new Table_Memory();
    protected int segmentFlag;
    protected int segmentSeq;
    protected int segmentFileId;
    protected int segmentPointSeq;
    protected int segmentNodeId;
    protected int segmentCellX;
    protected int segmentCellY;
    protected int segmentValue;
    // Trace Table
    protected long elementCount = 0;
    protected TraceTable_Huge traceTable;
    protected int lastPointSeq;
	protected double lastX;
	protected double lastY;
	
	protected int fileCounter = 999;
	protected int segmentCounter = 999;
	protected int pointCounter = 999;
		
	// ******************
	// Constructor
	// ******************
	
	public TraceImporter() {
		title = strings[4];
		bufferSize = 1024;
	}

	@Override
	protected void initialize() {

	}

	
	// **********************
	// Init Tables
	// **********************

	protected boolean initTables() {
		try
		{
			// Files Table
			fileTable.setName(strings[12]);
			fileId = fileTable.column_append(strings[81], DataType.Int);
			fileName = fileTable.column_append(strings[76], DataType.Text);
			fileDir = fileTable.column_append(strings[59], DataType.Text);

			// Segment Table
			segmentTable.setName(strings[62]);
			segmentFlag = segmentTable.column_append(strings[42], DataType.Int);
			segmentSeq = segmentTable.column_append(strings[82], DataType.Int);
			segmentFileId = segmentTable.column_append(strings[44], DataType.Int);
			segmentPointSeq = segmentTable.column_append(strings[48], DataType.Int);
			segmentNodeId = segmentTable.column_append(strings[25], DataType.Int);
			segmentCellX = segmentTable.column_append(strings[0], DataType.Int);
			segmentCellY = segmentTable.column_append(strings[2], DataType.Int);
			segmentValue = segmentTable.column_append(strings[13], DataType.Float);

			// Trace Table
			tracePath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[35]);
			traceTable = new TraceTable_Huge(tracePath, strings[43], segmentTable, 8);

			// Node Table
			nodeTable.setName(strings[67]);
			nodeId = nodeTable.column_append(strings[7], DataType.Int);
			nodeNumber = nodeTable.column_append(strings[22], DataType.Int);
			nodeKind = nodeTable.column_append(strings[83], DataType.Int);
			nodeFlag = nodeTable.column_append(strings[9], DataType.Int);
			nodeX = nodeTable.column_append(strings[28], DataType.Double);
			nodeY = nodeTable.column_append(strings[5], DataType.Double);
			nodeZ = nodeTable.column_append(strings[17], DataType.Double);

			// Points Table
			pointTable.setName(strings[63]);
			pointSeq = pointTable.column_append(strings[88], DataType.Int);
			pointNodeId = pointTable.column_append(strings[54], DataType.Int);
			pointFileIndex = pointTable.column_append(strings[31], DataType.Int);
			pointFlag = pointTable.column_append(strings[29], DataType.Int);
			pointX = pointTable.column_append(strings[55], DataType.Double);
			pointY = pointTable.column_append(strings[94], DataType.Double);
			pointAlpha = pointTable.column_append(strings[75], DataType.Double);
			pointBeta = pointTable.column_append(strings[91], DataType.Double);
			pointGamma = pointTable.column_append(strings[10], DataType.Double);

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	// *****************************
	// Parameter Gathering Helpers
	// *****************************
	
	protected boolean loadModelType(){
		try
		{
			if (!parameters.string_exists(strings[39])) {
				errorMessage = strings[47];
				failed = true;
				return false;
			}

			try {
				modelType = parameters.string_get(strings[39]);
				if ( !modelType.equalsIgnoreCase(strings[36]) ) {
					modelType = strings[19];
				}
				return true;
			} catch (Exception e) {
				throw e;
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
	
	protected boolean loadGridSize() {
		try
		{
			if (!parameters.string_exists(strings[90])) {
				errorMessage = strings[18];
				failed = true;
				return false;
			}

			try {
				gridSizeName = parameters.string_get(strings[90]);
				if ( !gridSizeName.equalsIgnoreCase(strings[60])) {
					gridSizeName = strings[46];
				}
			} catch (Exception e) {
				throw e;
			}
			
			double size = Pecos.gridSize(gridSizeName);
			grid.setBinSize(size, size);
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
	
	protected boolean loadFileList() {
		try
		{
			if (!parameters.stringList_exists(strings[49])) {
				errorMessage = strings[1];
				failed = true;
				return false;
			}
			
			fileList = parameters.stringList_get(strings[49]);

			if (fileList.size() < 1) {
				errorMessage = strings[77];
				failed = true;
				return false;
			}

			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	protected boolean checkOutputPath() {
		try
		{
			if (!parameters.string_exists(strings[73])) {
				errorMessage = strings[95];
				failed = true;
				return false;
			}

			basePath = parameters.string_get(strings[34]);
			if (!Tools_FileSystem.exists_path(basePath)) {
				errorMessage = strings[27];
				failed = true;
				return false;
			}

			String runPath = basePath + "" + runName;
			outputPath = basePath + "" + runName + strings[56];
			if (Tools_FileSystem.exists_path(outputPath)) {
				errorMessage = strings[8];
				failed = true;
				return false;
			}

			if (Tools_FileSystem.exists_path(runPath)) {
				errorMessage = strings[26];
				failed = true;
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
	
	protected boolean loadRunName() {
		try
		{
			if (!parameters.string_exists(strings[72])) {
				errorMessage = strings[86];
				failed = true;
				return false;
			}

			runName = parameters.string_get(strings[92]);

			if (runName.length() <= 1) {
				errorMessage = strings[33];
				failed = true;
				return false;
			}
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	// *******************
	// Execute 
	// *******************
	

	@Override
	public boolean execute(IProgressMonitor monitor) {
		try
		{

			String dbType = strings[89];

			if (!loadGridSize()) {
				return false;
			}
			
			if (!loadModelType()) {
				return false;
			}
			
			if (!loadFileList()) {
				return false;
			}

			if (!loadRunName()) {
				return false;
			}
		
			
			if (!checkOutputPath()) {
				return false;
			}
			outputPath = Tools_FileSystem.confirmSubDirectoryExists(basePath, runName + strings[40]);
			
			if (!initTables()) {
				return false;
			}
			
			// Process All Files
		
			int fileIndex = 1000;
			lastPointSeq = -999999;
			lastX = -999999.0;
			lastY = -999999.0;
			
			for (String import_file : fileList ) {	
				if (!cancelled) {
					System.out.println(strings[66] + import_file);
					processFile(fileIndex, import_file, monitor);
				    fileIndex++;
				}
			}
			
			// Finish Appending
			System.out.println(strings[96]);
			MemoryMonitor.singleton().print_runtime("");
			traceTable.finishedAppending(null);
			traceTable = null;
		
			// Export Database Artifacts
			
			monitor.setMessage_Level1(strings[80]);
			System.out.println(strings[37]);
			MemoryMonitor.singleton().print_runtime("");
			TraceTable_Huge_Wrapper trace_table = new TraceTable_Huge_Wrapper(tracePath);
			
			monitor.setMessage_Level1(strings[85]);
			
			String support_path = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[64]);
			String database_path = Tools_FileSystem.confirmSubDirectoryExists(support_path, strings[52]);
		
			fileTable.saveToPath(outputPath);
			
			// Open Database
			
			String db_file_path = database_path + strings[30];
			   
			DatabaseConnection connection = JdbcHelper.createSource(dbType, false, db_file_path);           
			
	        // Store Points Table into database
			
	        long t1 = System.currentTimeMillis();
	        System.out.println(strings[99]);
			MemoryMonitor.singleton().print_runtime("");
			connection.createTable(pointTable);
	        connection.writeInserts(pointTable,0);
		
	        System.out.println(strings[87]);
			MemoryMonitor.singleton().print_runtime("");
	        connection.createTable(nodeTable);
	        connection.writeInserts(nodeTable,0);
	        
	        connection.createTable(fileTable);
	        connection.writeInserts(fileTable,0);
	        
	        long t2 = System.currentTimeMillis();
	        System.out.println( strings[74] + Long.toString(t2 - t1));

	        connection.addColumn(strings[20], strings[6], DataType.Bool);
	        connection.executeUpdate(String.format(strings[65], strings[6]));
	        
	        connection.addColumn(strings[23], strings[6], DataType.Bool);
	        connection.executeUpdate(String.format(strings[45], strings[6]));
	        
	        connection.addColumn(strings[20], strings[70], DataType.Double);
	        connection.executeUpdate(String.format(strings[79], strings[11], strings[75]));
	        
	        connection.addColumn(strings[20], strings[100], DataType.Double);
	        connection.executeUpdate(String.format(strings[69], strings[98], strings[55]));
	        
	        connection.addColumn(strings[20], strings[24], DataType.Double);
	        connection.executeUpdate(String.format(strings[69], strings[97], strings[94]));
	        
	        connection.addColumn(strings[23], strings[11], DataType.Double);
	        connection.executeUpdate(String.format(strings[71], strings[11], strings[75]));
	            
	        connection.addColumn(strings[23], strings[98], DataType.Double);
	        connection.executeUpdate(String.format(strings[21], strings[98], strings[55]));
	                
	        connection.addColumn(strings[23], strings[97], DataType.Double);
	        connection.executeUpdate(String.format(strings[21], strings[97], strings[94]));
	                
	        // Save Grid
	        
	        String grid_file_path = outputPath + strings[38];
	        
	        grid.save(grid_file_path);
	        
			// Create Source File
			
			ParameterTree source_file = new ParameterTree();
			Date d = new Date();
			String time_stamp = d.toString();
			
			source_file.string_put(strings[32], dbType );
			source_file.string_put(strings[93], gridSizeName );
			source_file.string_put(strings[61], modelType );
			source_file.bool_put(strings[57], false);
			source_file.bool_put(strings[41], true);
			source_file.bool_put(strings[68], true);
			source_file.int_put(strings[51], pointTable.row_count());
			source_file.int_put(strings[84], nodeTable.row_count());
			source_file.long_put(strings[15], elementCount );
			source_file.string_put(strings[3], strings[58]);
			source_file.string_put(strings[16], time_stamp );

			String source_file_path = outputPath + strings[50];
			source_file.save(source_file_path);
		
	        // close the database connections
			
			connection.close();
			connection = null;
			System.gc();
			
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
	
	
	// **********************
	// Process A File
	// **********************
	
	protected void processFile(int file_id, String file_name, IProgressMonitor monitor) throws Exception {
		try
		{		
			// Check File
			if (!Tools_FileSystem.exists_file(file_name)) {
				return;
			}
			
			// Add File to Table
			
			String f = Tools_FileSystem.convertToUnixFileName(file_name);
			File file = new File(f);
			
			fileCounter++;
			int fileRow = fileTable.row_increment();
			fileTable.putInt(fileRow, fileId, fileCounter);
			fileTable.putString(fileRow, fileName, file.getName());
			fileTable.putString(fileRow, fileDir, file.getParent());

			// Process File
			
			String shotLineStart = strings[78];
			String recLineStart = strings[53];
			
			BufferedReader reader = new BufferedReader(new FileReader(file_name));
			
			String line = reader.readLine();
			
			while (line != null) {
				
				if (cancelled) {
					break;
				}

				ArrayList<String> tokens = Tools_Strings.tokenizer(line);
				
				// Check for shot line
				
				if ( tokens.size() >= 7 && tokens.get(0).equalsIgnoreCase(shotLineStart) ) {
					pointCounter++;
					lastPointSeq = pointCounter;
					int pointNum = Integer.parseInt(tokens.get(1));
					lastX = Double.parseDouble(tokens.get(2));
					lastY = Double.parseDouble(tokens.get(3));
					double alpha = Double.parseDouble(tokens.get(4));
					double beta = Double.parseDouble(tokens.get(5));
					double gamma = Double.parseDouble(tokens.get(6));
					
					int pointRow = pointTable.row_increment();
					pointTable.putInt(pointRow, pointSeq, pointCounter);
					pointTable.putInt(pointRow, pointNodeId, pointNum);
					pointTable.putInt(pointRow, pointFileIndex, fileCounter);
					pointTable.putInt(pointRow, pointFlag, 1);
					pointTable.putDouble(pointRow, pointX, lastX);
					pointTable.putDouble(pointRow, pointY, lastY);
					pointTable.putDouble(pointRow, pointAlpha, alpha);
					pointTable.putDouble(pointRow, pointBeta, beta);
					pointTable.putDouble(pointRow, pointGamma, gamma);
					
					// Update Monitor
					String s = String.format(strings[14], elementCount, pointTable.row_count(), nodeTable.row_count() );
					monitor.setMessage_Level1(s);

				}
				
				// Check for receiver line
				if ( tokens.size() >= 6 && tokens.get(0).equalsIgnoreCase(recLineStart) ) {
					int nodeNum = Integer.parseInt(tokens.get(1));
					double x = Double.parseDouble(tokens.get(2));
					double y = Double.parseDouble(tokens.get(3));
					double z = Double.parseDouble(tokens.get(4));
					double value = Double.parseDouble(tokens.get(5));
					
					if (!nodeIndex.containsKey(nodeNum)) {
						int nodeRow = nodeTable.row_increment();
						nodeTable.putInt(nodeRow, nodeId, nodeNum);
						nodeTable.putInt(nodeRow, nodeNumber, nodeNum);
						nodeTable.putInt(nodeRow, nodeKind, 1);
						nodeTable.putInt(nodeRow, nodeFlag, 1);
						nodeTable.putDouble(nodeRow, nodeX, x);
						nodeTable.putDouble(nodeRow, nodeY, y);
						nodeTable.putDouble(nodeRow, nodeZ, z);
						nodeIndex.put(nodeNum, nodeRow);
					}
					
					double mid_x = 0.5 * (x + lastX);
					double mid_y = 0.5 * (y + lastY);
					
					grid.setWorldLocation(mid_x, mid_y);
					int inline = grid.inline;
					int crossline = grid.crossline;
					
					segmentCounter++;
					
					// Add Segment Element
					int segmentRow = segmentTable.row_increment();
					try {
						segmentTable.putInt(segmentRow, segmentFlag, 0);
						segmentTable.putInt(segmentRow, segmentSeq, segmentCounter);
						segmentTable.putInt(segmentRow, segmentFileId, fileCounter);
						segmentTable.putInt(segmentRow, segmentPointSeq, lastPointSeq);
						segmentTable.putInt(segmentRow, segmentNodeId, nodeNum);
						segmentTable.putInt(segmentRow, segmentCellX, inline);
						segmentTable.putInt(segmentRow, segmentCellY, crossline);
						segmentTable.putFloat(segmentRow, segmentValue, (float) value);
						
						// Check Trace Table
						if (segmentTable.row_count() > 5000) {
							traceTable.appendTable(segmentTable);
							segmentTable.row_clear(false);
						}
					} catch (Exception e) {
						throw e;
					}
				
					elementCount = elementCount + 1;
							
				}	
				line = reader.readLine();
			}
			
			// Clear Pending DB Segments
			try {
				if ( segmentTable.row_count() > 0 ) {
					traceTable.appendTable(segmentTable);
					segmentTable.row_clear(false);
				}
			} catch (Exception e) {
				throw e;
			}
			reader.close();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
