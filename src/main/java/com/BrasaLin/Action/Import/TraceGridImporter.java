package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceGridImporter extends ActionBase {

	protected String 			sourceDirectory = "";
	protected String 			runName = "";
	protected String 			outputDirectory = "";
	protected String 			traceOutputDirectory = "";
	protected String 			inputFilePath = null;
	protected String 			gridSizeSetting = "";
	protected String 			dataMode = "";

	
	protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();

	
	protected Table_Abstract	pointTable = new Table_Memory();
	protected int				pointIdCol;
	protected int				pointRowCol;
	protected int				pointColCol;
	protected int				pointValueCol;
	protected int				pointTypeCol;

	protected Table_Abstract	segmentTable = new Table_Memory();
	protected int				segmentIdCol;
	protected int				segmentStartCol;
	protected int				segmentEndCol;
	protected int				segmentWidthCol;
	protected int				segmentFlagCol;
	protected int				segmentLabelCol;
	
	protected Table_Abstract	rangeTable = new Table_Memory();
	protected int				rangeBinCol;
	protected int				rangeStartCol;
	protected int				rangeEndCol;
	protected int				rangeStepCol;
	protected int				rangeWeightCol;

	protected Table_Abstract	sectionTable = new Table_Memory();
	protected int				sectionIdCol;
	protected int				sectionStartCol;
	protected int				sectionEndCol;
	protected int				sectionStepCol;
	protected int				sectionWeightCol;

	protected Table_Abstract	nodeTable = new Table_Memory();
	protected HashMap_Integer	nodeIndex = new HashMap_Integer();
	protected HashMap_Integers<Integer>	nodeLookup = new HashMap_Integers<Integer>();

	protected int				nodeIdCol;
	protected int				nodeNumberCol;
	protected int				nodeGroupCol;
	protected int				nodeFlagCol;
	protected int				nodeXCol;
	protected int				nodeYCol;
	protected int				nodeWeightCol;

	protected Table_Abstract	pathTable = new Table_Memory();
	protected HashMap_Integer	pathIndex = new HashMap_Integer();
	protected HashMap_Integers<Integer>	pathLookup = new HashMap_Integers<Integer>();

	protected int				pathIdCol;
	protected int				pathNodeCol;
	protected int				pathGroupCol;
	protected int				pathFlagCol;
	protected int				pathXCol;
	protected int				pathYCol;
	protected int				pathWeightCol;
	
	protected Table_Abstract	traceTable = new Table_Memory();
	protected int				traceIdCol;
	protected int				traceSourceCol;
	protected int				traceTargetCol;
	protected int				traceXCol;
	protected int				traceYCol;
	protected int				traceValueCol;
	protected int				traceRowsWritten = 0;
	protected int				traceSerial = 1000 - 1;
	protected TraceTable_Huge	traceWriter;

	private static final String[] literal;

	static {
		String[] decoded = new String[93];
		int count = decodeLiterals("", '\u0003', 91, decoded, 0);
		decodeLiterals("", '\u0006', 62, decoded, count);
		literal = decoded;
	}
	
	
	public TraceGridImporter(
	)
	{
		title = literal[22];
		bufferSize = 1024;
	}
	
	
	
	@Override
	protected void initialize()
	{
	}


	/*
		Unpacks a length-prefixed, masked run of strings into the target array
		starting at the given count, and returns the new count.
	*/
	private static int decodeLiterals(String packed, char firstLength, int key, String[] target, int count)
	{
		int length = firstLength;
		int pos = 0;

		while (true)
			{
			char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
			for (int cc=0; cc<chars.length; cc++)
				chars[cc] = (char) (chars[cc] ^ (key ^ literalMask(cc % 7)));

			target[count++] = new String(chars).intern();

			pos += length;
			if (pos >= packed.length())
				return count;

			length = packed.charAt(pos);
			pos++;
			}
	}


	private static int literalMask(int index)
	{
		switch (index)
			{
			case 0:
				return 46;
			case 1:
				return 77;
			case 2:
				return 121;
			case 3:
				return 19;
			case 4:
				return 73;
			case 5:
				return 19;
			default:
				return 7;
			}
	}
	
	
	protected boolean createTables()
	{
	try {

		/*
			Create the input tables.
		*/
		segmentTable.setName(literal[67]);
		segmentIdCol = segmentTable.column_append(literal[11], DataType.Int);
		segmentStartCol = segmentTable.column_append(literal[29], DataType.Int);
		segmentEndCol = segmentTable.column_append(literal[70], DataType.Int);
		segmentWidthCol = segmentTable.column_append(literal[72], DataType.Float);
		segmentFlagCol = segmentTable.column_append(literal[77], DataType.Int);
		segmentLabelCol = segmentTable.column_append(literal[34], DataType.Text);

		pointTable.setName(literal[37]);
		pointIdCol = pointTable.column_append(literal[18], DataType.Int);
		pointRowCol = pointTable.column_append(literal[78], DataType.Int);
		pointColCol = pointTable.column_append(literal[41], DataType.Int);
		pointValueCol = pointTable.column_append(literal[91], DataType.Float);
		pointTypeCol = pointTable.column_append(literal[3], DataType.Int);

		rangeTable.setName(literal[16]);
		rangeBinCol = rangeTable.column_append(literal[16], DataType.Int);
		rangeStartCol = rangeTable.column_append(literal[18], DataType.Int);
		rangeEndCol = rangeTable.column_append(literal[78], DataType.Int);
		rangeStepCol = rangeTable.column_append(literal[41], DataType.Int);
		rangeWeightCol = rangeTable.column_append(literal[91], DataType.Float);

		sectionTable.setName(literal[13]);
		sectionIdCol = sectionTable.column_append(literal[16], DataType.Int);
		sectionStartCol = sectionTable.column_append(literal[18], DataType.Int);
		sectionEndCol = sectionTable.column_append(literal[78], DataType.Int);
		sectionStepCol = sectionTable.column_append(literal[41], DataType.Int);
		sectionWeightCol = sectionTable.column_append(literal[91], DataType.Float);

		/*
			Create the table for the traces themselves.
		*/
		traceTable.setName(literal[42]);
		traceIdCol = traceTable.column_append(literal[81], DataType.Int);
		traceSourceCol = traceTable.column_append(literal[38], DataType.Int);
		traceTargetCol = traceTable.column_append(literal[10], DataType.Int);
		traceXCol = traceTable.column_append(literal[57], DataType.Int);
		traceYCol = traceTable.column_append(literal[40], DataType.Int);
		traceValueCol = traceTable.column_append(literal[21], DataType.Float);

		traceOutputDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, literal[79]);
		traceWriter = new TraceTable_Huge(traceOutputDirectory, literal[69], traceTable, 8);

		/*
			Create the node and path tables.
		*/
		nodeTable.setName(literal[1]);
		nodeIdCol = nodeTable.column_append(literal[14], DataType.Int);
		nodeNumberCol = nodeTable.column_append(literal[71], DataType.Int);
		nodeGroupCol = nodeTable.column_append(literal[82], DataType.Int);
		nodeFlagCol = nodeTable.column_append(literal[5], DataType.Int);
		nodeXCol = nodeTable.column_append(literal[4], DataType.Double);
		nodeYCol = nodeTable.column_append(literal[52], DataType.Double);
		nodeWeightCol = nodeTable.column_append(literal[8], DataType.Double);

		pathTable.setName(literal[86]);
		pathIdCol = pathTable.column_append(literal[6], DataType.Int);
		pathNodeCol = pathTable.column_append(literal[50], DataType.Int);
		pathGroupCol = pathTable.column_append(literal[58], DataType.Int);
		pathFlagCol = pathTable.column_append(literal[62], DataType.Int);
		pathXCol = pathTable.column_append(literal[12], DataType.Double);
		pathYCol = pathTable.column_append(literal[35], DataType.Double);
		pathWeightCol = pathTable.column_append(literal[92], DataType.Double);

		return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}



	protected boolean readSourcePaths()
	{
	try {

		if (!this.parameters.string_exists(literal[2]))
			{
			this.errorMessage = literal[89];
			this.failed = true;
			return false;
			}

		sourceDirectory = this.parameters.string_get(literal[7]);
		if (!Tools_FileSystem.exists_path(sourceDirectory))
			{
			this.errorMessage = literal[24];
			this.failed = true;
			return false;
			}

		this.outputDirectory = sourceDirectory + "" + runName;
		if (Tools_FileSystem.exists_path(outputDirectory))
			{
			this.errorMessage = literal[27];
			this.failed = true;
			return false;
			}
			
		return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
			}

	}


	protected boolean readDataMode()
	{
	try {
	
		if (!this.parameters.string_exists(literal[25]))
			{
			this.errorMessage = literal[51];
			this.failed = true;
			return false;
			}

		try {
			this.dataMode = this.parameters.string_get(literal[9]);
			if (!this.dataMode.equalsIgnoreCase(literal[61]))
				this.dataMode = literal[47];
			return true;
			}
		catch (Exception ex1) {
			throw ex1;
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}

	}


	protected boolean readGridSize()
	{
	try {

		if (!this.parameters.string_exists(literal[45]))
			{
			this.errorMessage = literal[53];
			this.failed = true;
			return false;
			}

		try {
			this.gridSizeSetting = this.parameters.string_get(literal[19]);
			if (!this.gridSizeSetting.equalsIgnoreCase(literal[46]))
				this.gridSizeSetting = literal[54];
			}
		catch (Exception ex1) {
			throw ex1;
			}

		double grid = Pecos.gridSize(this.gridSizeSetting);
		this.gridConverter.setBinSize(grid, grid);
		return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}


	protected boolean readInputFilePath()
	{
		try {

		if (!this.parameters.string_exists(literal[80]))
			{
			this.errorMessage = literal[55];
			this.failed = true;
			return false;
			}

		inputFilePath = this.parameters.string_get(literal[36]);
		if (!Tools_FileSystem.exists_file(inputFilePath))
			{
			this.errorMessage = literal[85];
			this.failed = true;
			return false;
			}

		return true;

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
			}

	}

	
	protected boolean readRunName()
	{
		try {

		if (!this.parameters.string_exists(literal[73]))
			{
			this.errorMessage = literal[65];
			this.failed = true;
			return false;
			}

		this.runName = this.parameters.string_get(literal[56]);
		if (this.runName.length() <= 1)
			{
			this.errorMessage = literal[39];
			this.failed = true;
			return false;
			}

		return true;

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
			}

	}
	
	
	@Override
	public boolean execute(IProgressMonitor progress)
	{
	try {

		if (!this.readGridSize())
			return false;


		if (!this.readDataMode())
			return false;
			
		if (!this.readInputFilePath())
			return false;

		if (!this.readRunName())
			return false;
			
		if (!this.readSourcePaths())
			return false;
			
		if (!this.createTables())
			return false;

		this.parseInputFile(progress);
		if (this.failed)
			return false;
		
		String nodePath = Tools_FileSystem.confirmSubDirectoryExists(this.outputDirectory, literal[59]);
		nodePath = Tools_FileSystem.confirmSubDirectoryExists(nodePath, literal[30]);

		this.sectionTable.saveToPath(this.outputDirectory);
		this.rangeTable.saveToPath(this.outputDirectory);
		this.pointTable.saveToPath(this.outputDirectory);
		this.segmentTable.saveToPath(this.outputDirectory);

		this.pathTable.saveToPath(nodePath);
		this.nodeTable.saveToPath(nodePath);

		/*
			Store the tables in the databases.
		*/
		String databasePath = this.outputDirectory + literal[63];
		DatabaseConnection database = JdbcHelper.createSource(literal[74], false, databasePath);

		database.createTable(this.sectionTable);
		database.writeInserts(this.sectionTable, 0);

		database.createTable(this.rangeTable);
		database.writeInserts(this.rangeTable, 0);
		database.createTable(this.pointTable);
		database.writeInserts(this.pointTable, 0);

		database.createTable(this.segmentTable);
		database.writeInserts(this.segmentTable, 0);

		databasePath = nodePath + literal[66];
		database = JdbcHelper.createSource(literal[48], false, databasePath);

		long timeStart = System.currentTimeMillis();
		database.createTable(this.pathTable);
		database.writeInserts(this.pathTable, 0);

		database.createTable(this.nodeTable);
		database.writeInserts(this.nodeTable, 0);
		
		long timeStop = System.currentTimeMillis();
		System.out.println(literal[88] + Long.toString(timeStop - timeStart));

		this.buildTraceRows(progress);

		/*
			Save the grid conversion.
		*/

		String saveFile = this.outputDirectory + literal[76];
		this.gridConverter.save(saveFile);

		/*
			Save the run parameters.
		*/
		ParameterTree para = new ParameterTree();
		Date dateNow = new Date();
		String dateText = dateNow.toString();

		para.string_put(literal[19], this.gridSizeSetting);
		para.string_put(literal[9], this.dataMode);
		
		para.bool_put(literal[20], false);
		para.bool_put(literal[49], true);

		para.bool_put(literal[31], true);
		para.int_put(literal[17], this.pathTable.row_count());
		para.int_put(literal[87], this.nodeTable.row_count());

		para.int_put(literal[75], this.traceRowsWritten);
		para.string_put(literal[64], literal[15]);
		para.string_put(literal[68], dateText);
		
		saveFile = this.outputDirectory + literal[84];
		para.save(saveFile);

		return true;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
	
	
	protected void recordTracePoint(int srcGroup, int srcNode, int trgGroup, int trgNode) throws Exception
	{
	try {
		if (!this.pathLookup.containsKey(srcGroup, srcNode))
			return;

		if (!this.nodeLookup.containsKey(trgGroup, trgNode))
			return;

		int srcRow = this.pathLookup.get(srcGroup, srcNode);
		int trgRow = this.nodeLookup.get(trgGroup, trgNode);

		int srcId = this.pathTable.getInt(srcRow, this.pathIdCol);
		int trgId = this.nodeTable.getInt(trgRow, this.nodeIdCol);

		double srcX = this.pathTable.getDouble(srcRow, this.pathXCol);
		double srcY = this.pathTable.getDouble(srcRow, this.pathYCol);
		double trgX = this.nodeTable.getDouble(trgRow, this.nodeXCol);
		double trgY = this.nodeTable.getDouble(trgRow, this.nodeYCol);

		srcX = 0.5 * (srcX + trgX);
		srcY = 0.5 * (srcY + trgY);

		gridConverter.setWorldLocation(srcX, srcY);

		srcNode = gridConverter.inline;
		srcGroup = gridConverter.crossline;

		this.traceSerial++;
		this.traceRowsWritten++;

		int row = this.traceTable.row_increment();
		
		try {
			this.traceTable.putInt(row, this.traceIdCol, this.traceSerial);
			this.traceTable.putInt(row, this.traceSourceCol, srcId);
			this.traceTable.putInt(row, this.traceTargetCol, trgId);
			this.traceTable.putInt(row, this.traceXCol, srcNode);
			this.traceTable.putInt(row, this.traceYCol, srcGroup);
			this.traceTable.putFloat(row, this.traceValueCol, -9999.0F);

			if (this.traceTable.row_count() > 5000)
				{
				this.traceWriter.appendTable(this.traceTable);
				this.traceTable.row_clear(false);
				}
		}

		catch (Exception ex) {
			throw ex;
			}
		
		return;

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
			}
	}


	protected void buildTraceRows(IProgressMonitor progress) throws Exception
	{


	try {
	
		progress.setMessage_Level1(literal[44]);

		this.traceSerial = 1000 - 1;
		this.traceRowsWritten = 0;

		try {

			for (int row=0; row<this.nodeTable.row_count(); row++)
				{
				int groupCode = this.nodeTable.getInt(row, this.nodeGroupCol);
				int nodeCode = this.nodeTable.getInt(row, this.nodeNumberCol);
				this.nodeLookup.put(new Integer(row), groupCode, nodeCode);
				}
		} 			catch (Exception ex) {
			throw ex;
			}

		try {

			for (int row=0; row<this.pathTable.row_count(); row++)
				{
				int groupCode = this.pathTable.getInt(row, this.pathGroupCol);
				int nodeCode = this.pathTable.getInt(row, this.pathNodeCol);
				this.pathLookup.put(new Integer(row), groupCode, nodeCode);
				}
		} 			catch (Exception ex) {
			throw ex;
			}

		
		String textMessage;

	       // section rows
		for (int section=0; section<sectionTable.row_count(); section++)
			{
			
			double percentDone = 100.0 * section / sectionTable.row_count();
			progress.setPercentDone(percentDone);
			
			int secId = sectionTable.getInt(section, sectionIdCol);
			int secSource = sectionTable.getInt(section, sectionStartCol);
			int secBegin = sectionTable.getInt(section, sectionEndCol);
			int secEnd = sectionTable.getInt(section, sectionStepCol);
			float secGap = sectionTable.getFloat(section, sectionWeightCol);

			int secGapRes = Math.round(secGap);
			secGapRes = Math.max(secGapRes, 1);
			
		over_range:

			for (int range=0; range<rangeTable.row_count(); range++)
				{
				try {
					if (rangeTable.getInt(range, rangeBinCol) != secId)
						continue over_range;
				}
				catch (Exception ex) {
					throw ex;
					}
					
				int rangeSource = rangeTable.getInt(range, rangeStartCol);
				int rangeBegin = rangeTable.getInt(range, rangeEndCol);
				int rangeEnd = rangeTable.getInt(range, rangeStepCol);
				float rangeGap = rangeTable.getFloat(range, rangeWeightCol);
				
				int rangeGapRes = Math.round(rangeGap);
				rangeGapRes = Math.max(rangeGapRes, 1);
				
				for (int srcGroup=secBegin; srcGroup<=secEnd; srcGroup+=secGapRes)
					{
					for (int srcNode=rangeBegin; srcNode<=rangeEnd; srcNode+=rangeGapRes)
						{
						this.recordTracePoint(secSource, srcGroup, rangeSource, srcNode);
						}
					}
				}

			textMessage = String.format(literal[83], this.traceSerial + 1 - 1000);
			System.out.println(textMessage);
			progress.setMessage_Level2(textMessage);
			} 
	
		try {
			if (this.traceTable.row_count() > 0)
				{
				this.traceWriter.appendTable(this.traceTable);
				this.traceTable.row_clear(false);
				}
		}
		catch (Exception ex) {
			throw ex;
			}

		this.traceWriter.finishedAppending(null);
		this.traceWriter = null;

		progress.setMessage_Level1(literal[32]);
	
		new TraceTable_Huge_Wrapper(this.traceOutputDirectory);
	
		} 
	 	catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
			}

	}

	
	protected void parseInputFile(IProgressMonitor progress)
	{

	try {
	
		BufferedReader reader = new BufferedReader(new FileReader(this.inputFilePath));	
		String recordLine = reader.readLine();
		
		int sectionId = -9999;
		int rangeBin = -9999;
		
		int nodeSeq = 1000 - 1;
		int pathSeq = 1000 - 1;

		while (recordLine != null && !cancelled)
			{

			ArrayList<String> recordText = Tools_Strings.tokenizer(recordLine);

			/*
				Load point record.
			*/
			try {
				if (recordText.size() >= 6 &&
						recordText.get(0).equalsIgnoreCase(literal[90]))
					{
					int pointId = Integer.parseInt(recordText.get(1));
					int pointRow = Integer.parseInt(recordText.get(2));
					int pointCol = Integer.parseInt(recordText.get(3));
					float pointValue = Float.parseFloat(recordText.get(4));
					int pointType = Integer.parseInt(recordText.get(5));

					int row = this.pointTable.row_increment();

					this.pointTable.putInt(row, this.pointIdCol, pointId);
					this.pointTable.putInt(row, this.pointRowCol, pointRow);
					this.pointTable.putInt(row, this.pointColCol, pointCol);
					this.pointTable.putFloat(row, this.pointValueCol, pointValue);
					this.pointTable.putInt(row, this.pointTypeCol, pointType);
					}
				}  		catch (Exception ex) {
						throw ex;
						}

			/*
				Load segment record.
			*/
			try {
				if (recordText.size() >= 7 &&
						recordText.get(0).equalsIgnoreCase(literal[60]))
					{
					int segId = Integer.parseInt(recordText.get(1));
					int segStart = Integer.parseInt(recordText.get(2));
					int segEnd = Integer.parseInt(recordText.get(3));
					float segWidth= Float.parseFloat(recordText.get(4));
					int segFlag = Integer.parseInt(recordText.get(5));
					String segLabel = recordText.get(6);

					int row = segmentTable.row_increment();

					segmentTable.putInt(row, segmentIdCol, segId);
					segmentTable.putInt(row, segmentStartCol, segStart);
					segmentTable.putInt(row, segmentEndCol, segEnd);
					segmentTable.putFloat(row, segmentWidthCol, segWidth);
					segmentTable.putInt(row, segmentFlagCol, segFlag);
					segmentTable.putString(row, segmentLabelCol, segLabel);
					}
				}  		catch (Exception ex) {
						throw ex;
						}

			/*
				Load the section id record.
			*/
			try {
				if (recordText.size() >= 2 &&
						recordText.get(0).equalsIgnoreCase(literal[28]))
					{
					sectionId = Integer.parseInt(recordText.get(1));
					}
				}
				catch (Exception ex) {
					throw ex;
					}


			/*
				Process another section bin entry.
			*/
			try {
				if (recordText.size() >= 5 &&
						recordText.get(0).equalsIgnoreCase(literal[43]))
					{
					int secBegin = Integer.parseInt(recordText.get(1));
					int secEnd = Integer.parseInt(recordText.get(2));
					int secGap = Integer.parseInt(recordText.get(3));
					float secGapEx = Float.parseFloat(recordText.get(4));

					int row = this.sectionTable.row_increment();

					this.sectionTable.putInt(row, this.sectionIdCol, sectionId);
					this.sectionTable.putInt(row, this.sectionStartCol, secBegin);
					this.sectionTable.putInt(row, this.sectionEndCol, secEnd);
					this.sectionTable.putInt(row, this.sectionStepCol, secGap);
					this.sectionTable.putFloat(row, this.sectionWeightCol, secGapEx);
					}
				} 			catch (Exception ex) {
						throw ex;
						}


			/*
				Load the range bin record.
			*/
			try {
				if (recordText.size() >= 2 &&
						recordText.get(0).equalsIgnoreCase(literal[23]))
					{
					rangeBin = Integer.parseInt(recordText.get(1));
					}
				}
				catch (Exception ex) {
					throw ex;
					}


			/*
				Process the range record. This is the range bin group
				and values.
			*/
			try {  
				if (recordText.size() >= 5 &&
						recordText.get(0).equalsIgnoreCase(literal[0]))
					{
					int rangeBegin = Integer.parseInt(recordText.get(1));
					int rangeEnd = Integer.parseInt(recordText.get(2));
					int rangeGap = Integer.parseInt(recordText.get(3));
					float rangeGapEx = Float.parseFloat(recordText.get(4));


					int row = this.rangeTable.row_increment();

					this.rangeTable.putInt(row, this.rangeBinCol, rangeBin);
					this.rangeTable.putInt(row, this.rangeStartCol, rangeBegin);
					this.rangeTable.putInt(row, this.rangeEndCol, rangeEnd);
					this.rangeTable.putInt(row, this.rangeStepCol, rangeGap);
					this.rangeTable.putFloat(row, this.rangeWeightCol, rangeGapEx);
				}  
			} 
				catch (Exception ex) {
					throw ex;
					}		
				
			/*
				Process a node record.
			*/
			try {

				if (recordText.size() >= 10 &&
						recordText.get(0).equalsIgnoreCase(literal[26]))
					{
					int groupCode = Integer.parseInt(recordText.get(1));
					int beginCode = Integer.parseInt(recordText.get(2));
					int endCode = Integer.parseInt(recordText.get(3));
					float factor = Float.parseFloat(recordText.get(4));
					int ffactor = Math.round(factor);
					ffactor = Math.max(ffactor, 1);
					double beginX = Double.parseDouble(recordText.get(5));
					double beginY = Double.parseDouble(recordText.get(6));
					double endX = Double.parseDouble(recordText.get(7));
					double endY = Double.parseDouble(recordText.get(8));
					
					double weight = Double.parseDouble(recordText.get(9));
					
					double incX = 0.0;
					double incY = 0.0;

					if (endCode > beginCode)
						{
						incX = (endX - beginX) / (endCode - beginCode);
						incY = (endY - beginY) / (endCode - beginCode);
						}
					
					int count = 1 + (endCode - beginCode) / ffactor;
					
					for (int cc=0; cc<count; cc++)
						{
						nodeSeq++;
						int nodeCode = beginCode + cc * ffactor;
						double xx = beginX + incX * (nodeCode - beginCode);
						double yy = beginY + incY * (nodeCode - beginCode);
						
						int row = this.nodeTable.row_increment();
						
						try {
							this.nodeTable.putInt(row, nodeIdCol, nodeSeq);
							this.nodeTable.putInt(row, nodeNumberCol, nodeCode);
							this.nodeTable.putInt(row, nodeGroupCol, groupCode);
							this.nodeTable.putInt(row, nodeFlagCol, 1);
							this.nodeTable.putDouble(row, nodeXCol, xx);
							this.nodeTable.putDouble(row, nodeYCol, yy);
							this.nodeTable.putDouble(row, nodeWeightCol, weight);
							}
						catch (Exception ex) {
							throw ex;
							}
						}
					}
				} 	catch (Exception ex) {
						throw ex;
						}

			
			/*
				Process a path record.
			*/
			try {

				if (recordText.size() >= 10 &&
						recordText.get(0).equalsIgnoreCase(literal[33]))
					{
					int groupCode = Integer.parseInt(recordText.get(1));
					int beginCode = Integer.parseInt(recordText.get(2));
					int endCode = Integer.parseInt(recordText.get(3));
					float factor = Float.parseFloat(recordText.get(4));
					int ffactor = Math.round(factor);
					ffactor = Math.max(ffactor, 1);
					double beginX = Double.parseDouble(recordText.get(5));
					double beginY = Double.parseDouble(recordText.get(6));
					double endX = Double.parseDouble(recordText.get(7));
					double endY = Double.parseDouble(recordText.get(8));
					
					double weight = Double.parseDouble(recordText.get(9));
					
					double incX = 0.0;
					double incY = 0.0;

					if (endCode > beginCode)
						{
						incX = (endX - beginX) / (endCode - beginCode);
						incY = (endY - beginY) / (endCode - beginCode);
						}
					
					int count = 1 + (endCode - beginCode) / ffactor;
					
					for (int cc=0; cc<count; cc++)
						{
						pathSeq++;
						int nodeCode = beginCode + cc * ffactor;
						double xx = beginX + incX * (nodeCode - beginCode);
						double yy = beginY + incY * (nodeCode - beginCode);
						
						int row = this.pathTable.row_increment();
						
						try {
							this.pathTable.putInt(row, pathIdCol, pathSeq);
							this.pathTable.putInt(row, pathNodeCol, nodeCode);
							this.pathTable.putInt(row, pathGroupCol, groupCode);
							this.pathTable.putInt(row, pathFlagCol, 1);
							this.pathTable.putDouble(row, pathXCol, xx);
							this.pathTable.putDouble(row, pathYCol, yy);
							this.pathTable.putDouble(row, pathWeightCol, weight);
							}
						catch (Exception ex) { 
							throw ex;
							}
						}
					}
				} 	catch (Exception ex) {
						throw ex;
						}
			
			
			/*
				Read the next record.
			*/
			recordLine = reader.readLine();

			}	
		/*
			Read all done.
		*/
		reader.close();
		
		} 		catch (Exception ex) {
				ExceptionMonitor.add(ex);
				this.errorMessage = ex.getMessage();
				this.failed = true;
				return;
				}
		}
	
	
}
