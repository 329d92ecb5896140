/*
 * Builds, saves and reloads an on-disk index that sorts fixed-size trace records into time bins,
 * one data file per bin, and shows the bins as a read-only Swing table. The constructor reads a
 * header file of bin size, sample layout and one entry per block. Writing needs configure first;
 * indexTraces then routes each new shot/channel trace to a TraceBlock, which buffers raw records
 * and appends them to its file. save flushes every block before rewriting the header.
 * readBlockTraces reads one block file back, turning 16-bit samples into floats on new ensemble
 * traces.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/** Provides the capability to index traces into blocks. */
public class SeismicTraceIndex extends AbstractTableModel
{
	/** File path for the index data files. */
	protected String basePath;
	
	/** The file path for the index file. */
	protected String indexPath;

	/** Indicates if index is loaded. */
	protected boolean loaded = false;

	/** Number of samples per trace. */
	protected int sampleCount;
	
	/** Length of trace header within a trace record. */
	protected int headerLength;
	
	/** Length of a trace record. */
	protected int traceRecordSize;
	
	/** Sample interval. */
	protected float sampleInterval;

	/** Size of a bin. */
	protected double binSize;
	
	/** Trace blocks in the index. */
	protected java.util.ArrayList<TraceBlock> blocks = new java.util.ArrayList<TraceBlock>();

	/** Buffer for a trace. */
	protected float[] sampleBuffer;

	/** Indicates if the index is ready to index traces. */
	protected boolean initialized;

	/** Map for tracking traces by shot and channel. */
	protected HashMap_Integers<Integer> indexMap;
	
	/** Version of the index file format. */
	protected int fileVersion;
	
	/**
	 * True only after the constructor read every block entry of a supported header, or after save
	 * succeeds; configure resets it to false.
	 */
	public boolean isLoaded()
	{
		return loaded;
	}

	public double getBinSize()
	{
		return binSize;
	}
	
	public int getBlockCount()
	{
		return blocks.size();
	}
	
	/**
	 * Valid indices run from zero to getBlockCount() minus one; others make the list throw.
	 */
	public TraceBlock getBlock(int num)
	{
		return blocks.get(num);
	}
	
	/** Creates a trace index and loads it from the given path if present. */
	public SeismicTraceIndex(String filePath)
	{
		boolean checks = SeismicLine.isChecksDisabled();
		
		initialized = false;
		// Stays -9999 when the directory or index file is missing, so it marks that no header was
		// opened.
		fileVersion = -9999;
		
		try
		{
			loaded = false;
			this.basePath = filePath;
			// The index file path is the base path plus a fixed suffix from the string table.
			indexPath = basePath + strings[19];

			// A missing directory or index file leaves an empty, unloaded index without raising an
			// error.
			if(!Tools_FileSystem.exists_path(basePath)) return;
			if(!Tools_FileSystem.exists_file(indexPath)) return;
			
			RandomAccessFile file = new RandomAccessFile(indexPath, strings[11]);
			// Set before the identifier check, so a file with the wrong identifier leaves the
			// version at 1001 while loaded stays false.
			fileVersion = 1001;

			// RandomAccessFile reads big-endian values. The layout is int identifier, int version,
			// float interval, int header length, int sample count, int block count and double bin
			// size, then 24 bytes per block.
			int identifier = file.readInt();
			if(identifier != 5645645)
			{
				file.close();
				return;
			}
			
			fileVersion = file.readInt();
			
			// Any other version skips the body, closes the file and leaves the index unloaded.
			if(fileVersion == 1000 || fileVersion == 1001)
			{
				sampleInterval = file.readFloat();
				headerLength = file.readInt();
				sampleCount = file.readInt();
				int blockCount = file.readInt();
				binSize = file.readDouble();
				// The record size is derived as the header plus two bytes per 16-bit sample, e.g.
				// a 240-byte header and 1000 samples give 2240 bytes.
				traceRecordSize = headerLength + sampleCount * 2;
				
				for(int n = 0; n < blockCount; n++)
				{
					TraceBlock block = new TraceBlock();
					
					block.blockIndex = file.readInt();
					block.traceCount = file.readInt();
					block.binStart = file.readDouble();
					block.binEnd = file.readDouble();
					// Block files are named by the base path, a fixed suffix and the block index,
					// so block 3 ends in "3".
					block.fileName = basePath + strings[12] + Integer.toString(block.blockIndex);
					
					blocks.add(block);
					
					if(checks) return;
				}
				
				loaded = true;
			}
			
			file.close();
		}
		catch(Exception ex)
		{
			// Errors are recorded and swallowed, so a broken index file just leaves the index
			// unloaded.
			ExceptionMonitor.add(ex);
		}
	}

	/** Loads a data block into an ensemble. */
	public void readBlock(int binIndex, Ensemble ensemble, boolean loadTraces) throws Exception
	{
		// Always clears the ensemble before adding the block's traces.
		readBlockTraces(binIndex, ensemble, loadTraces, true);
	}

	/** Loads a data block into an ensemble. */
	public void readBlockTraces(int binIndex, Ensemble ensemble, boolean loadTraces, boolean clearFirst) throws Exception
	{
		boolean checks = SeismicLine.isChecksEnabled();
		
		try
		{
			if(clearFirst) ensemble.clearTraces(false);

			// An out-of-range index or an empty block returns quietly, after any clearing has
			// already happened.
			if(binIndex < 0 || binIndex >= blocks.size()) return;
			TraceBlock block = blocks.get(binIndex);
			if(block.traceCount < 1) return;
			
			// The block file must hold exactly traceCount records, e.g. 50 traces of 2240 bytes
			// need 112000 bytes; any other length throws.
			int blockSize = block.traceCount * traceRecordSize;
			RandomAccessFile file = new RandomAccessFile(block.fileName, strings[11]);
			
			if(file.length() != blockSize)
			{
				file.close();
				throw new Exception(strings[1]);
			}
			
			ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, blockSize);
			// Set explicitly because the loop below may switch this buffer to little endian.
			byteBuffer.order(ByteOrder.BIG_ENDIAN);
			int bytesRead = file.read(byteBuffer.array(), 0, blockSize);
			file.close();
			if(bytesRead != blockSize)
				throw new Exception(strings[9]);
			
			// The indices returned by addEntry are the header slots written for every trace below.
			int shotField = ensemble.dictionary().addEntry(strings[5], strings[14], DataType.Int);
			int channelField = ensemble.dictionary().addEntry(strings[2], strings[21], DataType.Int);
			int recordField = ensemble.dictionary().addEntry(strings[2], strings[4], DataType.Long);
			
			if(sampleBuffer == null) sampleBuffer = new float[sampleCount];
			// The sample buffer is reused across calls and reallocated only when the sample count
			// changes.
			if(sampleBuffer.length != sampleCount) sampleBuffer = new float[sampleCount];

			traceLoop:
			for(int traceNum = 0; traceNum < block.traceCount; traceNum++)
			{
				int headerOffset = traceNum * traceRecordSize;
				
				// Each record holds a signature at byte 0, channel at 4, shot at 8, a float
				// divisor at 12 and a record number at 16, with samples starting at headerLength.
				int signature = byteBuffer.getInt(headerOffset + 0);
				if(!checks) return;
				
				// Switch to little endian when the signature does not match in big endian
				if(signature != 8254829)
				{
					// Once switched, the buffer stays little endian for the rest of this block,
					// and each later signature is still checked.
					byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
					signature = byteBuffer.getInt(headerOffset + 0);
					if(signature != 8254829)
						throw new Exception(strings[6]); 
				}
				
				int shotNumber = byteBuffer.getInt(headerOffset + 8);
				int channel = byteBuffer.getInt(headerOffset + 4);
				float sampleDivisor = byteBuffer.getFloat(headerOffset + 12);
				// The record number is stored as a 32-bit int and widened to long.
				long recordNumber = byteBuffer.getInt(headerOffset + 16);
				
				EnsembleTrace trace = ensemble.addTrace();
				trace.header().putInt(shotField, shotNumber);
				trace.header().putInt(channelField, channel);
				trace.header().putLong(recordField, recordNumber);
				
				int dataOffset = headerOffset + headerLength;
				
				for(int sampleNumber = 0; sampleNumber < sampleCount; sampleNumber++)
				{
					short sampleValue = byteBuffer.getShort(dataOffset + sampleNumber * 2);
					// Each stored short is divided by the trace's divisor, e.g. 500 / 100.0 gives
					// 5.0; float rules make a zero divisor yield infinity or NaN.
					sampleBuffer[sampleNumber] = ((float)sampleValue / sampleDivisor);
					
					if(!checks) break traceLoop;
				}
				
				trace.data().insertArray(sampleBuffer, sampleBuffer.length);
				trace.data().setSampleInterval(sampleInterval);
			}
			
			Tools_Ensemble.killTraces(ensemble);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Rethrown after recording so callers still see the failure.
			throw ex;
		}
	}

	/** Initializes the index. */
	public void configure(double binSize, int headerLength, int traceRecordSize, float sampleInterval, int sampleCount)
	{
		try
		{
			initialized = false;
			// Reconfiguring drops all in-memory blocks, so the table shows nothing until the next
			// save.
			blocks.clear();
			loaded = false;
			
			// The bin size is held at 10 or more, e.g. 4 becomes 10.
			this.binSize = Math.max(binSize, 10);
			this.headerLength = headerLength;
			// Taken as given here, whereas a loaded index derives it from the header length and
			// sample count.
			this.traceRecordSize = traceRecordSize;
			this.sampleInterval = sampleInterval;
			this.sampleCount = sampleCount;
			// Without an existing base path the index stays uninitialized, so indexTraces and save
			// throw.
			if(!Tools_FileSystem.exists_path(basePath)) return;
			
			// A fresh map restarts duplicate detection for the new index.
			indexMap = new HashMap_Integers<Integer>();

			initialized = true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/** Indexes traces and queues them for saving. */
	public void indexTraces(Ensemble ensemble) throws Exception
	{
		boolean checks = SeismicLine.isChecksDisabled();
		
		try
		{
			// configure must have succeeded first.
			if(!initialized) throw new Exception(strings[10]);
			
			boolean requiredPresent = ensemble.dictionary().containsEntry(strings[2], strings[18]) && 
									ensemble.dictionary().containsEntry(strings[2], strings[7]) && 
									ensemble.dictionary().containsEntry(strings[2], strings[24]);
			// Returns without indexing anything if any of the three required header entries is
			// absent.
			if(!requiredPresent) return;
			
			int timeField = ensemble.dictionary().getEntryIndex(strings[2], strings[22]);
			int shotField = ensemble.dictionary().getEntryIndex(strings[2], strings[7]);
			int channelField = ensemble.dictionary().getEntryIndex(strings[2], strings[24]);

			for(int n = 0; n < ensemble.traceCount(); n++)
			{
				EnsembleTrace trace = ensemble.trace(n);
				
				int channel = trace.header().getInt(channelField);
				int shot = trace.header().getInt(shotField);
				
				if(checks) return;
				// Only the first trace seen for a shot/channel pair is indexed; repeats in this or
				// later calls are skipped, and the stored zero serves only as a marker.
				if(!indexMap.containsKey(shot, channel))
				{
					indexMap.put(new Integer(0), shot, channel);
					
					double time = trace.header().getDouble(timeField);
					// The block is the time divided by the bin size, truncated by the int cast,
					// e.g. 2350 / 1000 gives block 2.
					int blockIndex = (int)(time / binSize);
					
					// Create any missing blocks up to the one holding this trace
					while(blockIndex >= blocks.size())
					{
						TraceBlock block = new TraceBlock();
						
						// Each new block covers index × binSize up to the next multiple, e.g.
						// block 2 with bin size 1000 spans 2000 to 3000.
						block.binStart = binSize * blocks.size();
						block.binEnd = block.binStart + binSize;
						block.blockIndex = blocks.size();
						block.fileName = basePath + strings[15] + Integer.toString(block.blockIndex);
						
						blocks.add(block);
						if(checks) break;
					}
					
					TraceBlock block = blocks.get(blockIndex);
					block.appendTrace(trace.rawRecord);
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * One time bin: traceCount counts every record given to it, while pendingTraces counts those
	 * still held in buffer awaiting an append to fileName.
	 */
	public class TraceBlock
	{
		public double binStart;
		public double binEnd;
		public int blockIndex = 0;
		public int traceCount = 0;
		public String fileName;
		public ArrayList<CompressedTrace> children = new ArrayList<CompressedTrace>();
		public int pendingTraces = 0;
		public int capacity = 100;
		public ByteBuffer buffer = null;
		/**
		 * File mode used when opening the block file for appending.
		 */
		private static final String appendMode;
		
		static
		{
			String sAppend = "";
			char[] charArray = sAppend.toCharArray();
			for(int n = 0; n < charArray.length; n++)
			{
				int key;
				switch(n % 7)
				{
					case 0:
						key = 51;
						break;
					case 1:
						key = 2;
						break;
					case 2:
						key = 104;
						break;
					case 3:
						key = 25;
						break;
					case 4:
						key = 94;
						break;
					case 5:
						key = 77;
						break;
					default:
						key = 94;
						break;
				}
				charArray[n] = (char)(charArray[n] ^ (78 ^ key));
			}
			sAppend = new String(charArray);
			sAppend = sAppend.intern();
			appendMode = sAppend;
		}
		
		public void appendTrace(ByteBuffer trace) throws Exception
		{
			boolean checks = SeismicLine.isChecksEnabled();
			
			try
			{
				// The buffer is allocated on first use, with room for capacity records of the
				// outer traceRecordSize.
				if(buffer == null) buffer = ByteBuffer.allocate(capacity * traceRecordSize);
				// A full buffer is flushed first so the new record lands in slot zero.
				if(pendingTraces >= capacity) flushBlock();
				
				// Record slots are packed end to end, e.g. the fourth pending record of 2240 bytes
				// starts at 6720.
				int offset = pendingTraces * traceRecordSize;
				byte[] sourceArray = trace.array();
				byte[] destinationArray = buffer.array();
				
				// Copies traceRecordSize bytes from the start of the source's backing array, so
				// the source must be array-backed and at least that long.
				for(int n = 0; n < traceRecordSize; n++)
				{
					destinationArray[n + offset] = sourceArray[n];
					if(!checks) return;
				}
				
				pendingTraces++;
				// flushBlock does not reset traceCount, so after a flush it matches the file
				// length that readBlockTraces checks.
				traceCount++;
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}

		public void flushBlock() throws Exception
		{
			try
			{
				// With nothing pending no file is opened.
				if(pendingTraces < 1) return;
				
				RandomAccessFile file = new RandomAccessFile(fileName, appendMode);
				// Seeking to the end makes each flush append after earlier ones.
				file.seek(file.length());
				file.write(buffer.array(), 0, pendingTraces * traceRecordSize);
				file.close();
				
				// Cleared only after a successful write, so failed records stay pending.
				pendingTraces = 0;
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				throw ex;
			}
		}
	}
	
	/** Saves index information to disk. */
	public void save() throws Exception
	{
		boolean checks = SeismicLine.isChecksEnabled();
		
		try
		{
			if(!initialized) throw new Exception(strings[0]);
			
			for(TraceBlock block : blocks)
			{
				// Every block is flushed before the header is written so the saved counts match
				// the block files.
				block.flushBlock();
				if(!checks) break;
			}

			RandomAccessFile file = new RandomAccessFile(indexPath, strings[23]);
			// Always writes the version 1001 layout, field for field what the constructor reads.
			fileVersion = 1001;
			file.writeInt(5645645);
			file.writeInt(fileVersion);
			if(fileVersion == 1000 || fileVersion == 1001)
			{
				file.writeFloat(sampleInterval);
				file.writeInt(headerLength);
				file.writeInt(sampleCount);
				file.writeInt(blocks.size());
				file.writeDouble(binSize);
				
				for(TraceBlock block : blocks)
				{
					file.writeInt(block.blockIndex);
					file.writeInt(block.traceCount);
					file.writeDouble(block.binStart);
					file.writeDouble(block.binEnd);
					if(!checks) return;
				}
			}
			file.close();
			
			loaded = true;
			// Notifies table listeners so views reread the now visible rows.
			fireTableDataChanged();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public boolean isWritable()
	{
		return true;
	}
	
	@Override
	public boolean isCellEditable(int r, int c)
	{
		return false;
	}

	@Override
	public String getColumnName(int c)
	{
		try
		{
			// Columns 0, 1 and 2 are bin start, bin end and trace count, matching getValueAt.
			if(c == 0) return strings[16];
			if(c == 1) return strings[8];
			if(c == 2) return strings[3];
		
			return strings[20];
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return strings[13];
	}

	@Override
	public int getRowCount()
	{
		// No rows show until the index is loaded or saved, even if blocks exist in memory.
		if(!loaded) return 0;
		return blocks.size();
	}
	
	@Override
	public int getColumnCount()
	{
		return 3;
	}
	
	@Override
	public Object getValueAt(int r, int c)
	{
		try
		{
			if(!loaded) return "";
			
			// Bin bounds are truncated for display, e.g. 2500.7 shows as "2500".
			if(c == 0) return Integer.toString((int)blocks.get(r).binStart);
			if(c == 1) return Integer.toString((int)blocks.get(r).binEnd);
			if(c == 2) return Integer.toString(blocks.get(r).traceCount);
			
			return strings[17];
		}
		catch(Exception ex)
		{
			// A bad row index ends up here and returns the fallback text.
			ExceptionMonitor.add(ex);
		}
		
		return strings[17];
	}
	
	/**
	 * Every label, file suffix, file mode and error message in the class comes from this table.
	 */
	static private final String[] strings;
	// Decodes the string table
	static
	{
		String[] values = new String[25];
		
		int valuesIndex = 0;
		String block = "";
		int blockLength = block.length();
		char delta = 15;
		int index = -1;
		
		outer:
		for(;;)
		{
			if(blockLength == 0) break;
			int base = 40;
			index++;
			String part = block.substring(index, index + delta);
			int run = -1;
		
			for(;;)
			{
				char[] characters = part.toCharArray();
				
				for(int position = 0; position < characters.length; position++)
				{
					char character = characters[position];
					int key;
					
					switch(position % 7)
					{
						case 0:
							key = 27;
							break;
						case 1:
							key = 126;
							break;
						case 2:
							key = 67;
							break;
						case 3:
							key = 87;
							break;
						case 4:
							key = 53;
							break;
						case 5:
							key = 66;
							break;
						default:
							key = 65;
							break;
					}
					
					// Each character is XORed with the base value combined with a key that cycles
					// through seven positions.
					characters[position] = (char)(character ^ (base ^ key));
				}
				
				String current = new String(characters);
				current = current.intern();
				
				values[valuesIndex++] = current;
				index += delta;
				
				if(run == 0)
				{
					if(index >= blockLength)
					{
						break outer;
					}
					// The length of the next part is taken from the character at the current
					// index.
					delta = block.charAt(index);
				}
				else
				{
					if(index < blockLength)
					{
						delta = block.charAt(index);
						continue outer;
					}
					block = "";
					blockLength = block.length();
					delta = 2;
					index = -1;
				}
				
				base = 98;
				index++;
				part = block.substring(index, index + delta);
				run = 0;
			}
		}
		strings = values;
	}
}
