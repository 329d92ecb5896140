package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackEngine;
import com.BrasaLin.Stack.StackWindow;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Menu with utility and test items (SEG-Y splitting, IBM float tests,
 * column export, project and geometry printing).
 */
public class SegySplitMenu implements ActionListener
{
	protected JMenu mainMenu;
	protected JMenuItem toggleItem;
	protected JMenuItem errorTestItem;
	protected JMenuItem floatTestItem;
	protected JMenuItem emptyItem;
	protected JMenuItem importItem;
	protected JMenuItem stackItem;
	protected JMenuItem exportItem;
	protected JMenuItem stackResetItem;
	protected JMenuItem inputItem;
	protected JMenuItem matrixTestItem;
	protected JMenuItem nullItem;
	protected JMenuItem rangeItem;
	protected JMenuItem projectInfoItem;
	protected JMenu helpMenu;
	
	/**
	 * Constructor
	 */
	public SegySplitMenu(JMenuBar mbBarMenu)
	{
		super();
		
		this.mainMenu = new JMenu(strings[2]);
		this.nullItem = null;
		this.helpMenu = new JMenu(strings[9]);
		
		try
		{
			mbBarMenu.add(this.mainMenu);
			this.rangeItem = addMenuItem(this.mainMenu, strings[31]);
			this.projectInfoItem = addMenuItem(this.mainMenu, strings[7]);
			this.mainMenu.addSeparator();
			this.toggleItem = addMenuItem(this.mainMenu, "Toggle flag");
			this.errorTestItem = addMenuItem(this.mainMenu, "Test error report");
			this.emptyItem = addMenuItem(this.mainMenu, "Test IBM float conversion");
			this.importItem = addMenuItem(this.mainMenu, "Import...");
			this.exportItem = addMenuItem(this.mainMenu, "Split SEG-Y files");
			this.stackResetItem = addMenuItem(this.mainMenu, "Reset stacks");
			this.inputItem = addMenuItem(this.mainMenu, "Export column to files...");
			this.matrixTestItem = addMenuItem(this.mainMenu, "Test matrix solver");
			this.nullItem = addMenuItem(this.mainMenu, "No operation");
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Add menu item
	 */
	protected JMenuItem addMenuItem(JMenu mnMenu, String menuItemName)
	{
		try
		{
			JMenuItem mnuItem = new JMenuItem(menuItemName);
			mnMenu.add(mnuItem);
			mnuItem.addActionListener(this);
			
			return mnuItem;
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		return null;
	}
	
	/**
	 * Test exception reporting
	 */
	protected void testError() throws Exception
	{
		try
		{
			throw new Exception(strings[8]);
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Open stack window
	 */
	public void openStackWindow()
	{
		
		try
		{
			new StackWindow();
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Split a single SEG-Y file
	 * The SEG-Y file will be split into 3 distinct SEG-Y files based on the trace header value at byte 206
	 */
	protected void splitSegyFile(File segyFile)
	{
		String myTag = getTag();
		
		try
		{
			Segy splitSegy = new Segy();
			
			splitSegy.setFileName(segyFile.getAbsolutePath());
			
			if(!splitSegy.isFileOK())
			{
				return;
			}
			
			System.out.println(segyFile.getAbsolutePath());
			
			Segy_FileHeader fileHeader = splitSegy.binaryHeader();
			int traceLengthBytes = fileHeader.traceLengthBytes;
			int traceCount = (int)splitSegy.traceCount();
			int offset = 3112 - 2906;
			RandomAccessFile randomAccessFileSource;
			RandomAccessFile randomAccessFileImp;
			RandomAccessFile randomAccessFileSurf;
			RandomAccessFile randomAccessFileMult;
			
			String destinationFilePart1 = strings[25] + "" + segyFile.getName();
			String destinationFilePart2 = strings[20] + "" + segyFile.getName();
			String destinationFilePart4 = strings[30] + "" + segyFile.getName();
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 3600);
			
			randomAccessFileSource = new RandomAccessFile(segyFile.getAbsolutePath(), "");
			long segyFileLength = randomAccessFileSource.length() - 3600;
			long traceCount2 = segyFileLength / traceLengthBytes;
			
			int readTraceLength = 5000;
			randomAccessFileImp = new RandomAccessFile(destinationFilePart1, strings[13]);
			randomAccessFileSurf = new RandomAccessFile(destinationFilePart2, strings[26]);
			randomAccessFileMult = new RandomAccessFile(destinationFilePart4, strings[26]);
			
			randomAccessFileSource.read(buffer.array(), 0, 3600);
			randomAccessFileImp.write(buffer.array(), 0, 3600);
			randomAccessFileSurf.write(buffer.array(), 0, 3600);
			randomAccessFileMult.write(buffer.array(), 0, 3600);
			
			buffer = ByteBuffer_Shared.buffer(0, readTraceLength * traceLengthBytes);
			buffer.order(fileHeader.byteOrder);
			
			// Loop through all traces
			for(int i = 0; i < traceCount; i += readTraceLength)
			{
				int max = i + readTraceLength - 1;
				if(myTag != null) return;
				
				if(max >= traceCount)
				{
					max = traceCount - 1;
				}
				
				long currentLoc = (3600L + (long)i * traceLengthBytes);
				randomAccessFileSource.seek(currentLoc);
				
				int idx = 0;
				randomAccessFileSource.read(buffer.array(), 0, (max - i + 1) * traceLengthBytes);
				for(int j = 0; j < (max - i + 1); j++, idx += traceLengthBytes)
				{
					if(myTag != null) return;
					short var = buffer.getShort(idx + offset);
					
					if(var == 518)
					{
						randomAccessFileImp.write(buffer.array(), idx, traceLengthBytes);
					}
					
					if(var == 520)
					{
						randomAccessFileMult.write(buffer.array(), idx, traceLengthBytes);
					}
					
					if(var == 519)
					{
						randomAccessFileSurf.write(buffer.array(), idx, traceLengthBytes);
					}
				}
			}
			
			randomAccessFileSource.close();
			randomAccessFileImp.close();
			randomAccessFileSurf.close();
			randomAccessFileMult.close();
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Split all SEG-Y files in a directory (base function)
	 * Each SEG-Y file will be split into 3 distinct SEG-Y files
	 */
	protected void splitSegyDirectory(String segyFolder)
	{
		String myTag = getTag();
		
		try
		{
			File splitSegyDirectory = new File(segyFolder);
			
			if(!splitSegyDirectory.isDirectory())
			{
				return;
			}
			
			for(File f : splitSegyDirectory.listFiles())
			{
				if(myTag != null) return;
				
				if(f.getAbsolutePath().endsWith(strings[32]))
				{
					splitSegyFile(f);
				}
			}
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Run SEG-Y split (base function)
	 */
	protected void runSegySplit()
	{
		try
		{
			splitSegyDirectory(strings[11]);
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Encode float to IBM format
	 */
	protected void encodeIbmFloat(float val, byte[] buffer)
	{
		try
		{
			boolean isNegative = false;
			
			if(val < 0) 
			{
				isNegative = true;
				val = -val;
			}

			double log2OfVal = Math.log(val) / Math.log(2);
			double log16OfVal = log2OfVal / 4.0;
	
			int exponent = (int)(log16OfVal + 1 + 64);
			double mantissa = val / Math.pow(16.0, (double)(exponent - 64));
			double mantissa2 = 0x1000000 * mantissa;
	
			int intMantissa2 = (int)mantissa2;
			final int mant1 = intMantissa2 & 0xff;
			intMantissa2 = intMantissa2 / 256;
			final int mant2 = intMantissa2 & 0xff;
			intMantissa2 = intMantissa2 / 256;
			final int mant3 = intMantissa2 & 0xff;
			int exp = exponent;

			if(isNegative) 
			{
				exp += 128;
			}

			buffer[3] = (byte)toSignedByte(mant1);
			buffer[2] = (byte)toSignedByte(mant2);
			buffer[1] = (byte)toSignedByte(mant3);
			buffer[0] = (byte)toSignedByte(exp);
			
			float[] floatBuffer = new float[buffer.length / 4];
			Tools_ByteArray.populateFloatUsingIBM(buffer, floatBuffer);
			float decodedVal = floatBuffer[0];
			
			mantissa2 = mantissa * Math.pow(16.0, (double)(exponent - 64));
			System.out.println(String.format(strings[15], val, decodedVal));
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * To signed byte
	 */
	protected int toSignedByte(final int mant) 
	{
		try
		{
			if(mant < 128) return (byte)mant;          
			
			return - (byte)(256 - mant);
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		return 0;
	}
	
	/**
	 * Test IBM float conversion
	 */
	protected void testIbmFloatConversion() 
	{
		try
		{
			int floatArrayLength = 1;
			float[] inBuffer = new float[floatArrayLength];
			float[] ibmArray = new float[floatArrayLength];
			byte[] ibmByteArray = new byte[floatArrayLength * 4];
			
			encodeIbmFloat(0.00001f, ibmByteArray);
			encodeIbmFloat(0.0001f, ibmByteArray);
			encodeIbmFloat(0.001f, ibmByteArray);
			encodeIbmFloat(0.01f, ibmByteArray);
			encodeIbmFloat(0.1f, ibmByteArray);
			encodeIbmFloat(1f, ibmByteArray);
			encodeIbmFloat(10f, ibmByteArray);
			encodeIbmFloat(100f, ibmByteArray);
			encodeIbmFloat(1000f, ibmByteArray);
			encodeIbmFloat(10000f, ibmByteArray);
			encodeIbmFloat(100000f, ibmByteArray);
			encodeIbmFloat(10000000f, ibmByteArray);
			
			encodeIbmFloat(-0.00001f, ibmByteArray);
			encodeIbmFloat(-0.0001f, ibmByteArray);
			encodeIbmFloat(-0.001f, ibmByteArray);
			encodeIbmFloat(-0.01f, ibmByteArray);
			encodeIbmFloat(-0.1f, ibmByteArray);
			encodeIbmFloat(-1f, ibmByteArray);
			encodeIbmFloat(-10f, ibmByteArray);
			encodeIbmFloat(-100f, ibmByteArray);
			encodeIbmFloat(-1000f, ibmByteArray);
			encodeIbmFloat(-10000f, ibmByteArray);
			encodeIbmFloat(-100000f, ibmByteArray);
			encodeIbmFloat(-10000000f, ibmByteArray);
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Export a column of the numbered tables to files
	 */
	protected void exportColumnsToFiles(String columnData, String tableData)
	{
		String myTag = getTag();
		
		try
		{
			RefractionContext refractionContext = RefractionContext.getInstance();
			
			if(!refractionContext.isProjectLoaded())
			{
				return;
			}
			
			String projectPath = refractionContext.projectPath();
			DatabaseConnection database = refractionContext.getDatabase();
			
			for(int i = 10; i < 990; i++)
			{
				String tableAsString = Integer.toString(i);
				String columnName = columnData;
				String tableName = tableData;
				String queryString = strings[12] + columnName + strings[28] + tableName + strings[3] + tableAsString + strings[4];
				Table_Abstract resultsTable = database.query(tableData, queryString, Pecos.EMPTY_CELL_TEXT);
				
				if(myTag != null) return;
				
				if(resultsTable.row_count() <= 0)
				{
					continue;
				}
				
				tableAsString = Integer.toString(i);
				String fileName = projectPath + strings[21] + tableData + "" + tableAsString + strings[10];
				resultsTable.exportColumn(fileName);
			}
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * No op
	 */
	protected void noOp()
	{
		
	}
	
	/**
	 * Print project directory information
	 */
	public void printProjectInfo()
	{
		try
		{
			// full project path
			String projectPath = RefractionContext.getInstance().projectPath();
			
			// name of the project
			String projectName = RefractionContext.getInstance().projectName();
			String printString = projectPath + strings[29] + projectName + strings[17];
			System.out.println(printString);
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Print survey geometry information
	 */
	public void printSurveyGeometry()
	{
		try
		{
			BinGeometry binGeometry = RefractionContext.getInstance().getBinGeometry();
			Range_Double inlineRange = new Range_Double();
			Range_Double crosslineRange = new Range_Double();
			
			binGeometry.getRanges(inlineRange, crosslineRange, 0);
			
			System.out.println(String.format(strings[6], inlineRange.rangeMin(), inlineRange.rangeMax()));
			System.out.println(String.format(strings[27], crosslineRange.rangeMin(), crosslineRange.rangeMax()));
			
			binGeometry.inlineAngle();
			double originX = binGeometry.originX();
			double originY = binGeometry.originY();
			
			// get x and y dimensions
			double geometryDimensionXMin = binGeometry.inlineBinSize() * binGeometry.numInline();
			double geometryCornerXmin = binGeometry.getWorldX(binGeometry.inlineMax(), binGeometry.crosslineMin());
			double geometryCornerYmin = binGeometry.getWorldY(binGeometry.inlineMax(), binGeometry.crosslineMin());
			
			double geometryDimensionYMin = binGeometry.crosslineBinSize() * binGeometry.numCrossline();
			double geometryCornerXmax = binGeometry.getWorldX(binGeometry.inlineMin(), binGeometry.crosslineMax());			
			double geometryCornerYmax = binGeometry.getWorldY(binGeometry.inlineMin(), binGeometry.crosslineMax());
			
			double geometryCornerXMaxYMax = binGeometry.getWorldX(binGeometry.inlineMax(), binGeometry.crosslineMax());
			double geometryCornerYMaxYMax = binGeometry.getWorldY(binGeometry.inlineMax(), binGeometry.crosslineMax());
			
			System.out.println(String.format(strings[14], originX, originY));
			System.out.println(String.format(strings[18], geometryCornerXmin, geometryCornerYmin));
			System.out.println(String.format(strings[23], geometryCornerXmax, geometryCornerYmax));
			System.out.println(String.format(strings[24], geometryCornerXMaxYMax, geometryCornerYMaxYMax));
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Action performed
	 */
	@Override
	public void actionPerformed(ActionEvent action) 
	{
		String myTag = getTag();
		
		try
		{
			RefractionContext refractionContext = RefractionContext.getInstance();
			
			if(action.getSource() == this.matrixTestItem)
			{
				ComplexMatrix_Tools.testConjugateGradientSolution();
			}
			
			else if(action.getSource() == this.nullItem)
			{
				noOp();
			}
			
			else if(action.getSource() == this.inputItem)
			{
				if(!refractionContext.isProjectLoaded())
				{
					return;
				}
				
				String pgColumnName = JOptionPane.showInputDialog(null, strings[16], strings[19], JOptionPane.PLAIN_MESSAGE);
				
				if(pgColumnName == null)
				{
					return;
				}
				
				if(pgColumnName.length() < 1)
				{
					return;
				}
				
				exportColumnsToFiles(pgColumnName, strings[22]);
				exportColumnsToFiles(pgColumnName, strings[0]);
			}
			
			else if(action.getSource() == this.toggleItem)
			{
				refractionContext.flagEnabled = !refractionContext.flagEnabled;
				
				if(refractionContext.flagEnabled)
				{
					this.toggleItem.setText(strings[1]);
				} else this.toggleItem.setText(strings[5]);
			}
			
			else if(action.getSource() == this.stackResetItem)
			{
				StackEngine.reset();
			}
			
			else if(action.getSource() == this.emptyItem)
			{
				testIbmFloatConversion();
			}
			
			else if(action.getSource() == this.stackItem)
			{
				openStackWindow();
			}
			
			else if(action.getSource() == this.exportItem)
			{
				runSegySplit();
			}
			
			else if(action.getSource() == this.errorTestItem)
			{
				testError();
			}
			
			else if(action.getSource() == this.importItem)
			{
				ImportDialog dialog = new ImportDialog();
				if(dialog.importAction != null) RefractionContext.getInstance().runAction(dialog.importAction);
			}
			
			else if(action.getSource() == this.rangeItem)
			{
				printSurveyGeometry();
			}
			
			else if(action.getSource() == this.projectInfoItem)
			{
				printProjectInfo();
			}
			
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	private static String tag;
	
    public static void setTag(String val)
    {
        tag = val;
    }
    
    public static String getTag()
    {
        return tag;
    }
    
    private static final String[] strings;
    
    // Decode the menu strings
    static
    {
    	String[] decoded = new String[33];
    	int count = 0;
    	setTag(null);
    	String packed = "";
    	int packedLength = packed.length();
    	char chunkLength = '\b';
    	int position = -1;
    	int key = 123;
    	boolean lastGroup = false;
    	
    	while(true)
    	{
    		if(packedLength == 0) break;
    		position++;
    		char[] chars = packed.substring(position, position + chunkLength).toCharArray();
    		
    		for(int k = 0; k < chars.length; k++)
    		{
    			int mask;
    			
    			switch(k % 7)
    			{
    				case 0: mask = 123; break;
    				case 1: mask = 97; break;
    				case 2: mask = 12; break;
    				case 3: mask = 99; break;
    				case 4: mask = 12; break;
    				case 5: mask = 40; break;
    				default: mask = 106; break;
    			}
    			
    			chars[k] = (char)(chars[k] ^ (key ^ mask));
    		}
    		
    		decoded[count++] = new String(chars).intern();
    		
    		if((position += chunkLength) < packedLength)
    		{
    			chunkLength = packed.charAt(position);
    			continue;
    		}
    		
    		if(lastGroup)
    		{
    			break;
    		}
    		
    		packed = "";
    		packedLength = packed.length();
    		chunkLength = '\u000e';
    		position = -1;
    		key = 75;
    		lastGroup = true;
    	}
    	
    	strings = decoded;
    }

}
