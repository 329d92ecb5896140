package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class HorizonReader {
	protected boolean loaded = false;
	protected String name;
	protected BinGeometry gridIndex, grid;
	protected String directory;
	protected ParameterTree parameters = new ParameterTree();
	protected int traceCount;
	protected int sampleCount;
	protected int attributeCount;
	protected float sampleInterval;
	protected float firstSampleCoord;
	private static final String[] STRINGS;
	
	// Decodes the packed string table: two parts, each a run of length-prefixed chunks
	static {
		String[] strings = new String[24];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 102;
		boolean lastPart = false;
		while (true) {
			if (packedLength == 0) break;
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int i=0; i<chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 117;
						break;
					case 1:
						mask = 83;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 53;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 55;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 5;
			lastPart = true;
		}
		STRINGS = strings;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public void open(String name) {
		try {
			loaded = false;
			this.name = name;
			directory = this.name + STRINGS[23];
			
			String fileNameIndex = name + STRINGS[20];
			gridIndex = new BinGeometry(fileNameIndex);
			
			String fileName = name + STRINGS[15];
			grid = new BinGeometry(fileName);
			
			String paramFileName = name + STRINGS[17];
			parameters.read(paramFileName);
			firstSampleCoord = (float)parameters.double_get(STRINGS[2]);
			sampleInterval = (float)parameters.double_get(STRINGS[3]);
			traceCount = parameters.int_get(STRINGS[21]);
			sampleCount = parameters.int_get(STRINGS[0]);
			attributeCount = parameters.int_get(STRINGS[5]);
			loaded = true;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public int collectValues(int column, BinGeometry grid, int inline) {
		try {
			if (loaded == false) return 0;
			String fileName = directory + "" + Integer.toString(inline) + STRINGS[8];
			if (Tools_FileSystem.exists_file(fileName) == false) return 0;
			
			int bytesTotal = traceCount * 4 * attributeCount;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bytesTotal);
			RandomAccessFile file = new RandomAccessFile(fileName, STRINGS[19]);
			file.read(buffer.array(), 0, bytesTotal);
			file.close();
			
			int found = 0;
			for (int t=0; t<traceCount; t++) {
				int position = t * 4 * attributeCount;
				// skip the two leading values of the trace record
				position += (4 * (column + 2));
				
				double x = this.grid.getWorldX(inline, t + this.firstCrossline());
				double y = this.grid.getWorldY(inline, t + this.firstCrossline());
				float value = buffer.getFloat(position);
				if (value > 1) {
					grid.addSample(x, y, value, 1.0f);
					found += 1;
				}
			}
			return found;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return 0;
	}

	public BinGeometry extractSlice(int column) {
		try {
			RefractionContext context = RefractionContext.getInstance();
			BinGeometry grid = context.createGrid();
			grid.reset();
			int found = 0;
			for (int i=firstInline(); i<=lastInline(); i++) {
				found += collectValues(column, grid, i);
			}
			if (found < 1) return null;
			grid.smooth(4);
			grid.normalize();
			return grid;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public void writeToEnsemble(Ensemble ensemble, int inline) {
		try {
			if (loaded == false) return;
			String fileName = directory + "" + Integer.toString(inline) + STRINGS[22];
			if (Tools_FileSystem.exists_file(fileName) == false) return;
			
			int bytesTotal = traceCount * 4 * attributeCount;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytesTotal);
			RandomAccessFile file = new RandomAccessFile(fileName, STRINGS[6]);
			file.read(buffer.array(), 0, bytesTotal);
			file.close();
			
			int[] columns = new int[2+4];
			columns[0] = ensemble.dictionary().addEntry(STRINGS[13], STRINGS[4], DataType.Double);
			columns[1] = ensemble.dictionary().addEntry(STRINGS[9], STRINGS[7], DataType.Double);
			for (int c=0; c<4; c++) {
				String colName = Pecos.getColNameHorizon(c + 1);
				columns[c+2] = ensemble.dictionary().addEntry(STRINGS[9], colName, DataType.Double);
			}
			for (int t=0; t<traceCount; t++) {
				EnsembleTrace trace = ensemble.trace(t);
				Column_Abstract header = trace.header();
				int start = t * 4 * attributeCount;
				for (int c=2; c<2+4; c++) {
					float value = header.getFloat(columns[c]);
					buffer.putFloat(4*c + start, value);
				}
			}
			
			file = new RandomAccessFile(fileName, STRINGS[19]);
			file.write(buffer.array(), 0, bytesTotal);
			file.close();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public float meanAbs(float[] data) {
		try {
			float sum = 0.0f;
			for (int i=0; i<data.length; i++) {
				sum = sum + Math.abs(data[i]);
			}
			float avg = sum / data.length;
			return avg;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0.0f;
		}
	}
	
	public void setNoDataRange(int noDataAttribute) {
		try {
			for (int inline=firstInline(); inline<=lastInline(); inline++) {
				setNoDataTrace(noDataAttribute, inline);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setNoDataTrace(int noDataAttribute, int inline) {
		try {
			if (loaded == false) return;
	
			String fileName = directory + "" + Integer.toString(inline) + STRINGS[8];
			if (Tools_FileSystem.exists_file(fileName) == false) return;
			
			int bytesTotal = traceCount * 4 * attributeCount;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bytesTotal);
			RandomAccessFile file = new RandomAccessFile(fileName, STRINGS[19]);
			file.read(buffer.array(), 0, bytesTotal);
			file.close();
			
			for (int t=0; t<traceCount; t++) {
				int position = t * 4 * attributeCount;
				// skip the two leading values of the trace record
				position += (4 * (noDataAttribute + 2));
				buffer.putFloat(position, (float)-9999.0);
			}
			
			file = new RandomAccessFile(fileName, STRINGS[19]);
			file.write(buffer.array(), 0, bytesTotal);
			file.close();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public Ensemble buildEnsemble(int inline) {
		try {
			Ensemble ensemble = new Ensemble();
			if (loaded == false) return ensemble;
			
			String fileResampled = directory + "" + Integer.toString(inline) + STRINGS[18];
			String fileResampledPicked = directory + "" + Integer.toString(inline) + STRINGS[8];
			if (Tools_FileSystem.exists_file(fileResampled) == false) return ensemble;
			if (Tools_FileSystem.exists_file(fileResampledPicked) == false) return ensemble;
			
			int bytesResampled = traceCount * 4 * sampleCount;
			int bytesResampledPicked = traceCount * 4 * attributeCount;
			ByteBuffer buffer1 = ByteBuffer_Shared.buffer(0, bytesResampled);
			ByteBuffer buffer2 = ByteBuffer_Shared.buffer(1, bytesResampledPicked);
			RandomAccessFile file = new RandomAccessFile(fileResampled, STRINGS[19]);
			file.read(buffer1.array(), 0, bytesResampled);
			file.close();
			file = new RandomAccessFile(fileResampledPicked, STRINGS[19]);
			file.read(buffer2.array(), 0, bytesResampledPicked);
			file.close();
			
			float data[] = new float[sampleCount];
			int colIL = ensemble.dictionary().addEntry(STRINGS[9], STRINGS[12], DataType.Int);
			int colXL = ensemble.dictionary().addEntry(STRINGS[9], STRINGS[11], DataType.Int);
			int colX = ensemble.dictionary().addEntry(STRINGS[9], STRINGS[10], DataType.Double);
			int colY = ensemble.dictionary().addEntry(STRINGS[9], STRINGS[16], DataType.Double);
			int[] columns = new int[2+4];
			columns[0] = ensemble.dictionary().addEntry(STRINGS[9], STRINGS[1], DataType.Double);
			columns[1] = ensemble.dictionary().addEntry(STRINGS[9], STRINGS[14], DataType.Double);
			for (int c=0; c<4; c++) {
				String colName = Pecos.getColNameHorizon(c + 1);
				columns[c+2] = ensemble.dictionary().addEntry(STRINGS[9], colName, DataType.Double);
			}
			
			float minTrcValue = Float.MAX_VALUE;
			float maxTrcValue = Float.MIN_VALUE;
			for (int t=0; t<traceCount; t++) {
				EnsembleTrace trace = ensemble.addTrace();
				Column_Abstract header = trace.header();
				
				header.putInt(colIL, inline);
				header.putInt(colXL, t + this.firstCrossline());
				double x = grid.getWorldX(inline, t + this.firstCrossline());
				double y = grid.getWorldY(inline, t + this.firstCrossline());
				header.putDouble(colX, x);
				header.putDouble(colY, y);
				
				int start1 = t * 4 * sampleCount;
				for (int s=0; s<sampleCount; s++) {
					data[s] = buffer1.getFloat(start1 + s*4);
				}
				
				int start2 = t * 4 * attributeCount;
				for (int c=0; c<2+4; c++) {
					float value = buffer2.getFloat(start2 + c*4);
					header.putDouble(columns[c], value);
				}
				
				float trcValue = meanAbs(data);
				minTrcValue = Math.min(minTrcValue, trcValue);
				maxTrcValue = Math.max(maxTrcValue, trcValue);
				trace.data().insertArray(data, data.length);
				trace.data().setFirstSampleCoord(firstSampleCoord);
				trace.data().setSampleInterval(sampleInterval);
			}
			
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
			ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
			
			return ensemble;
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	public int firstCrossline() {
		return grid.crosslineMin();
	}
	
	public int firstInline() {
		return grid.inlineMin();
	}
	
	public int lastInline() {
		return grid.inlineMax();
	}
	
	public BinGeometry getGrid() {
		return grid;
	}
	
}
