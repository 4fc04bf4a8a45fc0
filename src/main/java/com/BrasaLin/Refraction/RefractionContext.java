package com.BrasaLin.Refraction;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Action.Export.SyntheticExportSettings;
import com.BrasaLin.Action.Export.TraceExporter;
import com.BrasaLin.Ensemble.Worker.Import.ImportTask;
import com.BrasaLin.Ensemble.Worker.SyntheticEnsembleWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Math.LinearTransform;
import com.BrasaLin.Math.LinearVelocityModel;
import com.BrasaLin.Refraction.DelayTime.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayValueMode;
import com.BrasaLin.Refraction.DelayTime.DelayValueMode.DelayValueModeOption;
import com.BrasaLin.Refraction.FWI.InversionModel;
import com.BrasaLin.Refraction.GLI.GLILayer;
import com.BrasaLin.Refraction.GLI.GLIModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIProcessor;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelState;
import com.BrasaLin.Refraction.Tomography.TomographyProject;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Stack.VelocityModelList;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * The open refraction statics project, shared by every refraction window, menu and action: its folder and
 * parameters, database, shot and receiver tables, trace table, bin grid and line transform.
 * A project is a folder: parameter file, shot and receiver tables, grid, history and database file, with the
 * trace table in the folder itself.
 */
public class RefractionContext
{
	/** One seismic file of the project and where it lives. */
	public static class FileInfo
	{
		public String path, name;
		public Object source;
	}

	/** A file of the project's trace samples. */
	public static class Input
	{
		public ISeismicFile file;
	}

	protected static final String PARAMETER_FILE = "project.par", SHOT_TABLE = "shots", RECEIVER_TABLE = "receivers",
			GRID_FILE = "grid.bin", HISTORY_FILE = "history.txt", DATABASE_FILE = "project.db",
			KEY_UNITS_FEET = "units_feet", KEY_3D = "is3D", KEY_ORIGIN_X = "line_origin_x", KEY_ORIGIN_Y = "line_origin_y",
			KEY_ANGLE = "line_angle", KEY_BIN_SIZE = "line_bin_size",
			KEY_LIMIT = "pick_limit", KEY_LOWER = "pick_limit_lower", KEY_UPPER = "pick_limit_upper",
			KEY_ANGLE_LIMIT = "angle_limit", KEY_MIN_ANGLE = "angle_min", KEY_MAX_ANGLE = "angle_max",
			KEY_DELAY_MODE = "delay_mode", KEY_DELAY_VALUE = "delay_value", KEY_DELAY_VALUE_MODE = "delay_value_mode",
			KEY_DELAY_COUNT = "delay_count", KEY_GLI_LEVEL = "gli_level", INVERSION_FOLDER = "inversion", TOMOGRAPHY_FOLDER = "tomography";

	protected static RefractionContext instance;

	protected String projectsDirectory, projectDirectory;
	protected ParameterTree parameters = new ParameterTree();
	protected DatabaseConnection database;
	protected Table_Abstract shotTable, receiverTable;
	protected TraceTable_Huge_Wrapper traceData;
	protected HashMap_Integer shotIndexMap, receiverIndexMap;
	protected Grid3D_Conversion grid = new Grid3D_Conversion();
	protected LinearTransform transform = new LinearTransform(), velocityModel = new LinearVelocityModel();
	protected CurvePaintable curve = new CurvePaintable();
	protected PolygonPaintable polygon = new PolygonPaintable();
	protected History history;
	protected SparseCmpGatherManager gatherManager;
	protected DelayTimeCalculator delayTimeCalculator;
	protected GLILayer gliLayer;
	protected GLIModel gliModel;
	protected ArrayList<GLIModel> gliModels = new ArrayList<>();
	protected InversionModel inversionModel;
	protected HybridGLIProcessor hybridGliProcessor;
	protected TomographyProject tomographyProject;
	protected UpholeModel uphole;
	protected ModelState model;
	protected StackManager stackManager;
	protected FloatGrid foldGrid;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected boolean modified, enabled = true, velocityModelSet;

	/** Menu toggle kept with the project; delay-time geometry re-estimates its delays on every pass when set. */
	public boolean toggleState, updateEveryPass;

	/** Start values of a new linear velocity model. */
	public double modelVelocity = 1500.0, modelGradient = 0.0, modelStart = 0.0, modelEnd = 10000.0;

	/** Automatic picking: the trigger scale and the windows (samples) after and before the pick. */
	public double triggerScale = 5000.0, windowAfterPick = 30000.0, windowBeforePick = 1000.0;

	public static synchronized RefractionContext getInstance()
	{
		if (instance == null) instance = new RefractionContext();
		return instance;
	}

	// Project ///////////////////////////////////////////////////////////////////////////////////

	/** Folder that holds the projects. */
	public String getProjectsDirectory()
	{
		if (projectsDirectory == null) projectsDirectory = SharedApplicationData.staticsProjectPath();
		return projectsDirectory;
	}

	/** Opens the project of that name in the projects folder, or of that folder path; a new folder becomes an empty project. */
	public void openProject(String name) throws Exception
	{
		File folder = new File(name);
		if (!folder.isAbsolute()) folder = new File(getProjectsDirectory(), name);
		if (!folder.isDirectory() && !folder.mkdirs()) throw new Exception("cannot create project folder " + folder);
		close();
		projectsDirectory = folder.getAbsoluteFile().getParent();
		projectDirectory = folder.getAbsolutePath();

		parameters = new ParameterTree();
		if (new File(projectPath() + PARAMETER_FILE).exists()) parameters.read(projectPath() + PARAMETER_FILE);
		shotTable = loadTable(SHOT_TABLE);
		receiverTable = loadTable(RECEIVER_TABLE);
		if (new File(projectPath() + GRID_FILE).exists())
			try (RandomAccessFile fp = new RandomAccessFile(projectPath() + GRID_FILE, "r"))
			{
				grid.read(fp);
				setRanges(grid, fp.readInt(), fp.readInt(), fp.readInt(), fp.readInt());
			}
		transform.setOrigin(parameters.double_get(KEY_ORIGIN_X, 0.0), parameters.double_get(KEY_ORIGIN_Y, 0.0));
		transform.setAngle(parameters.double_get(KEY_ANGLE, 0.0));
		transform.setBinSize(parameters.double_get(KEY_BIN_SIZE, 25.0));
		velocityModel = new LinearVelocityModel();
		velocityModelSet = false;
		history = new History(projectPath() + HISTORY_FILE);
		try { database = JdbcHelper.createSource(getDatabaseSettings(), false, projectPath() + DATABASE_FILE); }
		catch (Throwable e) { ExceptionMonitor.add(new Exception(e)); database = null; }
		reopenTraceTable();
		modified = false;
		Messenger.broadcast(Messenger.Message.ProjectVersionChanged, this, projectDirectory);
	}

	/** Saves and closes the open project. */
	public void close()
	{
		if (!isReady()) return;
		save();
		closeTraceTable();
		if (database != null) database.close();
		database = null;
		shotTable = receiverTable = null;
		shotIndexMap = receiverIndexMap = null;
		gatherManager = null;
		foldGrid = null;
		delayTimeCalculator = null;
		gliLayer = null;
		gliModel = null;
		gliModels.clear();
		inversionModel = null;
		hybridGliProcessor = null;
		tomographyProject = null;
		uphole = null;
		model = null;
		sequenceWorker = null;
		projectDirectory = null;
		parameters = new ParameterTree();
		grid = new Grid3D_Conversion();
		Messenger.broadcast(Messenger.Message.ProjectVersionChanged, this, null);
	}

	public boolean isReady() { return projectDirectory != null; }

	/** Throws when no project is open. */
	public void ensureReady() throws Exception
	{
		if (!isReady()) throw new Exception("no refraction project open");
	}

	/** Project folder, ending with a separator ("" with no project open). */
	public String projectPath() { return projectDirectory == null ? "" : projectDirectory + File.separator; }

	public String getProjectName() { return projectDirectory == null ? "" : new File(projectDirectory).getName(); }

	public ParameterTree getParameters() { return parameters; }

	public History getHistory() { return history; }

	public void setModified(boolean modified) { this.modified = modified; }

	/** Refraction processing is on (switched off while a run holds the project). */
	public boolean isEnabled() { return enabled; }

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	/** Pick time limits and their switch. */
	public boolean isLimitEnabled() { return parameters.bool_get(KEY_LIMIT, false); }
	public void setLimitEnabled(boolean on) { parameters.bool_put(KEY_LIMIT, on); }
	public double getLowerLimit() { return parameters.double_get(KEY_LOWER, 0.0); }
	public void setLowerLimit(double limit) { parameters.double_put(KEY_LOWER, limit); }
	public double getUpperLimit() { return parameters.double_get(KEY_UPPER, 0.0); }
	public void setUpperLimit(double limit) { parameters.double_put(KEY_UPPER, limit); }

	/** Azimuth limits (radians) and their switch. */
	public boolean isAngleLimitEnabled() { return parameters.bool_get(KEY_ANGLE_LIMIT, false); }
	public void setAngleLimitEnabled(boolean on) { parameters.bool_put(KEY_ANGLE_LIMIT, on); }
	public double getMinAngle() { return parameters.double_get(KEY_MIN_ANGLE, -Math.PI); }
	public void setMinAngle(double angle) { parameters.double_put(KEY_MIN_ANGLE, angle); }
	public double getMaxAngle() { return parameters.double_get(KEY_MAX_ANGLE, Math.PI); }
	public void setMaxAngle(double angle) { parameters.double_put(KEY_MAX_ANGLE, angle); }

	public boolean units_feet() { return parameters.bool_get(KEY_UNITS_FEET, false); }

	public boolean is3D() { return parameters.bool_get(KEY_3D, false); }

	public boolean isLineGeometry() { return !is3D(); }

	public void saveParameters()
	{
		if (!isReady()) return;
		parameters.double_put(KEY_ORIGIN_X, transform.originX());
		parameters.double_put(KEY_ORIGIN_Y, transform.originY());
		parameters.double_put(KEY_ANGLE, transform.angle());
		parameters.double_put(KEY_BIN_SIZE, transform.binSize());
		parameters.save(projectPath() + PARAMETER_FILE);
	}

	/** Saves parameters, tables, grid and history. */
	public void save()
	{
		try
		{
			if (!isReady()) return;
			saveParameters();
			shotTable.saveBinary(projectPath() + SHOT_TABLE);
			receiverTable.saveBinary(projectPath() + RECEIVER_TABLE);
			try (RandomAccessFile fp = new RandomAccessFile(projectPath() + GRID_FILE, "rw"))
			{
				fp.setLength(0);
				grid.save(fp);
				for (int n : new int[] { grid.inlineMin(), grid.inlineMax(), grid.crosslineMin(), grid.crosslineMax() }) fp.writeInt(n);
			}
			if (history != null) history.save();
			modified = false;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// Database and tables ///////////////////////////////////////////////////////////////////////

	/** The project database (null when it could not be opened). */
	public DatabaseConnection getDatabase() { return database; }

	/** Connection type of the project database, as its parameters name it. */
	public String getDatabaseSettings() { return JdbcHelper.readParameter(projectPath()); }

	/** The project database holds that table. */
	public boolean isConfigured(String tableName) throws Exception
	{
		return database != null && database.tableExists(tableName);
	}

	public Table_Abstract shotTable() { return shotTable; }

	public Table_Abstract receiverTable() { return receiverTable; }

	/** Name of the source (shot) table. */
	public String getSource() throws Exception { return shotTable == null ? "" : shotTable.name(); }

	/** Columns of the shot or receiver table of that name (numeric ones only when numeric); empty for another name. */
	public ArrayList<String> getColumnNames(String table, boolean numeric) throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		for (Table_Abstract t : new Table_Abstract[] { shotTable, receiverTable })
			for (int c = 0; t != null && table.equals(t.name()) && c < t.column_count(); c++)
				if (!numeric || (t.column_type(c) != DataType.Text && t.column_type(c) != DataType.Bool)) names.add(t.column_name(c));
		return names;
	}

	/** Adds the column, every row holding the value, to the shot and receiver tables that lack it. */
	public void ensureColumn(String name, double value) throws Exception
	{
		for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable })
		{
			if (table == null || table.column_exists(name)) continue;
			int c = table.column_append(name, DataType.Double);
			for (int row = 0; row < table.row_count(); row++) table.putDouble(row, c, value);
			modified = true;
		}
	}

	/** Shot id → row of the shot table. */
	public HashMap_Integer shotIndexMap() throws Exception
	{
		if (shotIndexMap == null && shotTable != null) shotIndexMap = shotTable.createMapID();
		return shotIndexMap;
	}

	/** Receiver id → row of the receiver table. */
	public HashMap_Integer receiverIndexMap() throws Exception
	{
		if (receiverIndexMap == null && receiverTable != null) receiverIndexMap = receiverTable.createMapID();
		return receiverIndexMap;
	}

	/** The tables were changed in place: drops the id maps and tells the windows. */
	public void refresh()
	{
		shotIndexMap = receiverIndexMap = null;
		modified = true;
		Messenger.broadcast(Messenger.Message.ShotGeometryChanged, this, shotTable);
		Messenger.broadcast(Messenger.Message.ReceiverGeometryChanged, this, receiverTable);
	}

	/** Sets the automatic picking's trigger scale and windows after and before the pick. */
	public void setRange(double triggerScale, double windowAfterPick, double windowBeforePick)
	{
		this.triggerScale = triggerScale;
		this.windowAfterPick = windowAfterPick;
		this.windowBeforePick = windowBeforePick;
	}

	/** Recomputes the traces' geometry from the shot and receiver tables and tells the windows. */
	public void recompute() throws Exception
	{
		if (recomputeGeometry()) Messenger.broadcast(Messenger.Message.TraceTableReloaded, this, traceData);
	}

	/** DelayTimeCalculator's name for refresh(). */
	public void notifyTablesChanged() { refresh(); }

	protected Table_Abstract loadTable(String name) throws Exception
	{
		Table_Abstract table = new Table_Memory();
		if (new File(projectPath() + name).exists()) table.readBinary(projectPath() + name);
		table.setName(name);
		return table;
	}

	/** The project's trace table. */
	public TraceTable_Huge_Wrapper getDataset() { return traceData; }

	public void closeTraceTable() { traceData = null; }

	/** Opens the trace table of the project folder again (after it was written) and tells the windows. */
	public void reopenTraceTable()
	{
		traceData = projectDirectory == null ? null : new TraceTable_Huge_Wrapper(projectDirectory);
		Messenger.broadcast(Messenger.Message.TraceTableReloaded, this, traceData);
	}

	/**
	 * Writes the trace table again in sections of fewer rows, the most that leave room in memory for one more
	 * Float column (column groups, names, types and values kept), and opens it again.
	 */
	public void expandTableMemory() throws Exception
	{
		ITraceTable old = traceData.traceTable();
		Ensemble columns = new Ensemble(), template = new Ensemble();
		columns.dictionary().addEntry(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME, DataType.Long);
		old.fillEnsembleHeaders(columns);
		for (int i = 1; i < columns.dictionary().size(); i++)
			template.dictionary().addEntry(columns.dictionary().getEntry(i).group, columns.dictionary().getEntry(i).name, columns.dictionary().getEntry(i).type);
		File folder = new File(projectDirectory, "expanded");
		TraceTable_Huge table = null;
		for (int code = 16; code >= 0 && (table == null || table.needToExpandTableMemory(DataType.Float)); code--)
			table = new TraceTable_Huge(folder.getPath(), traceData.getTable().name(), template, code);
		table.createAppender();
		for (long row = 0; row < old.rowCount(); row += 4096)
		{
			Table_Memory rows = new Table_Memory();
			old.populateTable(rows, row, 4096);
			table.appendTable(rows);
		}
		table.finishedAppending(null);
		closeTraceTable();
		for (File f : folder.listFiles()) Files.move(f.toPath(), new File(projectDirectory, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		folder.delete();
		reopenTraceTable();
	}

	/** Adds the traces of the shot (trace table column Tools_Ensemble.SHOT_ID) to the ensemble, emptied first when clear. */
	public void ensemble_Shot(Ensemble ensemble, int shot, boolean clear) throws Exception
	{
		if (clear) ensemble.clearTraces(false);
		if (traceData != null) traceData.populateEnsemble(ensemble, Tools_Ensemble.SHOT_ID, shot, shot);
	}

	/** Adds a trace with its trace table headers for each of count rows from firstRow, the ensemble emptied first when clear (then with its samples from the first input). */
	public void readEnsemble(Ensemble ensemble, long firstRow, int count, boolean clear) throws Exception
	{
		if (clear) ensemble.clearTraces(false);
		if (traceData == null || traceData.traceTable() == null) return;
		int rowEntry = ensemble.dictionary().addEntry(TraceTable_Huge.ROW_GROUP, TraceTable_Huge.ROW_NAME, DataType.Long);
		for (long row = firstRow; row < firstRow + count && row < traceData.traceTable().rowCount(); row++)
			ensemble.addTrace().header().putLong(rowEntry, row);
		traceData.traceTable().fillEnsembleHeaders(ensemble);
		ArrayList<Input> inputs = getInputs();
		if (clear && !inputs.isEmpty()) inputs.get(0).file.populateEnsembleWithData(ensemble, (int) firstRow);
	}

	/** The project's trace samples: the compressed seismic files in its folder, a record per trace table row. */
	public ArrayList<Input> getInputs()
	{
		ArrayList<Input> inputs = new ArrayList<>();
		File[] files = isReady() ? new File(projectDirectory).listFiles() : null;
		for (int i = 0; files != null && i < files.length; i++)
		{
			CompressedSeismicFile seismic = new CompressedSeismicFile();
			if (files[i].isFile() && files[i].length() >= 100) seismic.setFileName(files[i].getPath());
			if (seismic.samplesPerTrace() == 0) continue;
			Input input = new Input();
			input.file = seismic;
			inputs.add(input);
		}
		return inputs;
	}

	/** Adds the traces within binOffset bins of the 3-D bin (inline, crossline), emptied first when clear. */
	public void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int binOffset, boolean clear) throws Exception
	{
		if (clear) ensemble.clearTraces(false);
		if (traceData == null) return;
		traceData.populateEnsemble(ensemble, Tools_Ensemble.INLINE, inline - binOffset, inline + binOffset);
		for (int i = 0; i < ensemble.dictionary().size(); i++)
			if (ensemble.dictionary().getEntry(i).name.equals(Tools_Ensemble.CROSSLINE))
				ensemble.filter(ensemble.dictionary().getEntry(i).group, Tools_Ensemble.CROSSLINE, crossline - binOffset, crossline + binOffset);
	}

	/** Adds the traces within binOffset bins of the 2-D line bin (trace table column Tools_Ensemble.INLINE), emptied first when clear. */
	public void ensemble_Bin2D(Ensemble ensemble, int bin, int binOffset, boolean clear) throws Exception
	{
		if (clear) ensemble.clearTraces(false);
		if (traceData != null) traceData.populateEnsemble(ensemble, Tools_Ensemble.INLINE, bin - binOffset, bin + binOffset);
	}

	/** Fills the ensemble's headers from its trace table rows (when headers) and computes offsets and azimuths (when offsets). */
	public void loadEnsemble(Ensemble ensemble, boolean headers, boolean offsets)
	{
		if (headers && traceData != null && traceData.traceTable() != null) traceData.traceTable().fillEnsembleHeaders(ensemble);
		if (offsets) refreshEnsemble(ensemble);
	}

	/** Computes each trace's offset and azimuth from its source and receiver location. */
	public void refreshEnsemble(Ensemble ensemble)
	{
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);
	}

	/**
	 * Writes each trace's source and receiver location and offset, from the shot and receiver tables, into the trace
	 * table's columns of those names (added when missing); false without a trace table with shot and receiver ids.
	 */
	public boolean recomputeGeometry() throws Exception
	{
		ITraceTable traces = traceData == null ? null : traceData.traceTable();
		if (traces == null || shotTable == null || receiverTable == null) return false;
		int shot = traces.column_indexOfColumn(Tools_Ensemble.SHOT_ID), receiver = traces.column_indexOfColumn(Tools_Ensemble.RECEIVER_ID);
		if (shot < 0 || receiver < 0) return false;
		String[] names = { Tools_Ensemble.SOURCE_X, Tools_Ensemble.SOURCE_Y, Tools_Ensemble.RECEIVER_X, Tools_Ensemble.RECEIVER_Y, Tools_Ensemble.OFFSET };
		int[] c = new int[names.length];
		for (int i = 0; i < names.length; i++)
			c[i] = traces.column_exists(names[i]) ? traces.column_indexOfColumn(names[i]) : traces.column_append(names[i], DataType.Double);
		HashMap_Integer shots = shotIndexMap(), receivers = receiverIndexMap();
		for (long row = 0; row < traces.rowCount(); row++)
		{
			int s = traces.getInt(row, shot), r = traces.getInt(row, receiver);
			if (!shots.containsKey(s) || !receivers.containsKey(r)) continue;
			double[] v = { shotTable.getDouble(shots.get(s), RefractionHelper.X_COLUMN), shotTable.getDouble(shots.get(s), RefractionHelper.Y_COLUMN),
					receiverTable.getDouble(receivers.get(r), RefractionHelper.X_COLUMN), receiverTable.getDouble(receivers.get(r), RefractionHelper.Y_COLUMN), 0 };
			v[4] = Math.hypot(v[2] - v[0], v[3] - v[1]);
			for (int i = 0; i < c.length; i++) traces.putDouble(row, c[i], v[i]);
		}
		traces.saveCurrentSection();
		return true;
	}

	/** The sparse CMP gathers kept in the project folder. */
	public SparseCmpGatherManager getGatherManager()
	{
		if (gatherManager == null && isReady()) gatherManager = new SparseCmpGatherManager(projectDirectory);
		return gatherManager;
	}

	/** Samples a trace of the project's gathers holds (0 without gathers). */
	public int getSampleCount()
	{
		SparseCmpGatherManager gathers = getGatherManager();
		if (gathers == null || gathers.locations.isEmpty()) return 0;
		double x = gathers.cmpX, y = gathers.cmpY;
		Ensemble gather = new Ensemble();
		gathers.selectNearestCMP(gathers.locations.get(0).x, gathers.locations.get(0).y, gather);
		gathers.cmpX = x;
		gathers.cmpY = y;
		return gather.traceCount() == 0 ? 0 : gather.trace(0).data().length();
	}

	/** The processing sequence that the project's gathers, read by its first worker, run through one after another. */
	public EnsembleWorker_Sequence getSequenceWorker()
	{
		if (sequenceWorker == null)
		{
			sequenceWorker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
			sequenceWorker.add(new ImportTask());
		}
		return sequenceWorker;
	}

	/** The registry of the ensemble workers. */
	public SyntheticEnsembleWorker workerLibrary() { return SyntheticEnsembleWorker.getInstance(); }

	/** Runs the action in an action window. */
	public void runAction(ActionBase action)
	{
		ActionList list = new ActionList();
		list.add(action);
		new ActionWindow(list);
	}

	/** Exports the picks with the synthetic mute of the settings (three velocities, origin and mute delay) to its file. */
	public void export(SyntheticExportSettings settings)
	{
		TraceExporter exporter = new TraceExporter();
		exporter.offsetA = settings.firstValue;
		exporter.offsetB = settings.secondValue;
		exporter.offsetC = settings.thirdValue;
		exporter.originDelay = settings.firstOffset;
		exporter.muteDelay = settings.secondOffset;
		exporter.outputPath = settings.fileName;
		runAction(exporter);
	}

	// Models //////////////////////////////////////////////////////////////////////////////////

	/** The delay-time solution of the open project. */
	public static DelayTimeCalculator getDelayTimeCalculator()
	{
		RefractionContext context = getInstance();
		if (context.delayTimeCalculator == null) context.delayTimeCalculator = new DelayTimeCalculator();
		return context.delayTimeCalculator;
	}

	/** How delay times treat the uphole time, and the delay value and its use. */
	public DelayModeOption getDelayMode() { return DelayMode.fromIndex(parameters.int_get(KEY_DELAY_MODE, 0)); }
	public void setDelayMode(DelayModeOption mode) { parameters.int_put(KEY_DELAY_MODE, DelayMode.indexOf(mode)); }
	public double getDelayValue() { return parameters.double_get(KEY_DELAY_VALUE, 0.0); }
	public void setDelayValue(double value) { parameters.double_put(KEY_DELAY_VALUE, value); }
	public DelayValueModeOption getDelayValueMode() { return DelayValueMode.fromIndex(parameters.int_get(KEY_DELAY_VALUE_MODE, 0)); }
	public void setDelayValueMode(DelayValueModeOption mode) { parameters.int_put(KEY_DELAY_VALUE_MODE, DelayValueMode.toIndex(mode)); }

	/** Number of refractors the delay times solve for. */
	public int getDelayCount() { return parameters.int_get(KEY_DELAY_COUNT, 1); }
	public void setDelayCount(int count) { parameters.int_put(KEY_DELAY_COUNT, count); }

	/** GLI locations of the map. */
	public GLILayer gliLayer()
	{
		if (gliLayer == null) gliLayer = new GLILayer();
		return gliLayer;
	}

	/** The GLI model of the project (time shifts from its GLI locations). */
	public GLIModel gliModel()
	{
		if (gliModel == null) gliModel = new GLIModel();
		return gliModel;
	}

	/** Adds a GLI model to the project's and makes it the one in use. */
	public void addModel(GLIModel model)
	{
		gliModels.add(model);
		gliModel = model;
	}

	/** Names of the GLI models added since the project was opened. */
	public ArrayList<String> modelNames()
	{
		ArrayList<String> names = new ArrayList<>();
		for (GLIModel model : gliModels) names.add(model.name());
		return names;
	}

	/** GLI layer level in use (from 1). */
	public int getLevel() { return parameters.int_get(KEY_GLI_LEVEL, 1); }
	public void setLevel(int level) { parameters.int_put(KEY_GLI_LEVEL, level); }

	/** Folder of the project's inversion models, and the model loaded (null before one is). */
	public String inversionDirectory() { return projectPath() + INVERSION_FOLDER; }
	public InversionModel inversionModel() { return inversionModel; }
	public void setInversionModel(InversionModel model) { inversionModel = model; }

	public HybridGLIProcessor getHybridGliProcessor()
	{
		if (hybridGliProcessor == null) hybridGliProcessor = new HybridGLIProcessor();
		return hybridGliProcessor;
	}

	/** The tomography results in the project's tomography folder. */
	public TomographyProject tomographyProject() throws Exception
	{
		if (tomographyProject == null) tomographyProject = new TomographyProject(projectPath() + TOMOGRAPHY_FOLDER);
		return tomographyProject;
	}

	public UpholeModel getUphole()
	{
		if (uphole == null) uphole = new UpholeModel();
		return uphole;
	}

	/** The stacks of the project. */
	public StackManager getStackManager()
	{
		if (stackManager == null) stackManager = new StackManager();
		return stackManager;
	}

	/** The velocity model of each stack of the project, by stack name. */
	public VelocityModelList getVelocityModels()
	{
		VelocityModelList list = new VelocityModelList();
		String[] names = new File(getStackManager().getFolder()).list((dir, name) -> new File(dir, name).isDirectory());
		if (names != null) for (String name : names) list.put(name, getStackManager().getVelocityModel(name));
		return list;
	}

	/** The project's moveout trend of the first breaks, as last archived (the trend window keeps it in modelSettings()). */
	public RefractionModel getMoveoutTrend()
	{
		RefractionModel trend = new RefractionModel();
		trend.load(modelSettings());
		return trend;
	}

	/** The interactive tomography model. */
	public ModelState getModel()
	{
		if (model == null) model = new ModelState();
		return model;
	}

	// Grids and transforms //////////////////////////////////////////////////////////////////////

	/** The project's 3-D bin grid. */
	public Grid3D_Conversion grid3D() { return grid; }

	/** Sets the grid's ranges to the given inlines and crosslines (none when max < min). */
	protected static void setRanges(Grid3D_Conversion grid, int inlineMin, int inlineMax, int crosslineMin, int crosslineMax)
	{
		grid.prepareRangeFinder();
		if (inlineMax < inlineMin || crosslineMax < crosslineMin) return;
		Grid3D_Conversion g = grid.clone();
		for (int il : new int[] { inlineMin, inlineMax })
			for (int xl : new int[] { crosslineMin, crosslineMax })
				grid.addToRangeFinder(g.getWorldX(il, xl), g.getWorldY(il, xl));
	}

	/** A value grid over the project's bin grid, bins empty. */
	public FloatGrid createGrid() { return new FloatGrid(grid); }

	/** Starts a fold count over the current bin grid; getFoldGrid() holds it. */
	public void prepareFold() { foldGrid = createGrid(); }

	public FloatGrid getFoldGrid() { return foldGrid; }

	/** The 2-D line transform. */
	public LinearTransform getTransform() { return transform; }

	public LinearTransform getVelocityModel() { return velocityModel; }

	public void setVelocityModel(LinearTransform model) { velocityModel = model; velocityModelSet = modified = true; }

	/** No velocity model was set since the project was opened. */
	public boolean needsVelocityModel() { return !velocityModelSet; }

	/** Sets the start values' range (modelStart, modelEnd) to the line distances of the shots and receivers. */
	public void prepareVelocityModel() throws Exception
	{
		modelStart = Double.MAX_VALUE;
		modelEnd = -Double.MAX_VALUE;
		for (Table_Abstract table : new Table_Abstract[] { shotTable, receiverTable })
			for (int row = 0; table != null && row < table.row_count(); row++)
			{
				double d = transform.distanceOf(table.getDouble(row, RefractionHelper.X_COLUMN), table.getDouble(row, RefractionHelper.Y_COLUMN));
				modelStart = Math.min(modelStart, d);
				modelEnd = Math.max(modelEnd, d);
			}
		if (modelEnd < modelStart) { modelStart = 0.0; modelEnd = 10000.0; }
	}

	public boolean isLinearModel() { return velocityModel instanceof LinearVelocityModel; }

	/** Outline the user draws on the project map. */
	public CurvePaintable getCurve() { return curve; }

	/** The project's outline polygon on the base map. */
	public PolygonPaintable basemapPaintable() { return polygon; }

	// Static state read by the callers' guard checks; each gives the value the normal path needs. ///

	public static void initialize() {}
	public static void initialize(int[] flags) {}
	public static void prepare() {}
	public static void prepare(int[] flags) {}
	public static void update() {}
	public static void update(int[] flags) {}
	public static void refresh(int[] flags) {}
	public static void register(int[] flags) {}
	public static void initFlags(int[] flags) {}
	public static void initBuffers(int[] flags) {}
	public static void setState(int[] state) {}
	public static void setFlags(int[] flags) {}
	public static void setSharedFlags(int[] flags) {}
	public static void setGuardState(int[] state) {}
	public static void setValues(int[] values) {}
	public static void verify(int[] values) {}
	public static int[] getState() { return null; }
	public static int[] getFlags() { return null; }
	public static int[] getSharedFlags() { return null; }
	public static int[] getGuardState() { return null; }
	public static int[] getTable() { return null; }
	public static int[] getSettings() { return null; }
	public static Object getActive() { return null; }
	public static Object getActiveInstance() { return null; }
	public static Object currentProject() { return null; }
	public static Object currentModel() { return null; }
	public static Object session() { return null; }
	public static String getPendingTag() { return null; }
	public static int[] validate() { return new int[0]; }
	public static boolean isActive() { return false; }
	public static boolean isEditing() { return false; }
	public static boolean isExtendedMode() { return false; }
	/** The stack run offers its second flip option; lines are not flipped in x. */
	public boolean isOptionAvailable() { return true; }
	public boolean isFlipX() { return false; }
	/** The receiver and source gather views are there. */
	public static boolean hasViewers() { return true; }

	/** The project's trace table (getDataset()'s name in the delay-time grid dialog). */
	public TraceTable_Huge_Wrapper getTraceData() { return traceData; }

	/** Mean velocity through three layers of equal thickness with these velocities (their harmonic mean). */
	public double computeVelocity(double v1, double v2, double v3) { return 3.0 / (1.0 / v1 + 1.0 / v2 + 1.0 / v3); }

	protected ParameterTree modelSettings;
	protected String modelSettingsPath;
	protected com.BrasaLin.Windows.Java2D.Paintables.InversionPaintable inversionPaintable = new com.BrasaLin.Windows.Java2D.Paintables.InversionPaintable();

	/** Settings of the moveout trend model (RefractionModel), as last archived in the open project's folder. */
	public ParameterTree modelSettings()
	{
		if (modelSettings == null || !modelArchive().path.equals(modelSettingsPath))
		{
			modelSettingsPath = modelArchive().path;
			modelSettings = new ParameterTree();
			modelSettings.read(modelSettingsPath);
		}
		return modelSettings;
	}

	/** The file the project keeps its moveout trend model in. */
	public RefractionModel.Archive modelArchive() { return new RefractionModel.Archive(projectPath() + "moveout_trend.par"); }

	/** Tomography of the first breaks in the moveout trend window, kept for the session. */
	public com.BrasaLin.Windows.Java2D.Paintables.InversionPaintable inversionPaintable() { return inversionPaintable; }
}
