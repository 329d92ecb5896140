package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TableTextExporter extends ProcessAction
{

	public TableTextExporter()
	{
		showProgress = true;
		title = s[2];
		modal = false;

		bufferSize = 512;
	}

	@Override
	protected void reset() {}
	
	@Override
	public boolean execute(IProgressMonitor i_progressMonitor)  
    {		
		boolean b_quiet = isQuiet();
		try
		{
			String s_out = parameters.string_get(s[7],s[5]); 
			
			RefractionContext r_context = RefractionContext.getInstance(); 
			ITraceTable table = r_context.getTraceData().traceTable();
			
			String s_dir = Tools_FileSystem.confirmSubDirectoryExists(r_context.projectPath(), s[8]);
			String s_file = s_dir + "" + s_out + s[9];        

			i_progressMonitor.setMessage_Level1(s[6]);
			
			BufferedWriter out = new BufferedWriter(new FileWriter(s_file));
			
			boolean b_headerLine = true;
			for (int x=0; x<table.column_count(); x++)
			{
				try
				{
					if (x>=1) { out.write(   ""  );  }
					String s_col_name = table.column_name(x);

					DataType dataType = table.column_type(x);

					
					if (dataType == DataType.Int)
					{
						s_col_name += s[0];
					}
					if (dataType == DataType.Float)
					{
						s_col_name += s[3];        						
					}
					if (dataType == DataType.Double)
					{
						s_col_name += s[4];  
					}
					if (dataType == DataType.Long)
					{
						s_col_name += s[1]; 
					}
					
					out.write(s_col_name);
				}
				catch (Exception ex) { throw ex; }
			}
			if (b_headerLine) { out.newLine(); }
			
			for (long x=0; x< table.rowCount(); x++)
			{
				for (int y=0; y< table.column_count(); y++)
				{
					try
					{
						if (y>=1) { out.write(   ""  );  }
						out.write(table.getString(x, y));
					}
					catch (Exception ex) { throw ex; }
				}
				out.newLine();
				if (x%1000 == 0)
				{		
					double percent = 100.0 * x / (table.rowCount()+1);
					i_progressMonitor.setPercentDone(percent);
				}		
			}
			out.close();
		}
		catch(Exception ez)
		{
			ExceptionMonitor.add(ez);
			this.errorMessage = ez.getMessage();
			failed = true;
			return false;
		}


		return true;
    }


	public static void setVerbose(boolean verbose) { TableTextExporter.verbose = verbose; }
	public static boolean getVerbose() { return verbose; }
	public static boolean isQuiet() { return !getVerbose();  }

	private static boolean verbose = true;
	
    private static final String[] s;

     static
     {
             int string_count = 10;
             String[] decoded = new String[string_count];
             int i_s=0;
             String S = "";
             int S_Len = S.length();
             char S_delim = '\u0002';
             int key = 102;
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
          		   	case(0) : shift = 10; break;
          		   	case(1) : shift = 4; break;   
          		   	case(2) : shift = 56; break;            
          		   	case(3) : shift = 40; break;
          		   	case(4) : shift = 58; break; 
          		   	case(5) : shift = 99; break;  
          		   	default : shift = 97; break;
          		   } 
          		   chars[i_1] = (char)(chars[i_1] ^ (key ^ shift)); 
          	   }
          	   decoded[i_s++] = new String(chars).intern();
          	   if ((p += S_delim) < S_Len) { S_delim = S.charAt(p); continue; }
          	   if (b_secondPart) { break; }
          	   // continue with the second encoded block
          	   b_secondPart = true;
          	   S = "";  S_Len = S.length(); S_delim = '\u000e'; p = -1; key = 113;
             }
             s = decoded;
     }

}
