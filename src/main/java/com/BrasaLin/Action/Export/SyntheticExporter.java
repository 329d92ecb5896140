package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticExporter extends ProcessAction
{


	public SyntheticExporter()
	{
		showProgress = false;
		title = s[11];
		modal = false;

		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor i_progressMonitor)  
    {		
		try
		{
			String shotFilePath = basePath + s[15];
			String receiverFilePath = basePath + s[22];
			String binaryPicksPath = basePath + s[27];
			File f_picks = new File(binaryPicksPath);
			if (f_picks.exists()) { if (!f_picks.delete()) { throw new Exception(s[12]    + binaryPicksPath); }}
			
			File f_shot = new File(shotFilePath);
			if (f_shot.exists()) { if (!f_shot.delete()) { throw new Exception(s[2]    + shotFilePath); }}
			
			File f_receivers = new File(receiverFilePath);
			if (f_receivers.exists()) { if (!f_receivers.delete()) { throw new Exception(s[2]    + receiverFilePath); }}
			
			File f_dir = new File(basePath);
			if (f_dir.exists()) { if (!f_dir.delete()) { throw new Exception(s[2]    + basePath); }}

			creator = new SyntheticCreator();
			creator.createGeometry(parameters);
			creator.setVelocityModel(parameters);
			
			Table_Abstract t_shots = creator.getShotTable();
			Table_Abstract t_receivers = creator.getReceiverTable();
			
			int shotCount = t_shots.row_count();
			int receiverCount = t_receivers.row_count();
			
			System.out.println(s[24] + Integer.toString(shotCount));
			System.out.println(s[1] + Integer.toString(receiverCount));

			// create the new output directory
			if (!f_dir.mkdir()) { throw new Exception(s[8]   + basePath); }
			
			System.out.println(s[4]);
			writeTable(t_shots, f_shot);
			System.out.println(s[6]);
			writeTable(t_receivers, f_receivers);
			System.out.println(s[23]);
			writeBinaryPicks(f_picks);
			System.out.println(s[9]);

		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
		
		return true;
    }

	
	private void writeTable(Table_Abstract t, File file)  throws Exception
	{
		boolean b_quiet = TableTextExporter.isQuiet();
		
		FileOutputStream fos;
		try 
		{
			fos = new FileOutputStream(file);
			if (!file.exists()) { if (!file.createNewFile()) { throw new Exception(s[19]     + file.getAbsolutePath()); }}
		
			FileChannel fc = fos.getChannel();
			int b_per_row = 72;
			
			ByteBuffer buf = ByteBuffer.allocate(b_per_row*t.row_count());
			buf.order(ByteOrder.LITTLE_ENDIAN);
			
			int category_int = 90909; // marker written at the start of each row
			
			// look up the column indices
			String columnName_Shot = t.name() + s[3];
			int shotColumn_Shot = t.column_indexOfColumn(columnName_Shot);
			int shotColumn_UniqueFileModel = t.column_indexOfColumn(s[18]);
			int shotColumn_OriginalFileID = t.column_indexOfColumn(s[26]);
			int shotColumn_X = t.column_indexOfColumn(s[0]);
			int shotColumn_Y = t.column_indexOfColumn(s[17]);
			int shotColumn_Z = t.column_indexOfColumn(s[16]);
			int shotColumn_Water = t.column_indexOfColumn(s[13]);
			int shotColumn_Surface = t.column_indexOfColumn(s[28]);
			
			int shotColumn_Z2 = -999;
			if (t.column_exists(s[7]))   { shotColumn_Z2 = t.column_indexOfColumn(s[20]);  }
			
			int shotColumn_OverburdenVelocity = -999;
			if (t.column_exists(s[25]))       { shotColumn_OverburdenVelocity = t.column_indexOfColumn(s[14]);  }
			
			int shotColumn_WaterVelocity = -999;
			if (t.column_exists(s[5]))   { shotColumn_WaterVelocity = t.column_indexOfColumn(s[10]);  }
			
			boolean b_write = true;

			for (int row=0; row<t.row_count(); row++)
			{
				try
				{			
					buf.putInt(category_int);
					
					buf.putInt(t.getInt(row, shotColumn_Shot)); 
					
					buf.putInt(t.getInt(row, shotColumn_OriginalFileID));
					buf.putInt(t.getInt(row, shotColumn_X));
					buf.putInt(t.getInt(row, shotColumn_Y));
					
					buf.putInt(t.getInt(row, shotColumn_UniqueFileModel));
					
					buf.putDouble(t.getDouble(row,shotColumn_Z));
					buf.putDouble(t.getDouble(row,shotColumn_Water));
					buf.putDouble(t.getDouble(row,shotColumn_Surface));
					
					try
					{
					if (shotColumn_Z2 > -1 )	{	buf.putDouble(t.getDouble(row, shotColumn_Z2));			} 
					else {	buf.putDouble((double)0);	}
					
					if (shotColumn_OverburdenVelocity > -1) 	{   buf.putDouble(t.getDouble(row, shotColumn_OverburdenVelocity));	}
					else { buf.putDouble((double)0); }
					
					if (shotColumn_WaterVelocity > -1) 
					{ buf.putDouble(t.getDouble(row, shotColumn_WaterVelocity)); } 
					else { buf.putDouble((double)0);}
						
					}
					catch(Exception ex2)
					{
						throw ex2;
					}
					
				} //end try
				catch(Exception ex) { throw ex; }//end catch
			} //end for all rows of the table
			if (b_write)
			{
				buf.flip();
				fc.write(buf);
			}
			fc.close();
			fos.flush();
			fos.close();
		}
		catch(Exception ex) { throw ex; }
	}
	
	private void writeBinaryPicks(File file) throws Exception
	{
		try
		{
			FileOutputStream fos;
			
			fos = new FileOutputStream(file);
			if (!file.exists()) { if (!file.createNewFile()) { throw new Exception(s[21]   + file.getAbsolutePath()); }}
			
			FileChannel fc = fos.getChannel();
			ByteBuffer buf = ByteBuffer.allocate(3*4);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			
			creator.createBinaryPicks(buf, fc);

			fc.close();
			fos.flush();
			fos.close();
		}
		catch(Exception ex){ throw ex; }
		
	}
	
	protected SyntheticCreator creator;
	
	public String basePath;
	public ParameterTree parameters;
	
	private static final String[] s;
    
	
     static
     {
             int string_count = 29;
             String[] decoded = new String[string_count];
             int i_s=0;
             String S = "";
             int S_Len = S.length();
             char S_delim = '\u000b';
             int key = 125;
             boolean b_secondPart = false;
             for (int p=-1; ;)
             {
          	   if (S_Len == 0) break;
          	   String S_Part = S.substring(++p, p + S_delim);
          	   char[] chars = S_Part.toCharArray();
          	   for (int i_1=0; i_1<chars.length; i_1++)
          	   {
          		   int shift;
          		   switch(i_1 % 7)
          		   {
          		   	case(0) : shift = 36; break;
          		   	case(1) : shift = 97; break;   
          		   	case(2) : shift = 64; break;
          		   	case(3) : shift = 66; break;  
          		   	case(4) : shift = 56; break;
          		   	case(5) : shift = 87; break;  
          		   	default : shift = 37; break;
          		   } 
          		   chars[i_1] = (char)(chars[i_1] ^ (key ^ shift)); 
          	   }
          	   decoded[i_s++] = new String(chars).intern();
          	   if ((p += S_delim) < S_Len) { S_delim = S.charAt(p); continue; }
          	   if (b_secondPart) { break; }
          	   // continue with the second encoded block
          	   b_secondPart = true;
          	   S = "";  S_Len = S.length(); S_delim = '\t'; p = -1; key = 109;
             }
             s = decoded;
     }
     

	
}
