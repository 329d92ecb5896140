package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.EnsembleHeaderCalculator;
import com.BrasaLin.Stack.EnsembleStore;
import com.BrasaLin.Stack.ResamplingGrid;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Stack.ModelParameters;
import com.BrasaLin.Windows.Java2D.Paintables.SectionImage;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Seismic line made of evenly spaced stations between two end points.
 * Manages station metadata, the binary trace file of each station,
 * data ensembles and the trace index workspace.
 */
public class SeismicLine {

	protected ModelParameters params; // provides values needed for interpolation
	public float[][] gridValues = null;
	public double refX;
	public double refY;

	protected int formatVersion = -9999; // version of the line header file
	protected String workspaceDir; // path to seismic trace index workspace dir
	protected SeismicTraceIndex workspace; // trace index built from the station files

	protected int headerSize	= 40; // number of bytes at start of each trace record
	protected int recordSize	= 24; // number of bytes per trace record
	protected int fileHeaderSize = 100; // number of bytes at start of each file

	protected ArrayList<Station> stations = new ArrayList<Station>(); // info about each station on line
	public static final String defaultLabel;

	protected String rootPath; // path to line obj dir
	protected String headerFile; // full path and filename of binary header file
	protected String lineName; // similar to object name
	protected String dataDir; // subdir of rootPath with data ensembles
	protected EnsembleStore ensembleStore = new EnsembleStore();

	protected float		sampleInterval = -9999f; // time between samples

	protected double 	azimuth;		// angle (rad) of plan-view projection of line
	protected double 	searchRadius;	// import trace if its distance to a station is less than this

	protected double 	stationSpacing;	// actual distance between stations along line axis
	protected double 	lineLength;		// actual length of line axis
	protected double	startX;		// x coord of starting endpoint
	protected double	startY;		// y coord of starting endpoint
	protected double	endX;		// x coord of ending endpoint
	protected double	endY;		// y coord of ending endpoint
	protected float[] 	sampleBuffer;	// holding array for decompressed sample data

	public boolean snapToLine = false;	// if true, project trace locations onto line axis
	public boolean snapToAxis = false;	// if true, also project trace locations onto line axis

	public static class Station {
		public double x; // x coord
		public double y; // y coord;
		public int index = 0; // the sequential index of this station
		public int traceCount = 0; // number of traces recorded for this station
		public String filePath; // path to binary trace file for this station
		public ArrayList<CompressedTrace> pendingRecords = new ArrayList<CompressedTrace>(); // recs to be added to file
	}

	protected int sampleCount	= 0;
	protected TraceStack traceStack;
	protected String workDir = "";
	protected String ensembleDir = "";

	protected ResamplingGrid resampler;
	public double minOffset = 0.0, maxOffset = 100000.0;

	private static boolean checksEnabled;
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[40];
		int count = 0;
		setChecksEnabled(true);
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\b';
		int pos = -1;
		int key = 82;
		boolean secondPart = false;
		while (true) {
			if (length == 0) break;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			char[] chars = chunk.toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 60;
						break;
					case 3:
						mask = 100;
						break;
					case 4:
						mask = 112;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 97;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			encoded = "";
			length = encoded.length();
			chunkLength = '\u0007';
			pos = -1;
			key = 23;
		}
		strings = decoded;
		defaultLabel = strings[16];
	}

	public SectionImage buildSectionImage() {
		final int n = isChecksEnabled() ? 1 : 0;
		try {
			int numSamples = traceStack.getSampleCount();
			float minOff = traceStack.getMinOffset();
			float maxOff = traceStack.getMaxOffset();
			float offInt = (maxOff - minOff) / (numSamples - 1);
			resampler.configure(minOff, offInt, numSamples);
			SectionImage image = new SectionImage(stations.size(), numSamples);
			for (int station = 0; station < stations.size(); station++) {
				float[] data = resampler.getRow(station);
				if (n == 0) return image;
				for (int sample = 0; sample < numSamples; sample++) {
					image.setValue(station, sample, data[sample]);
				}
			}
			image.setSampling(minOff, offInt);
			return image;
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return null;
		}
	}

	/**
	 * Builds an image of the model values at each station and sample time.
	 */
	public SectionImage buildModelImage() {
		final int n = isChecksEnabled() ? 1 : 0;
		try {
			SectionImage image = new SectionImage(stations.size(), sampleCount);
			if (params.getPointCount() < 1) return image;
			for (int stationIdx = 0; stationIdx < stations.size(); stationIdx++) {
				Station station = stations.get(stationIdx);
				if (n == 0) return image;
				for (int sample = 0; sample < sampleCount; sample++) {
					double time = sampleInterval * sample;
					float value = (float) params.getValue(station.x, station.y, time);
					image.setValue(stationIdx, sample, value);
				}
			}
			image.setSampling(0.0, sampleInterval);
			return image;
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return null;
		}
	}

	public void loadStationTraces(int stationIndex, Ensemble ensemble) throws Exception {
		try {
			loadStationTraces(stationIndex, ensemble, false);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
	}

	public void loadStationTraces(int stationIndex, Ensemble ensemble,
			boolean includeAllHeaderBytes) throws Exception {
		final int n = isChecksDisabled() ? 1 : 0;
		try {
			// loads traces for the specified file into the specified ensemble;
			// if includeAllHeaderBytes is true, then the "z" array in each
			// EnsembleTrace will contain the entire contents of the trace record
			// read from the binary file, including the header before the
			// sample data. This is used during the export process.
			ensemble.clearTraces(false);
			final Station station = stations.get(stationIndex); // file info
			// open file and read entire contents into a buffer
			final RandomAccessFile raf = new RandomAccessFile(station.filePath, strings[22]);
			int fileLength = (int) raf.length();
			// If traceCount >= 0 then it is valid, so use that to
			// compute length with formula: fileLength = 100 + traceCount * recordSize .
			if (station.traceCount >= 0)
				fileLength = fileHeaderSize + station.traceCount * recordSize;
			long rafLen = raf.length();
			if (rafLen != fileLength) {
				raf.close();
				throw new Exception(strings[37]);
			}
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileLength);
			// step 1: read entire contents of file all at once
			raf.read(buf.array(), 0, fileLength);
			raf.close();
			if (station.traceCount < 0) { // values not known yet, take them from the file header
				station.index = buf.getInt(16);
				station.traceCount = buf.getInt(20);
			}
			// step 2: determine position of required data
			final EnsembleHeaderDictionary dict = ensemble.dictionary();
			final int traceNoPos = dict.addEntry(strings[2], strings[35], DataType.Int);
			final int trcIdxPos = ensemble.dictionary().addEntry(strings[2], strings[8], DataType.Int);
			int seqNoPos = -9999; // position of added long header word
			if (formatVersion >= 1001) seqNoPos = ensemble.dictionary().addEntry(strings[2], strings[23], DataType.Long);
			// step 3: fill each file trace with values for ensemble header and data from file
			if (this.sampleBuffer == null) {
				this.sampleBuffer = new float[this.sampleCount];
			}
			// just in case, if num samples changed, re-create recv buffer
			if (this.sampleBuffer.length != this.sampleCount) {
				this.sampleBuffer = new float[this.sampleCount];
			}
			// decompress traces needed by this request
			for (int i = 0; i < station.traceCount; i++) {
				final int offset = fileHeaderSize + i * recordSize;
				final int magic = buf.getInt(offset + 0);
				final int traceNo = buf.getInt(offset + 8);
				final int trcIdx = buf.getInt(offset + 4);
				final float scale = buf.getFloat(offset + 12);
				if (n != 0) return;
				if (magic != 8254829) throw new Exception(strings[5]);
				final EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(traceNoPos, traceNo);
				trace.header().putInt(trcIdxPos, trcIdx);
				if (seqNoPos >= 0) {
					int seqNo = buf.getInt(offset + 16);
					trace.header().putLong(seqNoPos, seqNo);
				}
				final int dataOffset = offset + headerSize;
				for (int sIdx = 0; sIdx < sampleCount; sIdx++) {
					short dat = buf.getShort(dataOffset + 2 * sIdx);
					sampleBuffer[sIdx] = dat / scale;
				}
				trace.data().insertArray(sampleBuffer, sampleBuffer.length);
				trace.data().setSampleInterval(sampleInterval);
				if (includeAllHeaderBytes) {
					if (trace.rawRecord == null) {
						trace.rawRecord = ByteBuffer.allocate(recordSize);
					}
					if (trace.rawRecord.capacity() != recordSize) {
						trace.rawRecord = ByteBuffer.allocate(recordSize);
					}
					final byte[] b = trace.rawRecord.array();
					final byte[] b2 = buf.array();
					final int sourcePos = offset;
					System.arraycopy(b2, sourcePos, b, 0, recordSize);
				}
			}
			Tools_Ensemble.killTraces(ensemble);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
	}

	public SeismicLine(String lineRootPath) throws Exception {
		final int n = isChecksDisabled() ? 1 : 0;
		try {
			this.rootPath = lineRootPath;
			// step 1: initialize root dir and header file info
			this.lineName = Tools_FileSystem.getObjectName(this.rootPath);
			this.dataDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[9]);
			this.headerFile = this.rootPath + strings[1];
			// Confirm workspace exists, else create new one
			this.workspaceDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[26]);
			this.workspace = new SeismicTraceIndex(this.workspaceDir);
			RandomAccessFile raf = new RandomAccessFile(headerFile, strings[22]);

			// step 1a: read header magic word
			int magicWord = raf.readInt();
			if (magicWord != 5777222) {
				raf.close();
				throw new Exception(strings[6]);
			}
			formatVersion = raf.readInt();
			ByteBuffer_Shared.buffer(0, fileHeaderSize);
			if (formatVersion == 1000 || formatVersion == 1001) {
				sampleInterval = raf.readFloat();
				sampleCount = raf.readInt();
				recordSize = headerSize + 2 * sampleCount;
				final int totalTraces = raf.readInt();
				azimuth = raf.readDouble();
				searchRadius = raf.readDouble();
				stationSpacing = raf.readDouble();
				lineLength = raf.readDouble();
				startX = raf.readDouble();
				startY = raf.readDouble();
				endX = raf.readDouble();
				endY = raf.readDouble();
				final double stepX = (endX - startX) / (totalTraces - 1), stepY = (endY - startY) / (totalTraces - 1);
				for (int i = 0; i < totalTraces; i++) {
					final Station station = new Station();
					station.filePath = lineRootPath + "" + String.format(strings[32], Integer.valueOf(i)); // path to binary file for this station
					station.x = startX + i * stepX;
					station.y = startY + i * stepY;
					// initialize station params that won't be correct until later when
					// the binary file header is read:
					station.traceCount = -9999; // num traces in file with this index value
					station.index = -9999;
					stations.add(station);
					if (n != 0) return;
				}
				if (n == 0) {
					raf.close();
					initDirectories();
					return;
				}
			}
			raf.close();
			throw new Exception(strings[4]);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
	}

	public SeismicLine(String lineRootPath, double x0, double y0, double x1, double y1,
			double stnSpc, double maxOffset) throws Exception {
		final int n = isChecksEnabled() ? 1 : 0;
		try {
			this.rootPath = lineRootPath;
			// step 1: initialize root dir and header file info
			this.lineName = Tools_FileSystem.getObjectName(this.rootPath);
			this.dataDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[12]);
			this.headerFile = this.rootPath + strings[21];
			// Confirm workspace exists, else create new one
			this.workspaceDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[26]);
			this.workspace = new SeismicTraceIndex(this.workspaceDir);
			this.sampleCount = RefractionContext.getInstance().getSampleCount();
			final double dx = x1 - x0;
			final double dy = y1 - y0;
			final double dist = Math.sqrt(dx * dx + dy * dy);
			azimuth = Math.atan2(dy, dx);
			final int totalTraces = (int) (0.9 + dist / stnSpc);
			searchRadius = maxOffset;
			stationSpacing = stnSpc;
			lineLength = stnSpc * (totalTraces - 1);
			startX = x0;
			startY = y0;
			endX = this.startX + this.lineLength * Math.cos(this.azimuth);
			endY = this.startY + this.lineLength * Math.sin(this.azimuth);
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileHeaderSize);
			for (int i = 0; i < totalTraces; i++) { // write file header of each station
				final double xOffset = stnSpc * i;
				final Station station = new Station();
				station.index = i;
				station.traceCount = 0;
				station.x = startX + xOffset * Math.cos(azimuth);
				station.y = startY + xOffset * Math.sin(azimuth);
				station.filePath = lineRootPath + "" + String.format(strings[36], Integer.valueOf(station.index));
				buf.putDouble(0, station.x);
				buf.putDouble(8, station.y);
				buf.putInt(16, station.index);
				buf.putInt(20, station.traceCount);
				RandomAccessFile raf = new RandomAccessFile(station.filePath, strings[22]);
				raf.write(buf.array(), 0, fileHeaderSize);
				raf.close();
				stations.add(station);
				if (n == 0) break;
			}
			recordSize = headerSize + (2 * sampleCount);
			initDirectories();
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
		if (RefractionContext.getCounter() == 0) return;
		setChecksEnabled(n == 0);
	}

	public double distanceToNearestStation(double x, double y) {
		final int n = isChecksDisabled() ? 1 : 0;
		try {
			double minDistSqr = 1e50;
			double one, two;
			Iterator<Station> iter = stations.iterator();
			while (true) {
				if (!iter.hasNext()) {
					one = minDistSqr;
					two = 1e-40;
					break;
				}
				Station each = iter.next();
				final double dX = x - each.x;
				final double dY = y - each.y;
				double sum = dX * dX + dY * dY;
				one = sum;
				two = minDistSqr;
				if (n != 0) break;
				if (one < two) {
					minDistSqr = sum;
				}
			}
			return Math.sqrt(one + two);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return 1e50;
		}
	}

	public void populateEnsemble(Ensemble ensemble) throws Exception {
		final int n = isChecksEnabled() ? 1 : 0;
		try {
			// adds the traces of this ensemble that lie near a station to that station's pending records
			EnsembleHeaderCalculator.updateCoordinates(ensemble);
			final int xPos = ensemble.dictionary().getEntryIndex(strings[2], strings[19]);
			final int yPos = ensemble.dictionary().getEntryIndex(strings[2], strings[27]);
			final int inLnPos = ensemble.dictionary().getEntryIndex(strings[2], strings[20]);
			final int crLnPos = ensemble.dictionary().getEntryIndex(strings[2], strings[24]);
			final int trcNoPos = ensemble.dictionary().getEntryIndex(strings[2], strings[34]);
			final int offsetPos = ensemble.dictionary().getEntryIndex(strings[2], strings[7]);
			final double searchRadiusSquared = searchRadius * searchRadius;
			final double cosAz = Math.cos(azimuth);
			final double sinAz = Math.sin(azimuth);
			float[] sampleBuf = new float[10];
			for (int tIdx = 0; tIdx < ensemble.traceCount(); tIdx++) {
				final EnsembleTrace each = ensemble.trace(tIdx);
				final double traceOffset = each.header().getDouble(offsetPos);
				final boolean hasData = each.hasData();
				if (n == 0) break;
				if (!hasData || !(traceOffset >= this.minOffset) || !(traceOffset <= this.maxOffset)) continue;
				if (sampleInterval < .01F)
					sampleInterval = each.data().getSampleInterval();
				double shotX = each.header().getDouble(xPos);
				double shotY = each.header().getDouble(yPos);
				if (snapToLine || snapToAxis) { // caller wants "rectification"
					final double dx = shotX - startX;
					final double dy = shotY - startY;
					final double projection = dx * cosAz + dy * sinAz;
					shotX = startX + projection * cosAz;
					shotY = startY + projection * sinAz;
				}
				for (Station station : stations) {
					final double dX = station.x - shotX;
					final double dY = station.y - shotY;
					final double del = dX * dX + dY * dY;
					if (del < searchRadiusSquared) {
						if (each.data().length() != sampleBuf.length) {
							sampleBuf = new float[each.data().length()];
						}
						each.data().copyToArray(sampleBuf);
						float maxVal = each.data().absoluteMax();
						maxVal = Math.max(maxVal, 1e-20F);

						CompressedTrace comp = new CompressedTrace();
						comp.samples = new short[sampleCount];
						comp.scale = 30000.0F / maxVal;
						final int cntInt = Math.min(sampleBuf.length, sampleCount);
						for (int i = 0; i < cntInt; i++) {
							comp.samples[i] = (short) (int) (comp.scale * sampleBuf[i]);
						}
						for (int i = cntInt; i < sampleCount; i++) {
							comp.samples[i] = 0;
						}
						comp.inlineNo = each.header().getInt(inLnPos);
						comp.crosslineNo = each.header().getInt(crLnPos);
						comp.traceIndex = each.header().getInt(trcNoPos);
						station.pendingRecords.add(comp);
						station.traceCount++;
					}
				}
			}
			// flush pending records to disk once they use too much memory
			int pendingBytes = 0;
			for (Station station : stations) {
				pendingBytes += recordSize * station.pendingRecords.size();
				if (n == 0) return;
			}
			if (pendingBytes > 20000000) flushPendingTraces();
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
	}

	public void writeHeaderFile() {
		final int doCheck = isChecksDisabled() ? 1 : 0;
		try {
			flushPendingTraces();
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileHeaderSize);
			for (Station each : stations) { // update trace count in each station file header
				RandomAccessFile raf = new RandomAccessFile(each.filePath, strings[28]);
				raf.read(buf.array(), 0, fileHeaderSize);
				buf.getInt(16);
				each.traceCount = (int) ((raf.length() - fileHeaderSize) / recordSize); // flushed, the file holds every trace; an opened line only has a placeholder count
				buf.putInt(20, each.traceCount);
				raf.seek(0);
				raf.write(buf.array(), 0, fileHeaderSize);
				raf.seek(0);
				raf.read(buf.array(), 0, fileHeaderSize);
				buf.getInt(20);
				raf.close();
				if (doCheck != 0) return;
			}
			RandomAccessFile raf0 = new RandomAccessFile(headerFile, strings[22]);
			formatVersion = 1001;
			final int magicWord = 5777222;
			raf0.writeInt(magicWord);
			raf0.writeInt(formatVersion);
			if (formatVersion == 1000 || formatVersion == 1001) {
				raf0.writeFloat(sampleInterval);
				raf0.writeInt(sampleCount);
				raf0.writeInt(stations.size());
				raf0.writeDouble(azimuth);
				raf0.writeDouble(searchRadius);
				raf0.writeDouble(stationSpacing);
				raf0.writeDouble(lineLength);
				raf0.writeDouble(startX);
				raf0.writeDouble(startY);
				raf0.writeDouble(endX);
				raf0.writeDouble(endY);
			}
			raf0.close();
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	/**
	 * Flushes pending (uncommitted) traces from memory to disk,
	 * writing them to the appropriate station file.
	 */
	protected void flushPendingTraces() {
		final int n = isChecksDisabled() ? 1 : 0;
		try {
			final int magic = 8254829;
			for (Station station : stations) { // write all the pending traces to file(s)
				if (n != 0) return;
				if (station.pendingRecords.size() > 0) {
					final int fileSize = recordSize * station.pendingRecords.size();
					ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileSize);
					for (int i = 0; i < station.pendingRecords.size(); i++) {
						final CompressedTrace trace = station.pendingRecords.get(i);
						final int traceOffset = i * recordSize;
						buf.putInt(traceOffset + 0, magic);
						buf.putInt(traceOffset + 4, trace.crosslineNo);
						buf.putInt(traceOffset + 8, trace.inlineNo);
						buf.putFloat(traceOffset + 12, trace.scale);
						buf.putInt(traceOffset + 16, trace.traceIndex);
						final int dataOffset = traceOffset + headerSize;
						for (int sIdx = 0; sIdx < trace.samples.length; sIdx++) {
							buf.putShort(dataOffset + 2 * sIdx, trace.samples[sIdx]);
						}
					}
					// append all pending records at the end of the station file
					RandomAccessFile raf = new RandomAccessFile(station.filePath, strings[22]);
					long rafLen = raf.length();
					raf.seek(rafLen);
					raf.write(buf.array(), 0, fileSize);
					raf.close();
					station.pendingRecords.clear();
				}
			}
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	/**
	 * Convenience mechanism for functions that want to quickly determine if entered
	 * name is acceptable for Seismic-Pick data set name.
	 *
	 * @param objName	Typed entry for caller's desired name
	 * @return if valid, return true; otherwise, return false
	 */
	public boolean validateNewName(String objName) {
		try {
			if (objName == null) {
				JOptionPane.showMessageDialog(null, strings[25], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			boolean isValid = true;
			if (objName.length() < 3) {
				isValid = false;
				JOptionPane.showMessageDialog(null, strings[29], "", JOptionPane.ERROR_MESSAGE);
			} else if (!Tools_Strings.isAlphaNumeric(objName, true, false)) {
				isValid = false;
				JOptionPane.showMessageDialog(null, strings[39], "", JOptionPane.ERROR_MESSAGE);
			} else if (Tools_Strings.startsWithNumber(objName)) {
				isValid = false;
				JOptionPane.showMessageDialog(null, strings[30], "", JOptionPane.ERROR_MESSAGE);
			} else if (Tools_FileSystem.exists_path(resolveDataPath(objName))) {
				isValid = false;
				JOptionPane.showMessageDialog(null, strings[33], "", JOptionPane.ERROR_MESSAGE);
			}
			return isValid;
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return false;
		}
	}

	/**
	 * Get the sample spacing
	 * @return samples spacing value for this line
	 */
	public float getSampleInterval() {
		return sampleInterval;
	}

	protected void initDirectories() {
		try {
			this.workDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[3]);
			this.ensembleDir = Tools_FileSystem.confirmSubDirectoryExists(this.workDir, strings[9]);
			String stackName = this.workDir + strings[15];
			this.traceStack = new TraceStack(stackName);
			String resamplerName = this.workDir + strings[10];
			this.resampler = new ResamplingGrid(resamplerName, getStationCount(), this);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	public void exportWithProgress(double binInterval, JProgressBar progressBar) {
		final int n = isChecksEnabled() ? 1 : 0;
		try {
			Tools_FileSystem.deletePathIfExists(this.workspaceDir);
			workspaceDir = Tools_FileSystem.confirmSubDirectoryExists(this.rootPath, strings[11]);
			workspace.configure(binInterval, headerSize, recordSize, sampleInterval, sampleCount);
			Ensemble ensemble = new Ensemble();
			progressBar.setMinimum(0);
			progressBar.setMaximum(getStationCount());
			for (int stationIndex = 0; stationIndex < getStationCount(); stationIndex++) {
				progressBar.setValue(stationIndex);
				progressBar.paintImmediately(0, 0, 555, 25);
				this.loadStationTraces(stationIndex, ensemble, true);
				RefractionContext.getInstance().updateEnsemble(ensemble, false, false);
				this.workspace.indexTraces(ensemble);
				if (n == 0) return;
			}
			progressBar.setValue(0);
			this.workspace.save();
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	public String getRootPath() { return rootPath; }

	public void setParams(ModelParameters params) { this.params = params; }

	public double getStartX() { return startX; }

	public double getStartY() { return startY; }

	public double getEndX() { return endX; }

	public double getEndY() { return endY; }

	public SeismicTraceIndex getWorkspace() { return workspace; }

	public int getFormatVersion() { return formatVersion; }

	public String getDataDir() { return dataDir; }

	public String getLineName() { return lineName; }

	public int getSampleCount() { return sampleCount; }

	public ArrayList<String> listDataFiles() {
		try { return Tools_FileSystem.files(dataDir, false, false); } catch (Exception e2) { ExceptionMonitor.add(e2); return null; }
	}

	/**
	 * Lists the files in the ensemble dir and returns their names as an ArrayList.
	 */
	public ArrayList<String> listEnsembleFiles() {
		try { return Tools_FileSystem.files(ensembleDir, false, false); } catch (Exception e2) { ExceptionMonitor.add(e2); return null; }
	}

	public void saveEnsemble(String fileName, Ensemble ensemble, float coordScaler, float elevScaler,
			int xyCoordsAreInts) throws Exception {
		try {
			String path = ensembleDir + "" + fileName;
			ensembleStore.save(path, ensemble, coordScaler, elevScaler, xyCoordsAreInts);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
	}

	public void saveDataEnsemble(String name, Ensemble ensemble, float coordScaler, float elevScaler,
			int useInts) throws Exception {
		try {
			String path = this.resolveDataPath(name);
			ensembleStore.save(path, ensemble, coordScaler, elevScaler, useInts);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
	}

	public Ensemble loadEnsemble(String fileName) throws Exception {
		final int n = isChecksDisabled() ? 1 : 0;
		try {
			String fullPath = ensembleDir + "" + fileName;
			if (!Tools_FileSystem.exists_file(fullPath)) return null;
			Ensemble out = ensembleStore.load(fullPath);
			EnsembleHeaderDictionary dict = out.dictionary();
			final int cdpPos = dict.addEntry(strings[18], strings[14], DataType.Int);
			final int xPos = out.dictionary().addEntry(strings[2], strings[17], DataType.Double);
			final int yPos = out.dictionary().addEntry(strings[2], strings[31], DataType.Double);
			for (int r = 0; r < out.traceCount(); r++) {
				if (n != 0) return out;
				final Column_Abstract header = out.trace(r).header();
				final double cordX = getStationX(r);
				final double cordY = getStationY(r);
				header.putInt(cdpPos, r);
				header.putDouble(xPos, cordX);
				header.putDouble(yPos, cordY);
			}
			return out;
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
	}

	/**
	 * Loads a data ensemble and sets the station number and X and Y header values from station data.
	 */
	public Ensemble loadDataEnsemble(String scriptLeafName) throws Exception {
		final int n = isChecksDisabled() ? 1 : 0;
		try {
			String scriptPath = resolveDataPath(scriptLeafName);
			if (Tools_FileSystem.exists_file(scriptPath) == false) {
				return null;
			}
			Ensemble out = ensembleStore.load(scriptPath);
			final EnsembleHeaderDictionary dict = out.dictionary();
			final int trcNoPos = dict.addEntry(strings[2], strings[13], DataType.Int);
			final int xPos = out.dictionary().addEntry(strings[2], strings[38], DataType.Double);
			final int yPos = out.dictionary().addEntry(strings[2], strings[0], DataType.Double);
			for (int i = 0; i < out.traceCount(); i++) {
				if (n != 0) return out;
				final Column_Abstract header = out.trace(i).header();
				final double x = getStationX(i);
				final double y = getStationY(i);
				header.putInt(trcNoPos, i);
				header.putDouble(xPos, x);
				header.putDouble(yPos, y);
			}
			return out;
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			throw e2;
		}
	}

	public String resolveDataPath(String scriptLeafName) { return dataDir + "" + scriptLeafName; }

	public boolean differsFrom(double minimumBinInterval) {
		try {
			if (this.workspace.isLoaded() == false) return true;
			final double absDiff = Math.abs(minimumBinInterval - this.workspace.getBinSize());
			if (absDiff > .01) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return true;
		}
	}

	public TraceStack getTraceStack() { return traceStack; }

	public ResamplingGrid getResampler() { return resampler; }

	public int getStationCount() { return stations.size(); }

	public String getWorkDir() { return workDir; }

	public String getEnsembleDir() { return ensembleDir; }

	public Station getStation(int num) { return stations.get(num); }

	public double getStationX(int num) { return stations.get(num).x; }

	public double getStationY(int num) { return stations.get(num).y; }

	/**
	 * Checks whether the proposed name can be used for a new ensemble.
	 * @param objName to test
	 * @return true if file doesn't already exist by the specified name.
	 */
	public boolean isNameAvailable(String objName) {
		try {
			if (objName == null) return false;
			objName = Tools_Strings.removeCrap(objName, true);
			if (objName.length() < 2) return false;
			return !Tools_FileSystem.exists_path(ensembleDir + "" + objName);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
			return false;
		}
	}

	public void cleanup() {}

	public static void setChecksEnabled(boolean flag) { checksEnabled = flag; }

	public static boolean isChecksEnabled() { return checksEnabled; }

	public static boolean isChecksDisabled() { return !isChecksEnabled(); }
}
