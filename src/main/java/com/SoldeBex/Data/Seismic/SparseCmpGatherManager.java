package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class SparseCmpGatherManager
{
	
	public CmpGather current;
	
	protected String directory;
	protected double binSize;
	protected double searchRadius;
	
	public double minOffset = 0;
	public double maxOffset = 20000;
	
	protected int stepSize = 10;
	protected int blockLength = 10;
	protected int sampleCount = 200;
	protected boolean firstAppend = true;
	
	protected ArrayList<CmpGather> gathers;
	
	public double currentX;
	public double currentY;
	public int currentIndex = 0;
	
	public int size()
	{
		try
		{
			return gathers.size();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	
	public double getCmpX(int index)
	{
		try
		{
			return gathers.get(index).x;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	
	public double getCmpY(int index)
	{
		try
		{
			return gathers.get(index).y;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	
	public boolean valid()
	{
		return gathers.size() >= 1;
	}
	
	public boolean selectNearestCMP(double x, double y, Ensemble ensemble)
	{
		try
		{
			ensemble.clearTraces(false);
			current = null;
			
			if(gathers.size() < 1)
			{
				return false;
			}
			
			
			double minDistanceSquared = 1E40;
			CmpGather closest = null;
			currentIndex = 0;
			
			for(int i = 0; i < gathers.size(); i++)
			{
				CmpGather g = gathers.get(i);

				double dX = g.x - x;
				double dY = g.y - y;
				double distanceSquared = dX*dX + dY*dY;
				
				if(distanceSquared < minDistanceSquared)
				{
					minDistanceSquared = distanceSquared;
					closest = g;
					currentIndex = i;
				}
			}
			
			//extract CMP
			String fileName = getFileName(closest.binX, closest.binY);
			current = new CmpGather(fileName, true);
			current.extractEnsemble(ensemble);
			currentX = current.x;
			currentY = current.y;
			
			return true;
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			current = null;
			return false;
		}
	}
	
	public void next(Ensemble ensemble)
	{
		try
		{
			ensemble.clearTraces(false);
			current = null;
			
			if(gathers.size() < 1)
			{
				return;
			}
			
			currentIndex = currentIndex + 1;
			if(currentIndex >= gathers.size()) currentIndex = 0;
			
			CmpGather g = gathers.get(currentIndex);
			
			//extract CMP
			String fileName = getFileName(g.binX, g.binY);
			current = new CmpGather(fileName, true);
			current.extractEnsemble(ensemble);
			currentX = current.x;
			currentY = current.y;
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			current = null;
		}
	}
	
	public void prior(Ensemble ensemble)
	{
		try
		{
			ensemble.clearTraces(false);
			current = null;
			
			if(gathers.size() < 1)
			{
				return;
			}
			
			currentIndex = currentIndex - 1;
			if(currentIndex < 0) currentIndex = gathers.size()-1;
			
			CmpGather g = gathers.get(currentIndex);
			
			//extract CMP
			String fileName = getFileName(g.binX, g.binY);
			current = new CmpGather(fileName, true);
			current.extractEnsemble(ensemble);
			currentX = current.x;
			currentY = current.y;
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			current = null;
		}
	}
	
	public void scan()
	{
		try
		{
			gathers.clear();
			
			File directory2 = new File(directory);
			File[] fileEntries = directory2.listFiles();
			
			for(int i = 0; i<fileEntries.length; i++)
			{
				String absoluteFileName = fileEntries[i].getAbsolutePath();
				
				
				if (fileEntries[i].isFile())
				{
					if(absoluteFileName.endsWith(strings[9]))
					{
						CmpGather g = new CmpGather(absoluteFileName, false);
						if(g.valid)
						{
							gathers.add(g);
						}
						else
						{
							fileEntries[i].delete();
						}
					}
				}
			}
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public SparseCmpGatherManager(String directory)
	{
		try
		{
			gathers = new ArrayList<CmpGather>();
			current = null;
			this.directory = directory;
			scan();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected String getFileName(int x, int y)
	{
		try
		{
			return String.format(strings[5], directory, x, y);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	public void prepare(double binSize, double searchRadius)
	{
		try
		{
			//clear
			current = null;
			gathers.clear();
			firstAppend = true;
			
			File directory2 = new File(directory);
			File[] fileEntries = directory2.listFiles();
			
			for(int i = 0; i<fileEntries.length; i++)
			{
				if (fileEntries[i].isFile())
				{
					fileEntries[i].delete();
				}
			}
			
			this.binSize = binSize;
			this.searchRadius = searchRadius;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected CmpGather addCMP(double x, double y) throws Exception
	{
		try
		{
			int binX = (int)Math.floor((0.5 + x/binSize));
			int binY = (int)Math.floor((0.5 + y/binSize)); 
			
			CmpGather target = null;
			for(CmpGather g : gathers)
			{
				if(g.binX == binX && g.binY == binY)
				{
					target = g;
					break;
				}
			}
			
			if(target == null)
			{
				target = new CmpGather();
				target.binX = binX;
				target.binY = binY;
				target.x = target.binX * binSize;
				target.y = target.binY * binSize;
				gathers.add(target);
			}
			
			return target;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	public void finishAppending() throws Exception
	{
		try
		{
			current = null;
			
			flush(true);
			
			for(CmpGather g : gathers)
			{
				g.finishAppending();
			}
			
			scan();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void append(Ensemble ensemble) throws Exception 
	{
		try
		{
			
			Tools_Ensemble.computeAzimuthAndOffset(ensemble);
			
			int flipAxis = ensemble.dictionary().getEntryIndex(strings[2], strings[10]);
			int setScalar = ensemble.dictionary().getEntryIndex(strings[8], strings[3]);
			int offsetIndex = ensemble.dictionary().getEntryIndex(strings[11], strings[0]);
			
			int indexX = ensemble.dictionary().getEntryIndex(strings[6], strings[7]);
			int indexY = ensemble.dictionary().getEntryIndex(strings[6], strings[1]);
			
			int uniqueID = ensemble.dictionary().getEntryIndex(strings[6], strings[4]);
			
			float[] array = new float[10];
			
			for(int i = 0; i<ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				double offset = trace.header().getDouble(offsetIndex);
				double x = trace.header().getDouble(indexX);
				double y = trace.header().getDouble(indexY);
				
				CmpGather gather = addCMP(x, y);
				
				double dX = gather.x - x;
				double dY = gather.y - y;
				double r = Math.sqrt(dX*dX + dY*dY);
				
				if(r < searchRadius)
				{
					if(offset >= minOffset && offset <= maxOffset)
					{
						FloatArrayWrapper data = trace.data();
						
						if(data.length() > 0)
						{
							if(firstAppend)
							{
								firstAppend = false;
								sampleCount = data.length();
								stepSize = 1 + sampleCount/blockLength;
							}
							
							if(array.length != data.length())
							{
								array = new float[data.length()];
							}
							
							//compress
							data.copyToArray(array);
							
							int flip = trace.header().getInt(flipAxis);
							int setNumber = trace.header().getInt(setScalar);
							long uid = trace.header().getLong(uniqueID);
							
							CompressedTrace inserted = new CompressedTrace(flip, setNumber, uid, data.getFirstSampleCoord_Initial(), data.getSampleInterval(), stepSize, blockLength, array);
							gather.traces.add(inserted);
						}
					}
				}
			}
			
			flush(false);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void flush(boolean force) throws Exception 
	{
		try
		{
			if(!force)
			{
				int totalTraces = 0;
				for(CmpGather g : gathers)
				{
					totalTraces = totalTraces + g.traces.size();
				}
				
				if(totalTraces < 20000)
				{
					return; //not time to flush
				}
			}
			
			for(CmpGather g : gathers)
			{
				g.flush();
				g.finishAppending();
			}
			
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			System.gc();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	//String **********************
	private static final String[] strings;
	
	//decodes the string table
	static
	{
		String[] stringTable = new String[12];
		int stringCounter = 0;
		String scrambledStringTable = "";
		int tableLength = scrambledStringTable.length();
		char runLength = '\u0006';
		int position = -1;
		
		outer:
		while(true)
		{
			if(tableLength == 0) break;
			int key = 2;
			position++;
			String scrambledString = scrambledStringTable.substring(position, position + runLength);
			int stage = -1;
			
			while(true)
			{
				//descramble
				char[] workingArray = scrambledString.toCharArray();
				for(int i = 0; i < workingArray.length; i++)
				{
					int salt;
					switch(i % 7)
					{
						case 0: salt = 37; break;
						case 1: salt = 81; break;
						case 2: salt = 94; break;
						case 3: salt = 70; break;
						case 4: salt = 18; break;
						case 5: salt = 92; break;
						default: salt = 47; break;
					}
					workingArray[i] = (char)(workingArray[i] ^ (key ^ salt));
				}
				
				String actualString = new String(workingArray).intern();
				stringTable[stringCounter++] = actualString;
				position = position + runLength;
				
				if(stage == 0)
				{
					if(position >= tableLength)
					{
						break outer;
					}
					runLength = scrambledStringTable.charAt(position);
				}
				else
				{
					if(position < tableLength)
					{
						runLength = scrambledStringTable.charAt(position);
						continue outer;
					}
					
					//second part of the table
					scrambledStringTable = "";
					tableLength = scrambledStringTable.length();
					runLength = '\u0006';
					position = -1;
				}
				
				key = 70;
				position++;
				scrambledString = scrambledStringTable.substring(position, position + runLength);
				stage = 0;
			}
		}
		strings = stringTable;
	}
	
	public class CmpGather
	{
		public double x;
		public double y;
		public int binX;
		public int binY;
		
		public int traceCount = 0;
		public ArrayList<CompressedTrace> traces = new ArrayList<CompressedTrace>();
		
		public boolean valid = true;
		
		public CmpGather()
		{
			
		}
		
		public CmpGather(String absoluteFileName, boolean load)
		{
			valid = true;
			try
			{
				valid = false;
				
				RandomAccessFile rs = new RandomAccessFile(absoluteFileName, strings[6]);
				
				int magic = rs.readInt();
				if(magic != 838383)
				{
					rs.close();
					return;
				}
				
				int version = rs.readInt();
				if(version != 1000)
				{
					rs.close();
					return;
				}
				
				traceCount = rs.readInt();
				x = rs.readDouble();
				y = rs.readDouble();
				binX = rs.readInt();
				binY = rs.readInt();

				if(load)
				{
					String message = String.format(strings[4], binX, binY , traceCount);
					System.out.println(message);
					long pointer;
					long fileLength = 0;
	
					
					for(int i = 0; i < traceCount; i++)
					{
						pointer = rs.getFilePointer();
						fileLength = rs.length();
						if(pointer >= fileLength)
						{
							String message2 = String.format(strings[5], i, traceCount);
							System.out.println(message2);
						}
						else
						{
							CompressedTrace cT = new CompressedTrace(rs);
							traces.add(cT);
						}
					}
				}
				
				rs.close();
				valid = true;
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
				valid = false;
			}
		}
		
		public void extractEnsemble(Ensemble ensemble)
		{
			try
			{
				ensemble.clearTraces(false);
				
				int setScalar = ensemble.dictionary().addEntry(strings[8], strings[1], DataType.Int);
				int flipAxis = ensemble.dictionary().addEntry(strings[9], strings[7], DataType.Int);
				int uniqueID = ensemble.dictionary().addEntry(strings[9], strings[0], DataType.Long);
				
				float[] array = new float[10];
				
				for(CompressedTrace t : traces)
				{
					//add to ensemble
					EnsembleTrace trace = ensemble.addTrace();
					trace.header().putInt(setScalar, t.setNumber);
					trace.header().putInt(flipAxis, t.flip);
					trace.header().putLong(uniqueID, t.uniqueId);
					
					//uncompress
					if(t.samples.length != array.length)
					{
						array = new float[t.samples.length];
					}
					t.getData(array);
					
					//add to ensemble
					trace.data().insertArray(array, array.length);
					trace.data().setFirstSampleCoord(t.firstSampleCoord);
					trace.data().setSampleInterval(t.sampleInterval);
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		public void finishAppending()
		{
			try
			{
				String fileName = getFileName(binX, binY);
				
				if(traceCount < 1)
				{
					if(Tools_FileSystem.exists_file(fileName))
					{
						Tools_FileSystem.deleteFile(fileName);
					}
				}
				else
				{

					
					RandomAccessFile rs = new RandomAccessFile(fileName, strings[2]);
					
					int magic = 838383;
					rs.writeInt(magic);
					
					int version = 1000;
					rs.writeInt(version);
					
					rs.writeInt(traceCount);
					rs.writeDouble(x);
					rs.writeDouble(y);
					rs.writeInt(binX);
					rs.writeInt(binY);
					
					rs.close();
					
					String message = String.format(strings[3], binX, binY, traceCount, traces.size());
					System.out.println(message);
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		public void flush()
		{
			try
			{
				if(traces.size() < 1)
				{
					return;
				}
				
				String fileName = getFileName(binX, binY);
	
				if(!Tools_FileSystem.exists_file(fileName))
				{
					RandomAccessFile rs = new RandomAccessFile(fileName, strings[6]);
					
					int magicNumber = 838383;
					rs.writeInt(magicNumber);
					
					int version = 1000;
					rs.writeInt(version);
					
					rs.writeInt(traceCount);
					rs.writeDouble(x);
					rs.writeDouble(y);
					rs.writeInt(binX);
					rs.writeInt(binY);
					
					rs.close();
				}
				
				File file = new File(fileName);
				RandomAccessFile rs2 = new RandomAccessFile(fileName, strings[6]);
				rs2.seek(file.length());
				
				for(CompressedTrace t : traces)
				{
					t.write(rs2);
				}
				
				rs2.close();
				
				traceCount = traceCount + traces.size();
				
				String message = String.format(strings[10], binX, binY, traceCount, traces.size());
				System.out.println(message);
				traces.clear();
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		//Static *******************************************************************
		
		//String **********************
		private static final String[] strings;
		
		//decodes the string table
		static
		{
			String[] stringTable = new String[11];
			int stringCounter = 0;
			String scrambledStringTable = "";
			int tableLength = scrambledStringTable.length();
			char runLength = '\n';
			int position = -1;
			
			outer:
			while(true)
			{
				if(tableLength == 0) break;
				int key = 56;
				position++;
				String scrambledString = scrambledStringTable.substring(position, position + runLength);
				int stage = -1;
				
				while(true)
				{
					//descramble
					char[] workingArray = scrambledString.toCharArray();
					for(int i = 0; i < workingArray.length; i++)
					{
						int salt;
						switch(i % 7)
						{
							case 0: salt = 67; break;
							case 1: salt = 3; break;
							case 2: salt = 52; break;
							case 3: salt = 6; break;
							case 4: salt = 8; break;
							case 5: salt = 29; break;
							default: salt = 87; break;
						}
						workingArray[i] = (char)(workingArray[i] ^ (key ^ salt));
					}
					
					String actualString = new String(workingArray).intern();
					stringTable[stringCounter++] = actualString;
					position = position + runLength;
					
					if(stage == 0)
					{
						if(position >= tableLength)
						{
							break outer;
						}
						runLength = scrambledStringTable.charAt(position);
					}
					else
					{
						if(position < tableLength)
						{
							runLength = scrambledStringTable.charAt(position);
							continue outer;
						}
						
						//second part of the table
						scrambledStringTable = "";
						tableLength = scrambledStringTable.length();
						runLength = '\u0005';
						position = -1;
					}
					
					key = 100;
					position++;
					scrambledString = scrambledStringTable.substring(position, position + runLength);
					stage = 0;
				}
			}
			strings = stringTable;
		}
	}
	
}
