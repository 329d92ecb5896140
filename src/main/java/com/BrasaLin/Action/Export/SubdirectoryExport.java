package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

public class SubdirectoryExport extends ProcessAction
{
	public String outputPath;
	public ArrayList<String> selectedNames;
	private static final String[] STRINGS;

	// decodes the string table
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true)
		{
			if (encodedLength == 0) break;
			int key = 23;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '\u001a';
								position = -1;
								break;
						}
						key = 5;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 75;
							break;
						case 1:
							mask = 93;
							break;
						case 2:
							mask = 2;
							break;
						case 3:
							mask = 31;
							break;
						case 4:
							mask = 97;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 103;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}
	
	public SubdirectoryExport()
	{
		enabled = false;
		title = STRINGS[2];
		modal = false;

		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{			
			String dataPath = SharedApplicationData.staticsProjectPath();
			
			ArrayList<String> folders = Tools_FileSystem.subdirectories(dataPath, false);
			
			if(selectedNames != null && selectedNames.size() > 0)
			{
				folders.clear();
				
				for(String name : selectedNames)
				{
					boolean hasSuffix = name.endsWith(STRINGS[1]);
					
					if(hasSuffix)
						folders.add(name);
					else
						folders.add(name + STRINGS[0]);
				}
			}
				
			for(String name : folders)
			{
				System.out.println(STRINGS[3] + name);
				
				String path = dataPath + "" + name;
				
				boolean exists = Tools_FileSystem.exists_path(path);

				if(exists)
				{
					String short_name;
					
					if(name.endsWith(STRINGS[0]))
					{
						int idx = name.length() - STRINGS[0].length();
						short_name = name.substring(0, idx);
					}
					else
						short_name = name;
					
					RefractionContext rc = new RefractionContext(short_name, true);
					
					DirectoryExport job = new DirectoryExport();

					job.rc = rc;
					job.regionEnabled = false;
					job.outputPath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, short_name);

					job.execute(monitor);
				}									
			}						
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			return false;
		}

		return true;
	}
}
