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
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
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
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeAgc;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.ProjectBinGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.EmbeddedPanelDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction extends ProcessAction {

	public boolean useAuxHeaders=false;

	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	protected TableParser shotParser;
	protected TableParser receiverParser;
	protected TraceTable_Huge_Wrapper traceTableWrapper;
	protected TraceTable_Huge traceTable;

	protected String sourcePath;
	protected ArrayList<String> segyFileNames; // user selected files to import
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>(); // Segy objects from the above list
	protected Table_Abstract headerTable;
	protected Table_Abstract fileTable;

	protected int seqColumn = -1;
	protected int nameColumn = -1;
	protected int pathColumn = -1;

	protected int fileNameColumnIndex = -1;
	protected int filePathColumnIndex = -1;

	protected int sequenceCounter;
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected Grid3D_Conversion gridConversion;

	protected long totalTraceCount = 0;
	protected long tracesProcessed = 0;
	protected long tracesAppended = 0; // traces written to the trace table

	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;

	protected float[] rawSamples;
	protected float[] interpolatedSamples;

	// compressed trace output:
	protected int samplesCount;
	protected float sampleInterval;
	protected int samplesPerTrace;
	protected float outputSampleInterval;
	protected float traceLength;
	protected int maxSamples;
	protected int outputSamples;
	protected int samplesPerGroup = 10;
	protected int groupCount;
	protected int bytesPerGroup;
	protected int bytesPerTrace;

	protected long baseRowCount;

	protected AmplitudeAgc amplitudeWorker = new AmplitudeAgc();

	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[89];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u000b';
		int position = -1;
		outer: while (true) {
			if (dataLength == 0) break;
			int key = 19;
			position++;
			String part = data.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				int currentMode = mode;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int currentKey = key;
				int i = 0;
				while (true) {
					if (charCount <= i) {
						String value = new String(chars).intern();
						switch (currentMode) {
							case 0:
								decoded[count++] = value;
								if ((position += partLength) < dataLength) {
									partLength = data.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += partLength) < dataLength) {
									partLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								partLength = '\u0015';
								position = -1;
								break;
						}
						key = 85;
						position++;
						part = data.substring(position, position + partLength);
						mode = 0;
						break;
					}
					int mask;
					switch (i % 7) {
						case 0:
							mask = 81;
							break;
						case 1:
							mask = 14;
							break;
						case 2:
							mask = 79;
							break;
						case 3:
							mask = 71;
							break;
						case 4:
							mask = 89;
							break;
						case 5:
							mask = 2;
							break;
						default:
							mask = 10;
							break;
					}
					chars[i] = (char) (chars[i] ^ (currentKey ^ mask));
					i++;
				}
			}
		}
		strings = decoded;
	}


	public SegyImportAction() {
		super();
		showProgress = true;
		title = strings[88];
		modal = false;
		bufferSize = 512;
		refreshAfterRun = true;
		hidden = false;

	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor){
		
		final int[] CF=CancelFlags.current();

		try {

			if (!validateInput()) {
				return false;
			}

			if (!loadSegyFiles()) {
				return false;
			}

			useAuxHeaders = RefractionContext.getInstance().parameters().bool_get(strings[48], false);

			if (useAuxHeaders) {
				baseRowCount = RefractionContext.getInstance().getTraceData().traceTable().rowCount();
			}

			RefractionContext context = RefractionContext.getInstance();
			sourcePath = context.sourcePath;
			
			// open the output tables:
			if (!prepareOutputTables()) {
				return false;
			}
			
			// main work done here:
			for (Segy segy : segyFiles) {
	
				if (this.cancelled) 
					break;
				
				if (CF != null)
					break;

				processSegy(segy, progressMonitor);
			}

			traceTable.finishedAppending (null);
			RefractionContext.getInstance().flush();

			RefractionContext.getInstance().getDatabase().recreateIndexers();
			
			if (this.cancelled) {
				this.errorMessage = strings[36];
				this.failed = true;
				return false;
			}
			
			headerTable.saveToPath(RefractionContext.getInstance().projectPath());
			fileTable.saveToPath(RefractionContext.getInstance().projectPath());
			
			fillMissingValues(shotTable);
			fillMissingValues(receiverTable);
			
			saveTables();
			saveParameters(); // updates with count and max/min

			RefractionContext.getInstance().setRunning(false);
			context.finish();

			if (context.hasRefraction()) {
				context.prepareRefraction();
				// set up the model from the context grid and origin:
				ProjectBinGrid model = new ProjectBinGrid();
				model.setGridX(context.gridX);
				model.setGridY(context.gridY);
				model.setOrigin(context.originX, context.originY);
				context.setModel(model);
			}

			@SuppressWarnings("unused")
			EmbeddedPanelDialog dialog = new EmbeddedPanelDialog(false, true);

			return true;
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}


	protected boolean prepareOutputTables() {

		try {

			String path = RefractionContext.getInstance().projectPath() + "";

			headerTable = Table_Memory.readTable(path, strings[74]);

			if (headerTable == null) {
				throw new Exception(strings[82]);
			}

			sequenceCounter = 999 + headerTable.row_count();
			seqColumn = headerTable.column_indexOfColumn(strings[81]);
			nameColumn = headerTable.column_indexOfColumn(strings[31]);
			pathColumn = headerTable.column_indexOfColumn(strings[35]);

			if (seqColumn < 0 || nameColumn < 0 || pathColumn < 0) {
				throw new Exception(strings[34]);
			}

			String fileName = strings[75];
			String filePath = RefractionContext.getInstance().projectPath() + "" + fileName;

			if (!Tools_FileSystem.exists_file(filePath)) {
				throw new Exception(strings[14]);
			}

			fileTable = Table_Memory.readTable(path, strings[30]);
			fileNameColumnIndex = fileTable.column_indexOfColumn(strings[31]);
			filePathColumnIndex = fileTable.column_indexOfColumn(strings[85]);

			shotTable = RefractionContext.getInstance().shotTable();
			receiverTable = RefractionContext.getInstance().receiverTable();

			shotParser = new TableParser(shotTable, false);
			receiverParser = new TableParser(receiverTable, false);

			fileName = RefractionContext.getInstance().projectPath() + strings[40];
			ParameterTree parameterTree = new ParameterTree();
			parameterTree.read(fileName);

			maxHeaderValue = parameterTree.int_get(strings[56], maxHeaderValue);
			minHeaderValue = parameterTree.int_get(strings[15], minHeaderValue);

			gridConversion = RefractionContext.getInstance().gridConversion();

			fileName = RefractionContext.getInstance().projectPath() + strings[57];
			traceTable = new TraceTable_Huge(fileName, strings[26]);

			traceTable.createAppender();
			traceTable.seekToEnd();
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}

		return true;
	}


	protected boolean loadSegyFiles() {
		
		final int[] CF=CancelFlags.current();

		try {
			if (!parameters.stringList_exists(strings[3])) {
				this.errorMessage = strings[16];
				this.failed = true;
				return false;
			}

			segyFileNames = parameters.stringList_get(strings[74]);
			segyFiles.clear();

			if (segyFileNames.size() < 1) {
				this.errorMessage = strings[5];
				this.failed = true;
				return false;
			}

			for (String fileName : segyFileNames) {

				boolean skipFile = false;

				String displayFileName = fileName.substring(fileName.lastIndexOf("") + 1, fileName.length());

				if (displayFileName.length() < 1) {
					String s = fileName.substring(0, fileName.length() -1); // drop the trailing character
					displayFileName = s.substring(fileName.lastIndexOf(""), s.length());
				}

				String projectPath = RefractionContext.getInstance().projectPath() + "";
				Table_Abstract file = Table_Memory.readTable(projectPath, strings[11]);
				int index = file.column_indexOfColumn(strings[37]);

				for (int m=0; m<file.row_count(); m++) {

					String path = file.getString(m, index);

					skipFile = path.equalsIgnoreCase(displayFileName);

					if (CF != null)
						break;

					if (skipFile) {
						break;
					}
				}

				if (CF != null)
					break;

				Segy segy = new Segy();
				segy.setFileName(fileName);

				if (!segy.isFileOK()) {
					continue;
				}

				if (skipFile) {
					continue; // already imported
				}

				segy.setSegyDictionary(segyDictionary);
				segyFiles.add(segy);
				totalTraceCount += segy.traceCount();
			}
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}

		if (segyFiles.size() < 1) {
			this.errorMessage = strings[80];
			this.failed = true;
			return false;
		}

		if (totalTraceCount < 1) {
			this.errorMessage = strings[64];
			this.failed = true;
			return false;
		}

		return true;
	}


	protected boolean validateInput() {

		try {
			if (!parameters.string_exists(strings[72])) {
				this.errorMessage = strings[76];
				this.failed = true;
				return false;
			}

			String fileName = parameters.string_get(strings[45]);
			segyDictionary.setOpenFileName(fileName);

			if (!segyDictionary.isFileNameValid()) {
				this.errorMessage = strings[7];
				this.failed = true;
				return false;
			}

			if (!segyDictionary.isValidPreStack()) {
				this.errorMessage = strings[79];
				this.failed = true;
				return false;
			}

		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			this.failed = true;
			return false;
		}

		return true;
	}


	protected void processSegy(Segy segy, IProgressMonitor progressMonitor) {
		
		final int[] CF=CancelFlags.current();
		
		try {
		
			if (this.cancelled) {
				return;
			}

			String sPath = Tools_FileSystem.convertToUnixFileName(segy.fileName());
			File file = new File(sPath);

			sequenceCounter++;

			if (!useAuxHeaders) {
				int r = headerTable.row_increment();
				headerTable.putInt(r, seqColumn, sequenceCounter);
				headerTable.putString(r, nameColumn, file.getName());
				headerTable.putString(r, pathColumn, file.getParent());
			}

			int r = fileTable.row_increment();
			fileTable.putString(r, fileNameColumnIndex, file.getName());
			fileTable.putString(r, filePathColumnIndex, file.getParent());

			segy.setSegyDictionary(segyDictionary);

			Ensemble ensemble = new Ensemble();
			long thisFileTraceCount = 0;

			int ensembleTraceCount = 2000;
			long traceIndices[] = new long[ensembleTraceCount];

			for (int n=0; n<segy.traceCount(); n += traceIndices.length) {

				if (this.cancelled){
					break;
				}
				
				if (CF != null)
					break;

				int tracesBeforeEOF = 0;

				// build trace indices for the ensemble and count those before the end of file
				for (int m=0; m<traceIndices.length; m++) {
					traceIndices[m] = n + m;
					if (traceIndices[m] < segy.traceCount()) {
						tracesBeforeEOF++;
					}
				}

				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, traceIndices, traceIndices.length, true, useAuxHeaders);

				amplitudeWorker.performWork(ensemble);
				ensemble = amplitudeWorker.output(0);

				if (ensemble.traceCount() > 1) {
					appendEnsemble(n, ensemble);
				}

				tracesProcessed += ensemble.traceCount();
				thisFileTraceCount += ensemble.traceCount();
				
				String message = String.format(strings[32], tracesProcessed, shotTable.row_count(), receiverTable.row_count());
				progressMonitor.setMessage_Level1(message);
				message = String.format(strings[66], shotParser.totalConflicts(), receiverParser.totalConflicts());
				progressMonitor.setMessage_Level2(message);

				double d = 100.0 * tracesProcessed / (double) totalTraceCount;
				progressMonitor.setPercentDone(d);
			}

			if (useAuxHeaders) {
				baseRowCount += thisFileTraceCount;
			}
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected void appendEnsemble(long traceIndex, Ensemble ensemble) {

		try {

			updateHeaderRange(ensemble); 
			Tools_Ensemble.setHeaderValue(ensemble, strings[19], strings[55], 0, 0, 0);
			
			if (useAuxHeaders) 
				Tools_Ensemble.setHeaderValue(ensemble, strings[26], strings[10], 0, 1000, 0);
			else 
				Tools_Ensemble.setHeaderValue(ensemble, strings[26], strings[81], 0, sequenceCounter, 0);
			
			if (useAuxHeaders) {
				long absIndex = baseRowCount + traceIndex;
				Tools_Ensemble.setHeaderLong(ensemble, strings[26], strings[60], 0, absIndex, 1);
			}
			else {
				Tools_Ensemble.setHeaderLong(ensemble, strings[26], strings[0], 0, traceIndex, 1);
			}

			Tools_Ensemble.setHeaderValue(ensemble, strings[26], strings[24], 0, 0, 0);

			shotParser.handleEnsemble(ensemble);
			receiverParser.handleEnsemble(ensemble);

			if (!segyDictionary.hasEntry(strings[26], strings[39])) {
				Tools_Ensemble.setHeaderFloat(ensemble, strings[26], strings[20], -9999.0f);
			}

			if (!ensemble.dictionary().containsEntry(strings[26], strings[20])) {
				Tools_Ensemble.setHeaderFloat(ensemble, strings[26], strings[20], -9999.0f);
			}

			// fill placeholder header values with -9999:
			Tools_Ensemble.setHeaderFloat(ensemble, strings[26], strings[73], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[26], strings[49], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[26], strings[59], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[26], strings[23], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[26], strings[38], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, strings[26], strings[61], -9999.0f);

			Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);

			int traces = traceTable.appendEnsemble(ensemble);

			if (useAuxHeaders) {
				initCompression(ensemble);
				writeCompressedData(ensemble);
			}

			this.tracesAppended += traces;
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected void updateHeaderRange(Ensemble ensemble) {
		
		final int[] CF=CancelFlags.current();

		try {
			if (!ensemble.dictionary().containsEntry(strings[26], strings[78])) {
				return;
			}

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int entryIndex = dictionary.getEntryIndex(strings[26], strings[63]);

			for (int n=0; n<ensemble.traceCount(); n++) {
				EnsembleTrace trace = ensemble.trace(n);

				int value = trace.header().getInt(entryIndex);

				this.maxHeaderValue = Math.max(this.maxHeaderValue, value);
				this.minHeaderValue = Math.min(this.minHeaderValue, value);
				
				if (CF != null)
					break;
			}
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected void saveParameters() {
		try {
			// update parameter tree with current shotTable and receiverTable row counts
			ParameterTree tree = RefractionContext.getInstance().parameters();
			Date date = new Date();

			String sDate = date.toString();
			
			long traceCount = tree.long_get(strings[9]);
			traceCount += this.tracesAppended;

			tree.string_put(strings[58], sDate);
			tree.int_put(strings[50], shotTable.row_count());
			tree.int_put(strings[69], receiverTable.row_count());
			tree.long_put(strings[71], traceCount);
			tree.int_put(strings[12], maxHeaderValue);
			tree.int_put(strings[13], minHeaderValue);

			String filePath = RefractionContext.getInstance().projectPath() + strings[47];
			tree.save(filePath);
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	protected void saveTables() {
		try {
			DatabaseConnection dbCon = RefractionContext.getInstance().getDatabase();
			
			long t1 = System.currentTimeMillis();

			dbCon.dropTable(strings[25]);
			dbCon.createTable(shotTable);
			dbCon.insertRows(shotTable, 0);

			dbCon.dropTable(strings[1]);
			dbCon.createTable(receiverTable);
			dbCon.insertRows(receiverTable, 0);

			dbCon.dropTable(strings[74]);
			dbCon.createTable(headerTable);
			dbCon.insertRows(headerTable, 0);

			dbCon.dropTable(strings[30]);
			dbCon.createTable(fileTable);
			dbCon.insertRows(fileTable, 0);

			long t2 = System.currentTimeMillis();
			long c = t2 - t1;
			System.out.println(strings[83] + Long.toString(c));
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// replaces missing values (below -900000) with calculated or default values
	protected void fillMissingValues(Table_Abstract table) {
		
		final int[] CF=CancelFlags.current();

		try {
			int xs = table.column_indexOfColumn(strings[53]);
			int ys = table.column_indexOfColumn(strings[33]);
			int xc = table.column_indexOfColumn(strings[41]);
			int yc = table.column_indexOfColumn(strings[17]);

			table.column_indexOfColumn(strings[43]);
			int depthIndex = -1;
			int fold = -1;
			int maxRefractionBend = -1;
			int cmpIndex = -1;
			int sourceSkewXShotTable = -1;
			int sourceSkewYShotTable = -1;
			int sourcePairY = -1;
			int sourcePairXShotTable = -1;
			int sourcePairYShotTable = -1;
			int xChannelDrift = -1;

			if (table.column_exists(strings[18])) {
				depthIndex = table.column_indexOfColumn(strings[84]);
			}

			if (table.column_exists(strings[51])) {
				fold = table.column_indexOfColumn(strings[86]);
			}

			if (table.column_exists(strings[8])) {
				maxRefractionBend = table.column_indexOfColumn(strings[46]);
			}

			if (table.column_exists(strings[77])) {
				cmpIndex = table.column_indexOfColumn(strings[27]);
			}

			if (table.column_exists(strings[62])) {
				sourceSkewXShotTable = table.column_indexOfColumn(strings[87]);
			}

			if (table.column_exists(strings[70])) {
				sourceSkewYShotTable = table.column_indexOfColumn(strings[4]);
			}

			if (table.column_exists(strings[21])) {
				sourcePairY = table.column_indexOfColumn(strings[52]);
			}

			if (table.column_exists(strings[6])) {
				sourcePairXShotTable = table.column_indexOfColumn(strings[2]);
			}

			if (table.column_exists(strings[22])) {
				sourcePairYShotTable = table.column_indexOfColumn(strings[67]);
			}

			if (table.column_exists(strings[54])) {
				xChannelDrift = table.column_indexOfColumn(strings[29]);
			}

			for (int row=0; row<table.row_count(); row++) {

				double x = table.getDouble(row, xs);
				double y = table.getDouble(row, ys);

				if (CF != null)
					return;

				if (x < -900000) {
					x = table.getDouble(row, xc);
					table.putDouble(row, xs, x);
				}

				if (y < -900000) {
					y = table.getDouble(row, yc);
					table.putDouble(row, ys, y);
				}

				if (table.column_exists(strings[84])) {
					x = table.getDouble(row, depthIndex);
					if (x < -900000) {
						table.putDouble(row, depthIndex, 1);
					}
				}

				if (table.column_exists(strings[86])) {
					x = table.getDouble(row, fold);
					if (x < -900000) {
						table.putDouble(row, fold, 0);
					}
				}

				if (table.column_exists(strings[46])) {
					x = table.getInt(row, maxRefractionBend);
					if (x < -900000) {
						table.putInt(row, maxRefractionBend, 0);
					}
				}

				if (table.column_exists(strings[27])) {
					x = table.getInt(row, cmpIndex);
					if (x < -900000) {
						table.putInt(row, cmpIndex, 0);
					}
				}

				if (table.column_exists(strings[87])) {
					x = table.getDouble(row, sourceSkewXShotTable);
					if (x < -900000) {
						table.putDouble(row, sourceSkewXShotTable, 0);
					}
				}

				if (table.column_exists(strings[4])) {
					x = table.getDouble(row, sourceSkewYShotTable);
					if (x < -900000) {
						table.putDouble(row, sourceSkewYShotTable, 0);
					}
				}

				if (table.column_exists(strings[52])) {
					x = table.getDouble(row, sourcePairY);
					if (x < -900000) {
						table.putDouble(row, sourcePairY, 0);
					}
				}

				if (table.column_exists(strings[2])) {
					x = table.getDouble(row, sourcePairXShotTable);
					if (x < -900000) {
						table.putDouble(row, sourcePairXShotTable, 0);
					}
				}

				if (table.column_exists(strings[67])) {
					x = table.getDouble(row, sourcePairYShotTable);
					if (x < -900000) {
						table.putDouble(row, sourcePairYShotTable, 0);
					}
				}

				if (table.column_exists(strings[29])) {
					x = table.getDouble(row, xChannelDrift);
					if (x < -900000) {
						table.putDouble(row, xChannelDrift, 0);
					}
				}
			}
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	
	protected void writeCompressedData(Ensemble ensemble) {

		final int[] CF=CancelFlags.current();

		try {

			if (ensemble.traceCount() < 1) {
				return;
			}

			int arrayLength = ensemble.traceCount() * bytesPerTrace;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, arrayLength);
			byte byteArray[] = buffer.array();

			int k = 0;

			for (int n=0; n<ensemble.traceCount(); n++) {

				EnsembleTrace trace = ensemble.trace(n);
				FloatArrayWrapper data = trace.data();

				if (CF != null)
					return;

				if (rawSamples.length < data.length()) {
					rawSamples = new float[data.length()];
				}

				data.copyToArray(rawSamples);

				// floats to bytes using range from trace data

				interpolator.prepareInput(rawSamples, 0, sampleInterval);
				interpolator.interpolate(interpolatedSamples, 0, outputSampleInterval);

				k = n * bytesPerTrace;
				float Rid = 0;
				buffer.putFloat(k, Rid);
				k+=4;

				for (int z=0; z<groupCount; z++) {

					float trMx = 1e-20f;
					for (int m=0; m<samplesPerGroup; m++) {
						float tr = interpolatedSamples[m + z * samplesPerGroup];
						trMx = Math.max(trMx, Math.abs(tr));
					}

					float trScale = 125 / trMx;

					buffer.putFloat(k, trScale);
					k+=4;

					for (int m=0; m<samplesPerGroup; m++) {
						float f = interpolatedSamples[m + z * samplesPerGroup];
						byteArray[k++] = (byte) (trScale * f);
					}
				}
			}

			String location = RefractionContext.getInstance().projectPath();
			String projectName = RefractionContext.getInstance().projectName();

			String filePath = location + strings[28] + projectName + strings[42];
			RandomAccessFile file = new RandomAccessFile(filePath, strings[44]);

			long seek = file.length();
			file.seek(seek);
			file.write(buffer.array(), 0, arrayLength);
			file.close();
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	public void initCompression(Ensemble ensemble) {
		try {
			int tracePointCount = ensemble.trace(0).data().length();
			float traceSample = ensemble.trace(0).data().getSampleInterval();

			this.samplesCount = tracePointCount;
			this.sampleInterval = traceSample;
			this.rawSamples = new float[maxSamples];

			if (sampleInterval < 1.0f/10.0f) {
				sampleInterval = 1.0f/10.0f;
			}

			// packed trace table attributes:

			CompressedSeismicFile compressedFile = new CompressedSeismicFile();
			String location = RefractionContext.getInstance().projectPath();
			String projectName = RefractionContext.getInstance().projectName();
			String fileName = location + strings[65] + projectName + strings[68];
			compressedFile.setFileName(fileName);

			samplesPerTrace = compressedFile.samplesPerTrace();
			outputSampleInterval = compressedFile.sampleInterval();
			traceLength = samplesPerTrace * outputSampleInterval;

			if (traceLength < 0.0f) {
				traceLength = 0.0f;
			}

			outputSamples = (int) (0.5 + traceLength / outputSampleInterval);
			groupCount = outputSamples / samplesPerGroup;
			groupCount = Math.max(groupCount, 1);
			outputSamples = samplesPerGroup * groupCount;

			interpolatedSamples = new float[outputSamples];
			bytesPerGroup = 4 + samplesPerGroup;
			bytesPerTrace = 4 + bytesPerGroup * groupCount;
		}
		catch(final Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
