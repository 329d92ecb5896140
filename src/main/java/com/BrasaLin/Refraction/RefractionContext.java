package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcTableSource;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Math.ProjectBinGrid;
import com.BrasaLin.Math.ZoneModel;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Refraction.DelayTime.DelayMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAnalyzer;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayUnit;
import com.BrasaLin.Stack.ModelStack;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.io.File;
import java.util.ArrayList;

/**
 * The open refraction statics project: its folder, parameters, database with the shot and
 * receiver tables, trace table, grid and polygon, and the session settings of the panels.
 */
public class RefractionContext
{
	public static final String TRACE_GRID_FILE = "tracegrid.bin";
	protected com.BrasaLin.Windows.Java2D.Paintables.TraceGrid traceGrid;
	public static final String PARAMETER_FILE = "project.parameters";
	public static final String HISTORY_FILE = "history.txt";
	public static final String POLYGON_FILE = "polygon.txt";
	public static final String DELAY_TIME_FILE = "delaytimes.txt";
	public static final String TRACE_FOLDER = "traces";
	public static final String DATABASE_FOLDER = "database";
	public static final String DATABASE_FILE = "project";
	public static final String SHOT_TABLE = "shots";
	public static final String RECEIVER_TABLE = "receivers";
	public static final String SHOT_COLUMN = "SHOT_ID";
	public static final String RECEIVER_COLUMN = "RECEIVER_ID";
	public static final String BIN_COLUMN = "BIN";
	public static final String GATHER_FOLDER = "gathers";
	public static final String STACK_FOLDER = "stacks";
	public static final String LINE_FOLDER = "lines";

	protected static RefractionContext instance;
	protected static int counter = 0;

	public String sourcePath = "";
	public double gridX = 1.0;
	public double gridY = 1.0;
	public double originX = 0.0;
	public double originY = 0.0;
	public boolean flagEnabled = false;
	public boolean refreshEachIteration = false;
	public boolean useBranchOption = false;

	protected String projectName = null;
	protected String projectPath = null;
	protected String databaseName = DATABASE_FOLDER;
	protected boolean readOnly = false;
	protected boolean modified = false;
	protected boolean running = false;
	protected boolean enabled = true;
	protected boolean storeTracesInRAM = false;
	protected boolean gridProcessing = false;
	protected int level = 0;
	protected ParameterTree parameters = new ParameterTree();
	protected DatabaseConnection database;
	protected ITraceTable_Wrapper traceData;
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	protected HashMap_Integer shotIndexMap;
	protected HashMap_Integer receiverIndexMap;
	protected Grid3D_Conversion gridConversion;
	protected History history;
	protected PolygonPaintable polygon = new PolygonPaintable();
	protected ActionQueue actions = new ActionQueue();
	protected DelayTimeSettings delayTimeSettings;
	protected DelayMethod.Method delayMethod = DelayMethod.Method.SoftwareDeterminesBest;
	protected DelayUnit.Unit delayUnit = DelayUnit.Unit.MetersPerSecond;
	protected BinIndexer binIndexer;
	protected BinGeometry binGeometry;
	protected BinGeometry foldGrid;
	protected ZoneModel zoneModel;
	protected StackCatalog stackCatalog;
	protected ModelStack modelStack;
	protected SparseCmpGatherManager gatherManager;
	protected EnsembleWorker_Sequence sequence;
	protected MoveoutTrendGrid moveoutTrend;
	protected RefractionData data;

	public static RefractionContext getInstance()
	{
		try
		{
			if (instance == null)
				instance = new RefractionContext();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Opens the project of the given name in the projects folder, or at the given absolute path, and makes it the current one.
	 */
	public static RefractionContext openProject(String name) throws Exception
	{
		try
		{
			RefractionContext context = new RefractionContext(name, false);
			if (instance != null)
				instance.closeDatabase();
			instance = context;
			Messenger.broadcast(Messenger.Message.ProjectVersionChanged, context, name);
			return context;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public static int getCounter()
	{
		return counter;
	}

	public static void setCounter(int value)
	{
		counter = value;
	}

	public static void refresh()
	{
		try
		{
			if (instance != null && instance.isProjectLoaded())
				instance.reload();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static DelayTimeSettings getDelayTimeSettings()
	{
		try
		{
			RefractionContext context = getInstance();
			if (context.delayTimeSettings == null)
			{
				context.delayTimeSettings = new DelayTimeSettings();
				if (context.isProjectLoaded() && new File(context.getPath(DELAY_TIME_FILE)).exists())
					context.delayTimeSettings.getDelayTimeData().load(context.getPath(DELAY_TIME_FILE));
			}
			return context.delayTimeSettings;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected RefractionContext()
	{
	}

	/**
	 * Opens the project folder of the given name in the projects folder, or at the given absolute path.
	 */
	public RefractionContext(String name, boolean readOnly) throws Exception
	{
		try
		{
			String path = new File(name).isAbsolute() ? name : new File(SharedApplicationData.staticsProjectPath(), name).getPath();
			if (!new File(path).isDirectory())
				throw new Exception("No project folder " + path);
			this.projectName = new File(path).getName();
			this.projectPath = path;
			this.readOnly = readOnly;
			this.parameters.read(getPath(PARAMETER_FILE));
			this.databaseName = this.parameters.string_get("database", DATABASE_FOLDER);
			this.history = new History(getPath(HISTORY_FILE));
			loadPolygon();
			openDatabase();
			openTraceData();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void openDatabase() throws Exception
	{
		String folder = new File(getDatabaseFolder()).getPath();
		new File(folder).mkdirs();
		this.database = new JdbcTableSource(false, new File(folder, DATABASE_FILE).getPath());
		loadTables();
	}

	protected void openTraceData()
	{
		try
		{
			String folder = getPath(TRACE_FOLDER);
			this.traceData = new File(folder).isDirectory() ? new TraceTable_Huge_Wrapper(folder) : null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.traceData = null;
		}
	}

	protected Table_Abstract readTable(String name) throws Exception
	{
		if (!this.database.tableExists(name))
			return null;
		return this.database.query(name, "SELECT * FROM \"" + name + "\"", 0);
	}

	protected void loadTables() throws Exception
	{
		this.shotTable = readTable(SHOT_TABLE);
		this.receiverTable = readTable(RECEIVER_TABLE);
		this.shotIndexMap = (this.shotTable == null) ? new HashMap_Integer() : this.shotTable.createMapID();
		this.receiverIndexMap = (this.receiverTable == null) ? new HashMap_Integer() : this.receiverTable.createMapID();
		this.binIndexer = null;
		this.binGeometry = null;
		this.foldGrid = null;
	}

	public String projectName()
	{
		return this.projectName;
	}

	public String projectPath()
	{
		return this.projectPath;
	}

	public String getPath(String fileName)
	{
		return new File(this.projectPath, fileName).getPath();
	}

	public String getSettingsPath()
	{
		return getPath(PARAMETER_FILE);
	}

	public String getSettingsFolder()
	{
		return this.projectPath;
	}

	public String fwiDirectory()
	{
		try
		{
			File folder = new File(this.projectPath, "fwi");
			folder.mkdirs();
			return folder.getPath();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public String safeId()
	{
		return (this.projectName == null) ? "" : this.projectName.replaceAll("[^A-Za-z0-9_]", "_");
	}

	public boolean isProjectLoaded()
	{
		return this.projectPath != null;
	}

	public boolean isDatabaseLoaded()
	{
		return this.database != null;
	}

	public boolean isActive()
	{
		return isProjectLoaded() && this.enabled;
	}

	public boolean isReady()
	{
		return isDatabaseLoaded() && this.traceData != null && !this.running;
	}

	public boolean isValid()
	{
		return isDatabaseLoaded() && this.shotTable != null && this.receiverTable != null;
	}

	public boolean isReadOnly()
	{
		return this.readOnly;
	}

	public boolean isDirty()
	{
		return this.modified;
	}

	public void setModified(boolean value)
	{
		this.modified = value;
	}

	public void setRunning(boolean value)
	{
		this.running = value;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean value)
	{
		this.enabled = value;
	}

	public ParameterTree parameters()
	{
		return this.parameters;
	}

	public boolean hasOption(String name)
	{
		return this.parameters.bool_get(name, false);
	}

	public void saveParameters()
	{
		try
		{
			if (isProjectLoaded())
				this.parameters.save(getPath(PARAMETER_FILE));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean units_feet()
	{
		return this.parameters.bool_get("units feet", false);
	}

	public boolean is3D()
	{
		return this.parameters.bool_get("3D", false);
	}

	public boolean usesBinning()
	{
		return this.parameters.bool_get("binning", false);
	}

	public boolean hasRefraction()
	{
		return this.parameters.bool_get("refraction", true);
	}

	public History getHistory()
	{
		return this.history;
	}

	public DatabaseConnection getDatabase()
	{
		return this.database;
	}

	public String getDatabaseRootFolder()
	{
		return this.projectPath;
	}

	public String getDatabaseName()
	{
		return this.databaseName;
	}

	public String getDatabaseFolder()
	{
		return new File(this.projectPath, this.databaseName).getPath();
	}

	public ArrayList<String> listTables()
	{
		try
		{
			return this.database.getTableNames();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	public void closeDatabase()
	{
		try
		{
			if (this.database != null)
				this.database.close();
			this.database = null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes the database in the given subfolder of the project the current one.
	 */
	public void switchDatabase(String name)
	{
		try
		{
			closeDatabase();
			this.databaseName = name;
			this.parameters.string_put("database", name);
			saveParameters();
			openDatabase();
			Messenger.broadcast(Messenger.Message.ProjectVersionChanged, this, name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract shotTable()
	{
		return this.shotTable;
	}

	public Table_Abstract receiverTable()
	{
		return this.receiverTable;
	}

	public HashMap_Integer shotIndexMap()
	{
		return this.shotIndexMap;
	}

	public HashMap_Integer receiverIndexMap()
	{
		return this.receiverIndexMap;
	}

	/**
	 * Re-reads the shot and receiver tables from the database.
	 */
	public void reload()
	{
		try
		{
			if (this.database != null)
				loadTables();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reloadProject()
	{
		try
		{
			this.parameters = new ParameterTree();
			this.parameters.read(getPath(PARAMETER_FILE));
			this.gridConversion = null;
			this.binGeometry = null;
			this.foldGrid = null;
			closeDatabase();
			openDatabase();
			openTraceData();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the shot and receiver tables back to the database.
	 */
	public void saveProject()
	{
		try
		{
			writeTable(this.shotTable);
			writeTable(this.receiverTable);
			saveParameters();
			openTraceData();
			this.modified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void writeTable(Table_Abstract table) throws Exception
	{
		if (table == null || this.readOnly)
			return;
		if (this.database.tableExists(table.name()))
			this.database.dropTable(table.name());
		this.database.createTable(table);
		this.database.insertRows(table, 0);
	}

	/**
	 * Lets the trace table be rewritten: the project lets go of it until saveProject.
	 */
	public void resetProject()
	{
		this.traceData = null;
	}

	public void flush()
	{
		try
		{
			writeTable(this.shotTable);
			writeTable(this.receiverTable);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void finish()
	{
		try
		{
			this.running = false;
			saveParameters();
			openTraceData();
			reload();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public ITraceTable_Wrapper getTraceData()
	{
		return this.traceData;
	}

	public Grid3D_Conversion gridConversion()
	{
		try
		{
			if (this.gridConversion == null)
			{
				Grid3D_Conversion grid = new Grid3D_Conversion();
				grid.setOrigin(this.parameters.double_get("grid origin x", 0.0), this.parameters.double_get("grid origin y", 0.0));
				grid.setInlineAngle(this.parameters.double_get("grid angle", 0.0));
				grid.setBinSize(this.parameters.double_get("grid inline bin", 1.0), this.parameters.double_get("grid crossline bin", 1.0));
				grid.setInlineAtOrigin(this.parameters.int_get("grid inline at origin", 0));
				grid.setCrosslineAtOrigin(this.parameters.int_get("grid crossline at origin", 0));
				this.gridConversion = grid;
			}
			return this.gridConversion;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Makes the grid the project's grid and keeps it in the project's parameters.
	 */
	public void setGridConversion(Grid3D_Conversion grid)
	{
		try
		{
			this.gridConversion = grid;
			this.parameters.double_put("grid origin x", grid.originX());
			this.parameters.double_put("grid origin y", grid.originY());
			this.parameters.double_put("grid angle", grid.inlineAngle());
			this.parameters.double_put("grid inline bin", grid.inlineBinSize());
			this.parameters.double_put("grid crossline bin", grid.crosslineBinSize());
			this.parameters.int_put("grid inline at origin", grid.inlineAtOrigin());
			this.parameters.int_put("grid crossline at origin", grid.crosslineAtOrigin());
			this.binGeometry = null;
			this.foldGrid = null;
			saveParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setGridProcessing(boolean value)
	{
		this.gridProcessing = value;
	}

	public boolean hasGrid()
	{
		return this.parameters.double_exists("grid inline bin");
	}

	public ActionQueue getActions()
	{
		return this.actions;
	}

	/**
	 * Runs the action on the project's action queue, off the Swing thread.
	 */
	public void runAction(ProcessAction action)
	{
		try
		{
			this.actions.enqueue(action);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the action to the project's action queue and runs it, off the Swing thread.
	 */
	public void addAction(ProcessAction action)
	{
		this.actions.enqueue(action);
	}

	public void beginProcessing()
	{
		this.running = true;
	}

	public void endProcessing()
	{
		this.running = false;
	}

	public boolean isStoreTracesInRAM()
	{
		return this.storeTracesInRAM;
	}

	public void setStoreTracesInRAM(boolean value)
	{
		this.storeTracesInRAM = value;
	}

	public int getLevel()
	{
		return this.level;
	}

	public void setLevel(int value)
	{
		this.level = value;
	}

	/**
	 * Fills the ensemble with the traces of the shot.
	 */
	public void ensemble_Shot(Ensemble ensemble, int shot, boolean clear)
	{
		try
		{
			if (clear)
				ensemble.clearTraces(false);
			this.traceData.populateEnsemble(ensemble, SHOT_COLUMN, shot, shot);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the ensemble with the traces of count bins from the given one on.
	 */
	public void ensemble_Bin2D(Ensemble ensemble, int bin, int count, boolean clear)
	{
		try
		{
			if (clear)
				ensemble.clearTraces(false);
			this.traceData.populateEnsemble(ensemble, BIN_COLUMN, bin, bin + Math.max(count, 1) - 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public DelayTimeData getDelayTimes()
	{
		return getDelayTimeSettings().getDelayTimeData();
	}

	public DelayMethod.Method getDelayMethod()
	{
		return this.delayMethod;
	}

	public void setDelayMethod(DelayMethod.Method method)
	{
		this.delayMethod = method;
	}

	public DelayUnit.Unit getDelayUnit()
	{
		return this.delayUnit;
	}

	public void setDelayUnit(DelayUnit.Unit unit)
	{
		this.delayUnit = unit;
	}

	/**
	 * The table the delay-time work reads its columns from.
	 */
	public String getCurrentTable()
	{
		return RECEIVER_TABLE;
	}

	/**
	 * The names of the columns of the project table, only the numeric ones when numericOnly is set; for the name of
	 * the database, the value columns that its shot and receiver tables share.
	 */
	public ArrayList<String> getColumnNames(String tableName, boolean numericOnly)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			if (this.databaseName.equals(tableName))
			{
				names = getColumnNames(SHOT_TABLE, numericOnly);
				names.retainAll(getColumnNames(RECEIVER_TABLE, numericOnly));
				return names;
			}
			Table_Abstract table = SHOT_TABLE.equalsIgnoreCase(tableName) ? this.shotTable : RECEIVER_TABLE.equalsIgnoreCase(tableName) ? this.receiverTable : readTable(tableName);
			if (table == null)
				return names;
			for (int column = 0; column < table.column_count(); column++)
			{
				DataType type = table.column_type(column);
				if (!numericOnly || (type != DataType.Text && type != DataType.Bool))
					names.add(table.column_name(column));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	protected void ensureColumn(Table_Abstract table, String columnName, double value) throws Exception
	{
		if (table == null || table.column_exists(columnName))
			return;
		int column = table.column_append(columnName, DataType.Double);
		table.column_setToValue(column, value);
		this.modified = true;
	}

	/**
	 * Adds the column to the shot table, filled with the value, when the table lacks it.
	 */
	public void ensureShotColumn(String columnName, double value)
	{
		try
		{
			ensureColumn(this.shotTable, columnName, value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void ensureReceiverColumn(String columnName, double value)
	{
		try
		{
			ensureColumn(this.receiverTable, columnName, value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The bins of the 2-D line: each receiver station and the midpoint to the next one, in the order of the receiver table.
	 */
	public BinIndexer getBinIndexer()
	{
		try
		{
			if (this.binIndexer == null && this.receiverTable != null)
			{
				int xColumn = this.receiverTable.column_indexOfColumn(Tools_Ensemble.X);
				int yColumn = this.receiverTable.column_indexOfColumn(Tools_Ensemble.Y);
				int count = this.receiverTable.row_count();
				double[] x = new double[Math.max(2 * count - 1, 0)];
				double[] y = new double[x.length];
				for (int row = 0; row < count; row++)
				{
					x[2 * row] = this.receiverTable.getDouble(row, xColumn);
					y[2 * row] = this.receiverTable.getDouble(row, yColumn);
					if (row > 0)
					{
						x[2 * row - 1] = 0.5 * (x[2 * row] + x[2 * row - 2]);
						y[2 * row - 1] = 0.5 * (y[2 * row] + y[2 * row - 2]);
					}
				}
				this.binIndexer = new BinIndexer(x, y);
			}
			return this.binIndexer;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * The sparse CMP gathers of the project, kept in its gathers folder.
	 */
	public SparseCmpGatherManager getGatherManager()
	{
		try
		{
			if (this.gatherManager == null && isProjectLoaded())
				this.gatherManager = new SparseCmpGatherManager(getPath(GATHER_FOLDER));
			return this.gatherManager;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public boolean isAdvancedMode()
	{
		return this.parameters.bool_get("advanced mode", false);
	}

	public boolean isNewStudio()
	{
		return this.parameters.bool_get("new picking", true);
	}

	public boolean isDebug()
	{
		return this.parameters.bool_get("debug", false);
	}

	public boolean isEditing()
	{
		return this.parameters.bool_get("edit picks", false);
	}

	public boolean isFBDisplayed()
	{
		return this.parameters.bool_get("show first breaks", true);
	}

	public boolean isSnapToLine()
	{
		return this.parameters.bool_get("snap to line", false);
	}

	public boolean isSnapToAxisAvailable()
	{
		return !is3D();
	}

	public boolean isGridEditable()
	{
		return this.parameters.bool_get("grid editable", false);
	}

	/**
	 * The offset range, in project units, of the traces the refraction analysis uses.
	 */
	public double getLower()
	{
		return this.parameters.double_get("lower offset", 0.0);
	}

	public void setLower(double value)
	{
		this.parameters.double_put("lower offset", value);
	}

	public double getUpper()
	{
		return this.parameters.double_get("upper offset", 30000.0);
	}

	public void setUpper(double value)
	{
		this.parameters.double_put("upper offset", value);
	}

	public boolean isAuto()
	{
		return this.parameters.bool_get("automatic offsets", true);
	}

	public void setAuto(boolean value)
	{
		this.parameters.bool_put("automatic offsets", value);
	}

	/**
	 * The azimuth range, in radians, of the traces the refraction analysis uses.
	 */
	public double getLowerAngle()
	{
		return this.parameters.double_get("lower angle", 0.0);
	}

	public void setLowerAngle(double value)
	{
		this.parameters.double_put("lower angle", value);
	}

	public double getUpperAngle()
	{
		return this.parameters.double_get("upper angle", Math.PI / 4.0);
	}

	public void setUpperAngle(double value)
	{
		this.parameters.double_put("upper angle", value);
	}

	public boolean isAnglesEnabled()
	{
		return this.parameters.bool_get("use angles", false);
	}

	public void setAnglesEnabled(boolean value)
	{
		this.parameters.bool_put("use angles", value);
	}

	/**
	 * The replacement value of the delay-time computation, in the delay unit.
	 */
	public double getDelayValue()
	{
		return this.parameters.double_get("delay value", 5000.0);
	}

	public void setDelayValue(double value)
	{
		this.parameters.double_put("delay value", value);
	}

	/**
	 * The layer whose delay times the delay-time computation writes.
	 */
	public int getDepthNumber()
	{
		return this.parameters.int_get("delay layer", 1);
	}

	public void setDepthNumber(int value)
	{
		this.parameters.int_put("delay layer", value);
	}

	public void notifyChanged()
	{
		try
		{
			this.modified = true;
			Messenger.broadcast(Messenger.Message.ProjectVersionChanged, this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the tables of the project when they are not read yet.
	 */
	public void prepare()
	{
		if (this.shotTable == null || this.receiverTable == null)
			reload();
	}

	/**
	 * Reopens the trace table, which sizes its memory for the columns it holds.
	 */
	public void expandTableMemory()
	{
		openTraceData();
	}

	protected String traceTableName()
	{
		ITraceTable table = this.traceData.traceTable();
		return (table instanceof TraceTable_Huge) ? ((TraceTable_Huge) table).name() : Tools_Ensemble.TRACE;
	}

	// adds a trace for each of count rows of the trace table from the first one on, its columns as header entries
	protected void appendTraces(Ensemble ensemble, long first, int count) throws Exception
	{
		Table_Memory rows = new Table_Memory();
		this.traceData.traceTable().populateTable(rows, first, count);
		String group = traceTableName();
		int[] entries = new int[rows.column_count()];
		for (int column = 0; column < entries.length; column++)
			entries[column] = ensemble.dictionary().addEntry(group, rows.column_name(column), rows.column_type(column));
		for (int row = 0; row < rows.row_count(); row++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.traceIndex = (int) (first + row);
			for (int column = 0; column < entries.length; column++)
			{
				if (rows.column_type(column) == DataType.Long)
					trace.header().putLong(entries[column], rows.getLong(row, column));
				else
					trace.header().putDouble(entries[column], rows.getDouble(row, column));
			}
		}
	}

	/**
	 * Fills the ensemble with count traces of the trace table from the first one on.
	 */
	public void loadTraces(Ensemble ensemble, long first, int count, boolean clear)
	{
		try
		{
			if (clear)
				ensemble.clearTraces(false);
			appendTraces(ensemble, first, count);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the ensemble with the traces of the first count rows of the trace table that the indices name.
	 */
	public void ensemble_Indices(Ensemble ensemble, long[] indices, int count, boolean clear)
	{
		try
		{
			if (clear)
				ensemble.clearTraces(false);
			for (int i = 0; i < count; i++)
				appendTraces(ensemble, indices[i], 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the ensemble with the traces of the bins within the window, windowSize bins wide, around the inline and crossline.
	 */
	public void ensemble_Bin3D(Ensemble ensemble, int inline, int crossline, int windowSize, boolean clear)
	{
		try
		{
			if (clear)
				ensemble.clearTraces(false);
			int half = Math.max(windowSize - 1, 0) / 2;
			int first = ensemble.traceCount();
			this.traceData.populateEnsemble(ensemble, Tools_Ensemble.INLINE, inline - half, inline + half);
			int column = ensemble.dictionary().getEntryIndex(traceTableName(), Tools_Ensemble.CROSSLINE);
			for (int i = ensemble.traceCount() - 1; i >= first; i--)
			{
				int value = (int) Math.round(ensemble.trace(i).header().getDouble(column));
				if (value < crossline - half || value > crossline + half)
					ensemble.removeTrace(i);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// the station number of each trace: the trace-table column of the station, or its group's ID header where the project has no trace data
	protected void copyStationColumns(Ensemble ensemble, Table_Abstract table, HashMap_Integer indexMap, String group, String traceColumn) throws Exception
	{
		int idIndex = (this.traceData != null) ? ensemble.dictionary().getEntryIndex(traceTableName(), traceColumn) : ensemble.dictionary().getEntryIndex(group, Tools_Ensemble.ID);
		if (table == null || idIndex < 0)
			return;
		int[] entries = new int[table.column_count()];
		for (int column = 0; column < entries.length; column++)
			entries[column] = ensemble.dictionary().addEntry(group, table.column_name(column), table.column_type(column));
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			Column_Abstract header = ensemble.trace(i).header();
			int id = header.getInt(idIndex);
			if (!indexMap.containsKey(id))
				continue;
			int row = indexMap.get(id);
			for (int column = 0; column < entries.length; column++)
			{
				DataType type = table.column_type(column);
				if (type == DataType.Double || type == DataType.Float)
					header.putDouble(entries[column], table.getDouble(row, column));
				else if (type != DataType.Text)
					header.putInt(entries[column], table.getInt(row, column));
			}
		}
	}

	/**
	 * Copies the columns of the shot table and of the receiver table into the headers of the traces of each station.
	 */
	public void updateEnsemble(Ensemble ensemble, boolean shots, boolean receivers)
	{
		try
		{
			if (shots)
				copyStationColumns(ensemble, this.shotTable, this.shotIndexMap, Tools_Ensemble.SHOT, SHOT_COLUMN);
			if (receivers)
				copyStationColumns(ensemble, this.receiverTable, this.receiverIndexMap, Tools_Ensemble.RECEIVER, RECEIVER_COLUMN);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Computes the offset and azimuth of each trace from its shot and receiver positions.
	 */
	public void finishEnsemble(Ensemble ensemble)
	{
		try
		{
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The writer of the project's tables to files.
	 */
	public RefractionContext tableWriter()
	{
		return this;
	}

	/**
	 * Writes the table to the file, in the binary form tables are kept in.
	 */
	public void write(Table_Abstract table, String fileName)
	{
		try
		{
			table.saveBinary(fileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A new empty bin grid on the project's grid.
	 */
	public BinGeometry createGrid()
	{
		return new BinGeometry(gridConversion());
	}

	/**
	 * The bin grid of the project over its shots and receivers, on the project's grid.
	 */
	public BinGeometry getBinGeometry()
	{
		if (this.binGeometry == null)
		{
			this.binGeometry = createGrid();
			try
			{
				for (Table_Abstract table : new Table_Abstract[] { this.shotTable, this.receiverTable })
					for (int row = 0; row < table.row_count(); row++)
						this.binGeometry.extend(table.getDouble(row, table.column_indexOfColumn(Tools_Ensemble.X)), table.getDouble(row, table.column_indexOfColumn(Tools_Ensemble.Y)));
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		return this.binGeometry;
	}

	/**
	 * The stacks of the project, in its stacks folder.
	 */
	public StackCatalog getStackCatalog()
	{
		try
		{
			if (this.stackCatalog == null && isProjectLoaded())
				this.stackCatalog = new StackCatalog(getPath(STACK_FOLDER));
			return this.stackCatalog;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * The seismic lines stacked with models, in the project's lines folder.
	 */
	public ModelStack getModelStack()
	{
		try
		{
			if (this.modelStack == null && isProjectLoaded())
				this.modelStack = new ModelStack(getPath(LINE_FOLDER));
			return this.modelStack;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	public ZoneModel zoneModel()
	{
		if (this.zoneModel == null)
			return new ZoneModel();
		return this.zoneModel;
	}

	public boolean hasZoneModel()
	{
		return this.zoneModel != null;
	}

	public void setZoneModel(ZoneModel model)
	{
		this.zoneModel = model;
	}

	/**
	 * Counts the traces of each bin of the project's grid at the midpoint of their shot and receiver.
	 */
	public void rebuildFoldGrid()
	{
		try
		{
			BinGeometry fold = createGrid();
			ITraceTable traces = this.traceData.traceTable();
			int shotColumn = traces.column_indexOfColumn(SHOT_COLUMN);
			int receiverColumn = traces.column_indexOfColumn(RECEIVER_COLUMN);
			int shotX = this.shotTable.column_indexOfColumn(Tools_Ensemble.X);
			int shotY = this.shotTable.column_indexOfColumn(Tools_Ensemble.Y);
			int receiverX = this.receiverTable.column_indexOfColumn(Tools_Ensemble.X);
			int receiverY = this.receiverTable.column_indexOfColumn(Tools_Ensemble.Y);
			for (long row = 0; row < traces.rowCount(); row++)
			{
				int shot = traces.getInt(row, shotColumn);
				int receiver = traces.getInt(row, receiverColumn);
				if (!this.shotIndexMap.containsKey(shot) || !this.receiverIndexMap.containsKey(receiver))
					continue;
				int s = this.shotIndexMap.get(shot);
				int r = this.receiverIndexMap.get(receiver);
				double x = 0.5 * (this.shotTable.getDouble(s, shotX) + this.receiverTable.getDouble(r, receiverX));
				double y = 0.5 * (this.shotTable.getDouble(s, shotY) + this.receiverTable.getDouble(r, receiverY));
				fold.addSample(x, y, 1.0F, 1.0F);
			}
			this.foldGrid = fold;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public BinGeometry foldGrid()
	{
		if (this.foldGrid == null)
			rebuildFoldGrid();
		return this.foldGrid;
	}

	/**
	 * The number of samples of the project's traces.
	 */
	public int getSampleCount()
	{
		return this.parameters.int_get("sample count", 0);
	}

	/**
	 * Takes the refraction grid of the project: its cell sizes and origin, from the project's grid where none was set.
	 */
	public void prepareRefraction()
	{
		try
		{
			Grid3D_Conversion grid = gridConversion();
			this.gridX = this.parameters.double_get("refraction grid x", grid.inlineBinSize());
			this.gridY = this.parameters.double_get("refraction grid y", grid.crosslineBinSize());
			this.originX = this.parameters.double_get("refraction origin x", grid.originX());
			this.originY = this.parameters.double_get("refraction origin y", grid.originY());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Keeps the origin of the model's refraction grid, with the grid's cell sizes, as the project's.
	 */
	public void setModel(ProjectBinGrid model)
	{
		this.originX = model.originX();
		this.originY = model.originY();
		this.parameters.double_put("refraction grid x", this.gridX);
		this.parameters.double_put("refraction grid y", this.gridY);
		this.parameters.double_put("refraction origin x", this.originX);
		this.parameters.double_put("refraction origin y", this.originY);
		saveParameters();
	}

	/**
	 * Keeps the limits of the inversion of the trace ranges in the project's parameters.
	 */
	public void setInversionLimits(double value, double upper, double lower)
	{
		this.parameters.double_put("inversion value", value);
		this.parameters.double_put("inversion upper", upper);
		this.parameters.double_put("inversion lower", lower);
		saveParameters();
	}

	/**
	 * The processing sequence the refraction input of the project goes through.
	 */
	public EnsembleWorker_Sequence getSequence()
	{
		if (this.sequence == null)
			this.sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		return this.sequence;
	}

	/**
	 * The moveout trend of the project: velocity against offset in cells of the survey.
	 */
	public MoveoutTrendGrid getMoveoutTrend()
	{
		if (this.moveoutTrend == null)
			this.moveoutTrend = new MoveoutTrendGrid(5000.0, 30000.0, 1000.0);
		return this.moveoutTrend;
	}

	/**
	 * A new empty bin grid of the bin sizes, along the stations of the project and covering them; the grid is
	 * flat, so the vertical bin size does not enter it.
	 */
	public BinGeometry createGeometry(double inlineBinSize, double crosslineBinSize, double verticalBinSize)
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setBinSize(inlineBinSize, crosslineBinSize);
		grid.setInlineAngle(LayerFactory.getProjectionAngle());
		LayerFactory.prepareConversion(grid);
		return new BinGeometry(grid);
	}

	// the delay-time geometry analysis of the gather, on the project's first-break picks
	protected void runDelayTime(Ensemble ensemble)
	{
		DelayTimeAnalyzer.getInstance().processEnsemble(true, ensemble, getPicking());
	}

	public void runShotDelayTime(Ensemble ensemble, int shot)
	{
		runDelayTime(ensemble);
	}

	public void runReceiverDelayTime(Ensemble ensemble, int receiver)
	{
		runDelayTime(ensemble);
	}

	// moves the station to the position and writes its position to the database
	protected void moveStation(Table_Abstract table, HashMap_Integer indexMap, int station, double x, double y, Messenger.Message message)
	{
		try
		{
			if (!indexMap.containsKey(station))
				return;
			int row = indexMap.get(station);
			table.putDouble(row, table.column_indexOfColumn(Tools_Ensemble.X), x);
			table.putDouble(row, table.column_indexOfColumn(Tools_Ensemble.Y), y);
			this.database.updateColumn(table, Tools_Ensemble.X);
			this.database.updateColumn(table, Tools_Ensemble.Y);
			this.binIndexer = null;
			this.binGeometry = null;
			this.foldGrid = null;
			Messenger.broadcast(message, this, station);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void applyShotTarget(int shot, double x, double y)
	{
		moveStation(this.shotTable, this.shotIndexMap, shot, x, y, Messenger.Message.ShotGeometryChanged);
	}

	public void applyReceiverTarget(int receiver, double x, double y)
	{
		moveStation(this.receiverTable, this.receiverIndexMap, receiver, x, y, Messenger.Message.ReceiverGeometryChanged);
	}

	// reads the selection polygon of the project; a polygon that cannot be read leaves none
	protected void loadPolygon()
	{
		try
		{
			if (new File(getPath(POLYGON_FILE)).exists())
				this.polygon.load(getPath(POLYGON_FILE));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			this.polygon.clear();
		}
	}

	/**
	 * The selection polygon of the project.
	 */
	public PolygonPaintable getPolygon()
	{
		return this.polygon;
	}

	/**
	 * The selection polygon of the project, or null when it has no valid one.
	 */
	public PolygonPaintable getRegion()
	{
		return this.polygon.isValid() ? this.polygon : null;
	}

	/**
	 * Saves the selection polygon with the project and tells the panels.
	 */
	public void updatePolygon()
	{
		try
		{
			this.polygon.save(getPath(POLYGON_FILE));
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this.polygon);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The summaries of the project's data for the delay-time panel.
	 */
	public RefractionData getData()
	{
		if (this.data == null)
			this.data = new RefractionData(this);
		return this.data;
	}

	/**
	 * The pick column of the project that the delay-time work reads and re-picks.
	 */
	public String getPicking()
	{
		return this.parameters.string_get("pick column", EnsembleHelper.DEFAULT_PICK);
	}

	/**
	 * The grid that places a picked point of the map in its bin.
	 */
	public Grid3D_Conversion getPickPosition()
	{
		return gridConversion();
	}

	/**
	 * Whether the project has traces to pick.
	 */
	public boolean hasPicks()
	{
		return this.traceData != null;
	}

	/**
	 * Whether the traces of the project are picked in the bins of a 2-D line.
	 */
	public boolean hasBinPicks()
	{
		return hasPicks() && !is3D();
	}
	/**
	 * The VNS tomography model of the project, read from its file in the project folder; null when there is none.
	 */
	public com.BrasaLin.Refraction.Tomography.VNS.VnsModel getVnsModel()
	{
		try
		{
			java.io.File file = new java.io.File(getPath("vns.model"));
			if (file.exists())
				return new com.BrasaLin.Refraction.Tomography.VNS.VnsModel(file.getPath());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * The GLI solution of the project, read from its file in the project folder.
	 */
	public com.BrasaLin.Refraction.GLI.GliSession gliSession()
	{
		if (this.gliSession == null)
			this.gliSession = new com.BrasaLin.Refraction.GLI.GliSession(getPath("gli.model"));
		return this.gliSession;
	}

	protected com.BrasaLin.Refraction.GLI.GliSession gliSession;

	/**
	 * The hybrid GLI/delay-time model of the project.
	 */
	public com.BrasaLin.Refraction.HybridGLI.HybridGliModel hybridGliModel()
	{
		if (this.hybridGliModel == null)
			this.hybridGliModel = new com.BrasaLin.Refraction.HybridGLI.HybridGliModel();
		return this.hybridGliModel;
	}

	protected com.BrasaLin.Refraction.HybridGLI.HybridGliModel hybridGliModel;
	/**
	 * The station inputs of the tomography of the project.
	 */
	public com.BrasaLin.Refraction.Tomography.TomographySetup tomographySetup()
	{
		if (this.tomographySetup == null)
			this.tomographySetup = new com.BrasaLin.Refraction.Tomography.TomographySetup();
		return this.tomographySetup;
	}

	protected com.BrasaLin.Refraction.Tomography.TomographySetup tomographySetup;
	/**
	 * The uphole surveys of the project (one per context).
	 */
	public com.BrasaLin.Refraction.Uphole.UpholeModel getUpholeModel()
	{
		if (this.upholeModel == null)
			this.upholeModel = new com.BrasaLin.Refraction.Uphole.UpholeModel();
		return this.upholeModel;
	}

	protected com.BrasaLin.Refraction.Uphole.UpholeModel upholeModel;
	/**
	 * The picks of the interactive tomography of the session.
	 */
	public com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks getTomographyPicks()
	{
		if (this.tomographyPicks == null)
			this.tomographyPicks = new com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks();
		return this.tomographyPicks;
	}

	protected com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks tomographyPicks;
	/**
	 * The offset window of the inversion kept by setInversionLimits: lower, upper, then the value.
	 */
	public double[] getInversionLimits()
	{
		return new double[] { this.parameters.double_get("inversion lower", 0.0), this.parameters.double_get("inversion upper", Double.MAX_VALUE), this.parameters.double_get("inversion value", 0.0) };
	}

	/**
	 * Makes the given context the current one.
	 */
	public static void setInstance(RefractionContext context)
	{
		instance = context;
	}
	/**
	 * A flat model of three layers of the given velocities.
	 */
	public com.BrasaLin.Refraction.DelayTime.DelayTimeModel createVelocityModel(double first, double second, double third)
	{
		com.BrasaLin.Refraction.DelayTime.DelayTimeModel model = new com.BrasaLin.Refraction.DelayTime.DelayTimeModel();
		model.layerCount = 3;
		model.velocities[0] = first;
		model.velocities[1] = second;
		model.velocities[2] = third;
		return model;
	}

	/** The project's first-break model that predicts the arrival time of a trace: its delay times. */
	public DelayTimeData getSolver()
	{
		return getDelayTimes();
	}

	/**
	 * The database holding the table of that name: the project's database, which holds every table it lists.
	 */
	public DatabaseConnection getConnection(String tableName)
	{
		return this.database;
	}

	/**
	 * The columns a join can fill in both the shot and the receiver table of the database holding the table:
	 * those the two tables share, or when not shared only, the columns of either.
	 */
	public ArrayList<String> joinBoth(String tableName, boolean shared)
	{
		try
		{
			DatabaseConnection connection = getConnection(tableName);
			if (shared)
				return connection.getCommonColumnNames(SHOT_TABLE, RECEIVER_TABLE);
			ArrayList<String> names = connection.getColumnNames(SHOT_TABLE);
			for (String name : connection.getColumnNames(RECEIVER_TABLE))
				if (!names.contains(name))
					names.add(name);
			return names;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	/**
	 * The columns a join can fill in the shot table of the database holding the table.
	 */
	public ArrayList<String> joinLeftOnly(String tableName)
	{
		try
		{
			return getConnection(tableName).getColumnNames(SHOT_TABLE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	/**
	 * The columns a join can fill in the receiver table of the database holding the table.
	 */
	public ArrayList<String> joinRightOnly(String tableName)
	{
		try
		{
			return getConnection(tableName).getColumnNames(RECEIVER_TABLE);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<String>();
	}

	/**
	 * The grid of trace cells of the inversion, kept in the project folder.
	 */
	public com.BrasaLin.Windows.Java2D.Paintables.TraceGrid getTraceGrid()
	{
		if (this.traceGrid == null)
			this.traceGrid = new com.BrasaLin.Windows.Java2D.Paintables.TraceGrid(getPath(TRACE_GRID_FILE));
		return this.traceGrid;
	}

	/**
	 * The layers of the project's stations.
	 */
	public LayerFactory getLayerFactory()
	{
		return new LayerFactory();
	}
	/**
	 * The current GLI session, a new one of the project's picks until one is set.
	 */
	public static com.BrasaLin.Refraction.GLI.RefractionSession session()
	{
		RefractionContext context = getInstance();
		if (context.session == null)
			context.session = new com.BrasaLin.Refraction.GLI.RefractionSession();
		return context.session;
	}

	public void setSession(com.BrasaLin.Refraction.GLI.RefractionSession session)
	{
		this.session = session;
	}

	protected com.BrasaLin.Refraction.GLI.RefractionSession session;
	/**
	 * The names of the levels 1 to 10 of the GLI.
	 */
	public ArrayList<String> getLevelNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (int level = 1; level <= 10; level++)
			names.add(Integer.toString(level));
		return names;
	}
	/**
	 * The full-waveform inversion model open in the session; null until one is set.
	 */
	public com.BrasaLin.Refraction.FWI.FwiModel fwiModel()
	{
		return this.fwiModel;
	}

	public void setFwiModel(com.BrasaLin.Refraction.FWI.FwiModel model)
	{
		this.fwiModel = model;
	}

	protected com.BrasaLin.Refraction.FWI.FwiModel fwiModel;
	/**
	 * The project's tomography velocities along the line of its stations; null when it has no VNS model.
	 */
	public com.BrasaLin.Refraction.Tomography.TomographyModel tomographyModel()
	{
		com.BrasaLin.Refraction.Tomography.VNS.VnsModel model = getVnsModel();
		return model == null ? null : new com.BrasaLin.Refraction.Tomography.TomographyModel(model);
	}
	/**
	 * What tells the application of changes to the project's tables.
	 */
	public RefractionContext notifier()
	{
		return this;
	}

	/**
	 * Marks the project modified and tells the application that the table took a new column.
	 */
	public void columnAdded(Table_Abstract table, String columnName)
	{
		setModified(true);
		Messenger.broadcast(Messenger.Message.ColumnsModified, table, columnName);
	}
}
