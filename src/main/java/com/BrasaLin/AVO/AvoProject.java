/*
 * Holds the one open project's state and loads it from the project directory. openProject reads
 * the parameter tree, builds the seismic file list, loads polygons, the database header table, the
 * trace table, two calibration curves and geometry, then computes a weighted average from the
 * header table. loadEnsemble then fills an ensemble from the trace table. It copies matching
 * header-table rows onto each trace, optionally adds trace data from the listed files, and writes
 * calibrated key and value headers. Processing actions are placed on a shared queue and run
 * through the refraction window.
 */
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
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Export.TableTextExporter;
import com.BrasaLin.Action.Import.TraceTableCsvImport;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Geometry.GeometryStore;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Action.RefractionActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Refraction.Database.PathDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AvoProject {
	/**
	 * Set near the end of openProject, so it stays null if opening fails earlier.
	 */
	protected String geometryFilePath;
	public String segyFileName;
	/**
	 * These three fields are overwritten by each Segy file that loadSegyData reads, so they
	 * reflect the last such file in the list.
	 */
	public Segy_FileHeader segyBinaryHeader;
	public byte[] ebcdicHeader;
	/**
	 * Calibration step, keys and values used when bin is true in loadCalibrationFile;
	 * setBinHeaders indexes binKeys by x divided by binStep.
	 */
	protected double binStep;
	protected double[] binValues;
	protected double[] binKeys;
	protected boolean averageComputed = false;
	/**
	 * Starts at 1.0 and is replaced only when computeWeightedAverage finishes; callers should
	 * check averageComputed first.
	 */
	protected double weightedAverage = 1.0;
	/**
	 * One row of the project's file table: the ensemble id it serves, its path, and the opened
	 * seismic file if the file exists and opens.
	 */
	public static class FileEntry {
		public int ensembleId;
		public String fileName;
		public String directory;
		public String fullPath;
		public ISeismicFile seismicFile;
		
		private static boolean dialogsDisabled = false;
		public static void setDialogsDisabled(boolean value) { FileEntry.dialogsDisabled = value; }
		public static boolean isDialogsDisabled() { return FileEntry.dialogsDisabled; }
		public static boolean isDialogsEnabled() { return !FileEntry.isDialogsDisabled(); }
		
		static {
			if (FileEntry.isDialogsEnabled()) {
				FileEntry.setDialogsDisabled(true);
			}
		}
	}

	protected int runCount = 0;
	protected ParameterTree parameters;
	public ParameterTree getParameters() { return this.parameters; }
	protected String parameterFilePath;
	protected int pendingCount = 0;
	
	/**
	 * Parallel arrays indexed by header-table column: the dictionary entry index, column type and
	 * float flag. addColumnsToDictionary grows them.
	 */
	protected int[] headerIndexes = new int[50];
	protected DataType[] columnTypes = new DataType[50];
	protected boolean[] columnIsFloat = new boolean[50];

	protected Table_Abstract fileTable;
	protected ArrayList<FileEntry> files = new ArrayList<FileEntry>();
	public ArrayList<FileEntry> getFiles() { return this.files; }
	/**
	 * Linear search that returns the first entry with the given ensemble id; no match throws, and
	 * the exception is recorded and rethrown.
	 */
	public String getFilePath(int ensembleId) throws Exception {
		try {
			for (FileEntry fileEntry : this.files) {
				if (fileEntry.ensembleId == ensembleId) {
					return fileEntry.fullPath;
				}
			}
			throw new Exception(AvoProject.lookupString(6) + ensembleId );
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	/**
	 * Largest samplesPerTrace over entries with an opened file; gives 0 when none is open or a
	 * lookup throws.
	 */
	public int getMaxSampleCount() {
		try {
			int result = 0;
			for (FileEntry fileEntry : this.files) {
				if (fileEntry.seismicFile != null) {
					result = Math.max(result, fileEntry.seismicFile.samplesPerTrace());
				}
			}
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	protected static AvoProject instance;

	protected AvoProject() {}

	/**
	 * Lazily creates the single instance on first call; the protected constructor leaves every
	 * field at its default until openProject runs.
	 */
	public static AvoProject getInstance() {
		try {
			if (AvoProject.instance == null) {
				AvoProject.instance = new AvoProject();
			}
			return AvoProject.instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected GeometryStore geometry = new GeometryStore();
	public GeometryStore getGeometry() { return this.geometry; }
	public String getGeometryFilePath() { return this.geometryFilePath; }

	protected PolygonPaintable polygons = new PolygonPaintable();
	protected String polygonFilePath = "";
	public PolygonPaintable getPolygons() { return this.polygons; }
	/**
	 * Saves before broadcasting, so listeners reacting to the message find the polygon file
	 * already updated.
	 */
	public void notifyPolygonsModified() {
		try {
			this.polygons.save(this.polygonFilePath);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this.polygons);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected ActionQueue actionQueue = new ActionQueue();
	public ActionQueue getActionQueue() { return this.actionQueue; }
	public void showRefractionWindow() {
		try {
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			// The window is shown and locked through the component manager, then switched to the
			// Refraction type before initialize runs the queued actions.
			RefractionActionWindow refractionWindow = (RefractionActionWindow)componentManager.showAndLockComponent(RefractionActionWindow.class.getName(), AvoProject.lookupString(43), AvoProject.lookupString(32));
			refractionWindow.windowType = RefractionActionWindow.WindowType.Refraction;
			refractionWindow.initialize(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Replaces the whole queue with this one action, so anything queued earlier is dropped.
	 */
	public void runAction(ProcessAction action) {
		try {
			this.actionQueue.clear();
			this.actionQueue.add(action);
			this.showRefractionWindow();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected String projectName = null;
	protected String projectPath;
	protected String outputDirectory;
	protected DatabaseConnection database;
	protected TraceTable_Huge_Wrapper traceTable;
	protected Table_Abstract headerTable;
	protected HashMap_Integer headerIdMap;

	public String getProjectPath() { return this.projectPath; }
	public String getOutputDirectory() { return this.outputDirectory; }
	public DatabaseConnection getDatabase() { return this.database; }
	public TraceTable_Huge_Wrapper getTraceTable() { return this.traceTable; }
	/**
	 * After this getTraceTable returns null until openTraceTable or openProject builds a new
	 * wrapper.
	 */
	public void clearTraceTable() { this.traceTable = null; }
	public void openTraceTable() {
		try {
			String traceTablePath = this.projectPath + AvoProject.lookupString(26);
			this.traceTable = new TraceTable_Huge_Wrapper(traceTablePath);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void runExportActions() {
		try {
			// Queues an export action and then an import action, each given one string parameter,
			// replacing any queue contents.
			TableTextExporter tableExporter = new TableTextExporter();
			tableExporter.parameters.string_put(AvoProject.lookupString(9), AvoProject.lookupString(5));
			TraceTableCsvImport traceImport = new TraceTableCsvImport();
			traceImport.parameters.string_put(AvoProject.lookupString(40), AvoProject.lookupString(2));
			this.actionQueue.clear();
			this.actionQueue.add(tableExporter);
			this.actionQueue.add(traceImport);
			this.showRefractionWindow();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public Table_Abstract getHeaderTable() { return this.headerTable; }
	public HashMap_Integer getHeaderIdMap() { return this.headerIdMap; }

	/**
	 * Calibration step, keys and values loaded with bin false; setBinHeaders uses them for the
	 * value header.
	 */
	protected double stepSize;
	protected double[] values;
	protected double[] keys;

	protected void addColumnsToDictionary(Ensemble ensemble, Table_Abstract table) {
		try {
			// Each array grows to column count plus 20 when it is not larger than the column
			// count. With 60 columns the 50-slot arrays become 80, and smaller tables reuse the
			// existing arrays.
			if (this.headerIndexes.length <= table.column_count()) {
				this.headerIndexes = new int[20 + table.column_count()];
			}
			if (this.columnTypes.length <= table.column_count()) {
				this.columnTypes = new DataType[20 + table.column_count()];
			}
			if (this.columnIsFloat.length <= table.column_count()) {
				this.columnIsFloat = new boolean[20 + table.column_count()];
			}
			String headerTableName = table.name();
			for (int index = 0; index < table.column_count(); ++index) {
				String columnName = table.column_name(index);
				this.columnTypes[index] = table.column_type(index);
				
				DataType columnType = this.columnTypes[index];
				
				// addEntry returns the dictionary slot for this table column, so later reads and
				// writes go through headerIndexes rather than the column number.
				this.headerIndexes[index] = ensemble.dictionary().addEntry(headerTableName, columnName, columnType);
				this.columnIsFloat[index] = ((this.columnTypes[index] == DataType.Double) || (this.columnTypes[index] == DataType.Float));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void copyHeaderValues(Ensemble ensemble) {
		try {
			// Ensembles lacking this dictionary entry are left untouched.
			if (!ensemble.dictionary().containsEntry(AvoProject.lookupString(50), AvoProject.lookupString(16))) {
				return;
			}
			int cdpIndex = ensemble.dictionary().getEntryIndex(AvoProject.lookupString(50), AvoProject.lookupString(48));
			int idIndex = ensemble.dictionary().addEntry(AvoProject.lookupString(11), AvoProject.lookupString(0), DataType.Int);
			// Must run before the trace loop, because it fills headerIndexes and columnIsFloat for
			// the current header table.
			addColumnsToDictionary(ensemble, this.headerTable);
			for (int ensIndex = 0; ensIndex < ensemble.traceCount(); ++ensIndex) {
				Column_Abstract traceHeader = ensemble.trace(ensIndex).header();
				int id = traceHeader.getInt(cdpIndex);
				// The trace's integer header is mapped to a header-table row through headerIdMap.
				// The row number is stored on the trace, then every column of that row is copied
				// across.
				int idRow = this.headerIdMap.get(id);
				traceHeader.putInt(idIndex, idRow);
				int headerIndex = 0;
				for (int index = 0; index < this.headerTable.column_count(); ++index) {
					headerIndex = this.headerIndexes[index];
					// Double and Float columns go through putDouble; every other type is copied as
					// an int.
					if (this.columnIsFloat[index]) {
						traceHeader.putDouble(headerIndex, this.headerTable.getDouble(idRow, index));
					} else {
						traceHeader.putInt(headerIndex, this.headerTable.getInt(idRow, index));
					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Resets selection and kill flags on every trace, then refreshes header values from the header
	 * table.
	 */
	public void clearTraceFlags(Ensemble ensemble, boolean keepEnsemble, boolean keepTrace) {
		try {
			for (int index = 0; index < ensemble.traceCount(); ++index) {
				ensemble.trace(index).selected = false;
				ensemble.trace(index).killed = false;
			}
			this.copyHeaderValues(ensemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void setBinHeaders(Ensemble ensemble) {
		try {
			ensemble.dictionary().getEntryIndex(AvoProject.lookupString(50), AvoProject.lookupString(37));
			int headerX = ensemble.dictionary().getEntryIndex(AvoProject.lookupString(50), AvoProject.lookupString(27));
			int headerKey = ensemble.dictionary().addEntry(AvoProject.lookupString(50), AvoProject.lookupString(29), DataType.Double);
			int headerValue = ensemble.dictionary().addEntry(AvoProject.lookupString(50), AvoProject.lookupString(33), DataType.Double);
			int headerDataAvailable = ensemble.dictionary().getEntryIndex(AvoProject.lookupString(50), AvoProject.lookupString(42));
			double keyValue = 0.0;
			double valValue = 0.0;
			for (int index = 0; index < ensemble.traceCount(); ++index) {
				EnsembleTrace trace = ensemble.trace(index);
				int dataAvailable = trace.header().getInt(headerDataAvailable);
				
				// With a positive count, the key is the first sample coordinate plus count times
				// the sample interval, and the value is that plus 20. For example, 0 + 150 × 4 =
				// 600 gives key 600 and value 620.
				if (dataAvailable > 0) {
					keyValue = trace.data().getFirstSampleCoord_WithShifts() + dataAvailable * trace.data().getSampleInterval();
					valValue = keyValue + 20.0;
				} else {
					double xValue = trace.header().getDouble(headerX);
					// Otherwise x picks a calibration slot, clamped to the array ends. With x =
					// 250 and binStep 100 the index is 2, a negative x uses index 0, and a large x
					// uses the last key.
					int xIndex = (int)(xValue / this.binStep);
					xIndex = Math.max(0, xIndex);
					xIndex = Math.min(xIndex, this.binKeys.length - 1);
					keyValue = this.binKeys[xIndex];
					// The value header is found the same way, but from the non-bin curve and its
					// own step.
					xIndex = (int)(xValue / this.stepSize);
					xIndex = Math.max(0, xIndex);
					xIndex = Math.min(xIndex, this.keys.length - 1);
					valValue = this.keys[xIndex];
				}
				trace.header().putDouble(headerKey, keyValue);
				trace.header().putDouble(headerValue, valValue);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Order matters: traces come from the trace table for the id range id to id, flags are cleared
	 * and header values copied, data is optionally added, and bin headers are written last. The
	 * elapsed milliseconds are printed.
	 */
	public void loadEnsemble(Ensemble ensemble, int id, boolean loadSegy) {
		try {
			long startTime = System.currentTimeMillis();
			ensemble.clearTraces(false);
			this.traceTable.populateEnsemble(ensemble, AvoProject.lookupString(48), id, id);
			this.clearTraceFlags(ensemble, true, true);
			if (loadSegy) {
				this.loadSegyData(ensemble, false, true);
			}
			this.setBinHeaders(ensemble);
			long endTime = System.currentTimeMillis();
			System.out.println(AvoProject.lookupString(14) + Long.toString(endTime - startTime));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void loadSegyData(Ensemble ensemble, boolean keepEnsemble, boolean keepTrace) {
		try {
			// The ensemble is sorted on four header keys before any file adds trace data.
			ensemble.sortLong(0, AvoProject.lookupString(31), AvoProject.lookupString(28), AvoProject.lookupString(50), AvoProject.lookupString(38));
			for (FileEntry entry : this.files) {
				if (entry.seismicFile != null) {
					// Each file with an opened seismic file adds data for its own ensemble id;
					// Segy files also have trace data loading switched on and record their
					// headers.
					if (entry.seismicFile instanceof Segy) {
						Segy segyFile = (Segy)entry.seismicFile;
						segyFile.loadTraceData = true;
						segyFile.populateEnsembleWithData(ensemble, entry.ensembleId);
						this.segyBinaryHeader = segyFile.binaryHeader();
						this.segyFileName = segyFile.fileName();
						this.ebcdicHeader = segyFile.ebcdicBytes();
					} else {
						entry.seismicFile.populateEnsembleWithData(ensemble, entry.ensembleId);
					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void openProject(String projectName) throws Exception {
		// Read before loading so the counter decision reflects the flag as it was on entry.
		boolean countOpen = FileEntry.isDialogsEnabled();
		try {
			// Only one project per instance: a second call throws while a name is set.
			if (this.projectName != null) {
				throw new Exception( AvoProject.lookupString(21) );
			}
			this.projectName = projectName;
			String systemRoot = SharedApplicationData.avoProjectPath();
			this.projectPath = systemRoot + "" + this.projectName;
			if (!Tools_FileSystem.exists_path(this.projectPath)) {
				// The name is cleared again so a later call with a valid name is allowed.
				this.projectName = null;
				throw new Exception( AvoProject.lookupString(17) );
			}
			this.parameterFilePath = this.projectPath + AvoProject.lookupString(18);
			this.parameters = new ParameterTree();
			this.parameters.read(this.parameterFilePath);
			// The run count defaults to 1; the incremented value is written back into the
			// parameter tree.
			this.runCount = this.parameters.int_get( AvoProject.lookupString(44), 1 );
			this.parameters.int_put( AvoProject.lookupString(51), this.runCount + 1 );
			String databaseDriverName = this.parameters.string_get( AvoProject.lookupString(35), AvoProject.lookupString(23) );
			// The driver is set from the parameters before the database source is created below.
			SharedApplicationData.singleton().setDatabaseDriver(databaseDriverName);
			this.outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.projectPath, AvoProject.lookupString(4));
			this.loadFileList(true);
			this.polygonFilePath = this.projectPath + AvoProject.lookupString(25);
			this.polygons.load(this.polygonFilePath);
			String databasePath = this.projectPath + AvoProject.lookupString(46);
			this.database = JdbcHelper.createDefaultSource(false, databasePath);
			// The header table must load before computeWeightedAverage, which reads its columns.
			this.loadHeaderTable();
			String traceTablePath = this.projectPath + AvoProject.lookupString(30);
			this.traceTable = new TraceTable_Huge_Wrapper(traceTablePath);
			// The first calibration file fills the non-bin curve and the second fills the bin
			// curve that setBinHeaders uses.
			this.loadCalibrationFile( AvoProject.lookupString(3), false);
			this.loadCalibrationFile( AvoProject.lookupString(47), true);
			this.computeWeightedAverage();
			this.geometryFilePath = this.projectPath + AvoProject.lookupString(15);
			this.geometry.load(this.geometryFilePath);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		
		if (countOpen) {
			int openCount = RefractionContext.getCounter();
			openCount++;
			RefractionContext.setCounter(openCount);
		}
	}
	/**
	 * The first line holds the entry count and step; each later line holds a key and a value.
	 * Values above 0.5 mark valid entries, and mergeBegin and mergeEnd record the first and last
	 * of them.
	 */
	protected void loadCalibrationFile(String fileName, boolean bin) {
		try {
			double[] calValues;
			double[] calKeys;
			double calStep;
			String calibrationFilePath = this.projectPath + "" + fileName;
			BufferedReader reader = new BufferedReader( new FileReader( calibrationFilePath ) );
			String line = reader.readLine();
			ArrayList<String> toks = Tools_Strings.tokenizer_space(line, false);
			int count = Integer.parseInt(toks.get(0));
			calStep = Double.parseDouble(toks.get(1));
			calValues = new double[count];
			calKeys = new double[count];
			int index = 0;
			int mergeBegin = -9999;
			int mergeEnd = 0;
			line = reader.readLine();
			while (line != null) {
				toks = Tools_Strings.tokenizer_space(line, false);
				calKeys[index] = Double.parseDouble(toks.get(0));
				calValues[index] = Double.parseDouble(toks.get(1));
				
				if (calValues[index] > 0.5) {
					if (mergeBegin < 0) {
						mergeBegin = index;
					}
					mergeEnd = index;
				}
				line = reader.readLine();
				++index;
			}
			reader.close();
			// Entries from the last valid index onward take its key, and entries before the first
			// valid index take the first valid key, so the ends are flat.
			for (int mrg = mergeEnd; mrg < count; ++mrg) {
				calKeys[mrg] = calKeys[mergeEnd];
			}
			for (int mrg = 0; mrg < mergeBegin; ++mrg) {
				calKeys[mrg] = calKeys[mergeBegin];
			}
			// keys of entries with a value below 0.5 are interpolated linearly between the nearest valid neighbours
			int mrg = mergeBegin + 1;
			while (mrg < mergeEnd) {
				if (calValues[mrg] < 0.5) {
					int indexBegin = mrg + 1;
					int indexEnd = mrg - 1;
					while (calValues[indexBegin] < 0.5) {
						++indexBegin;
					}
					while (calValues[indexEnd] < 0.5) {
						--indexEnd;
					}
					// For example, valid keys 10 at index 3 and 14 at index 5 give slope (14 −
					// 10)/2 = 2 and intercept 14 − 2 × 3 = 8, so index 4 gets 2 × 4 + 8 = 16.
					double slope = (calKeys[indexBegin] - calKeys[indexEnd]) / (double)(indexBegin - indexEnd);
					double intercept = calKeys[indexBegin] - slope * (double)indexBegin;
					calKeys[mrg] = slope * (double)mrg + intercept;
				}
				// Prints each index between the first and last valid entries with its value and
				// final key.
				System.out.println(String.format(AvoProject.lookupString(19), mrg, (int)calValues[mrg], (float)calKeys[mrg]));
				++mrg;
			}
			
			if (bin) {
				this.binStep = calStep;
				this.binKeys = calKeys;
				this.binValues = calValues;
			} else {
				this.stepSize = calStep;
				this.keys = calKeys;
				this.values = calValues;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void loadFileList(boolean allowDialogs) throws Exception {
		try {
			// The list is cleared first so a reload replaces entries instead of appending
			// duplicates; if no file table is read the list stays empty.
			this.files.clear();
			String version = this.parameters.string_get( AvoProject.lookupString(39) );
			version.equalsIgnoreCase( AvoProject.lookupString(34) );
			version.equalsIgnoreCase( AvoProject.lookupString(49) );
			this.fileTable = Table_Memory.readTable(this.projectPath, AvoProject.lookupString(45));
			if (this.fileTable != null) {
				int keyCol = this.fileTable.column_indexOfColumn( AvoProject.lookupString(22) );
				int fileNameCol = this.fileTable.column_indexOfColumn( AvoProject.lookupString(40) );
				int folderNameCol = this.fileTable.column_indexOfColumn( AvoProject.lookupString(12) );
				// stays false: entries whose file is missing are kept without a seismic file
				boolean dialogFileMissing = false;
				for (int index = 0; index < this.fileTable.row_count(); ++index) {
					FileEntry entry = new FileEntry();
					entry.ensembleId = this.fileTable.getInt(index, keyCol);
					entry.fileName = this.fileTable.getString(index, fileNameCol);
					entry.directory = this.fileTable.getString(index, folderNameCol);
					// Directory and file name are joined with nothing between them, so the stored
					// directory must carry its own trailing separator.
					entry.fullPath = entry.directory + "" + entry.fileName;
					
					if (Tools_FileSystem.exists_file(entry.fullPath)) {
						Segy newFile = new Segy();
						newFile.setFileName(entry.fullPath);
						// A file that is missing or fails isFileOK still gets an entry, but its
						// seismicFile stays null and loaders skip it.
						if (newFile.isFileOK()) {
							entry.seismicFile = newFile;
						}
					}
					this.files.add(entry);
				}
				if (dialogFileMissing) {
					JOptionPane.showMessageDialog(null, AvoProject.lookupString(1), "", 0);
					if (allowDialogs) {
						new PathDialog();
						this.loadFileList(false);
					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	public void loadHeaderTable() {
		try {
			// headerIdMap built here is what copyHeaderValues uses to turn a trace's id into a
			// header-table row.
			this.headerTable = this.database.query( AvoProject.lookupString(20), AvoProject.lookupString(13), 0 );
			this.headerIdMap = this.headerTable.createMapID();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public boolean isAverageComputed() { return this.averageComputed; }
	public double getWeightedAverage() { return this.weightedAverage; }
	public void computeWeightedAverage() {
		try {
			// Cleared first so a failure or missing column leaves the flag false while
			// weightedAverage keeps its previous value.
			this.averageComputed = false;
			if (!this.headerTable.column_exists( AvoProject.lookupString(10) )) {
				return;
			}
			this.headerTable.column_indexOfColumn( AvoProject.lookupString(36) );
			this.headerTable.column_indexOfColumn( AvoProject.lookupString(7) );
			int headerValue = this.headerTable.column_indexOfColumn( AvoProject.lookupString(24) );
			int headerFirstWeight = this.headerTable.column_indexOfColumn( AvoProject.lookupString(41) );
			int headerSecondWeight = this.headerTable.column_indexOfColumn( AvoProject.lookupString(8) );
			double weightedValueSum = 0.0;
			// The tiny starting weight avoids division by zero, so with no qualifying row the
			// average is 0. Rows with value 2 and weights 1 and 3, plus value 4 and weights 1 and
			// 1, give (2 × 3 + 4 × 1)/(3 + 1) = 2.5.
			double weightSum = 1.0E-20;
			for (int index = 0; index < this.headerTable.row_count(); ++index) {
				double firstWeight = this.headerTable.getDouble(index, headerFirstWeight);
				double secondWeight = this.headerTable.getDouble(index, headerSecondWeight);
				double value = this.headerTable.getDouble(index, headerValue);
				// only rows where all three values are positive contribute
				if (value > 0.0 && secondWeight > 0.0 && firstWeight > 0.0) {
					double weight = secondWeight * firstWeight;
					weightedValueSum += weight * value;
					weightSum += weight;
				}
			}
			this.weightedAverage = weightedValueSum / weightSum;
			this.averageComputed = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	/**
	 * Every message, file suffix, column name and parameter key in this class is fetched from this
	 * table by position; an index outside its 52 slots throws.
	 */
	private static final String[] lookupStrings;
	private static String lookupString(int index) { return AvoProject.lookupStrings[index]; }
	
	static {
		String[] table = new String[52];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 6;
		int position = -1;
		decode:
		while (true) {
			if (length == 0) break;
			int key = 121;
			String chunk = data.substring(++position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 119;
						break;
					case 1:
						mask = 75;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 26;
						break;
					case 4:
						mask = 18;
						break;
					case 5:
						mask = 12;
						break;
					default:
						mask = 1;
						break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				table[count++] = decoded;
				if ((position += chunkLength) < length) {
					chunkLength = data.charAt(position);
					if (stage != 0) {
						continue decode;
					}
				} else if (stage == 0) {
					break decode;
				} else {
					data = "";
					length = data.length();
					chunkLength = 5;
					position = -1;
				}
				key = 73;
				chunk = data.substring(++position, position + chunkLength);
				stage = 0;
			}
		}
		lookupStrings = table;
	}

}
