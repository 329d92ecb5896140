package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.JDBC.DatabaseTabbedPane;

public class GeometryPanel extends DatabaseTabbedPane implements ApplicationPanel
{
	private static final String[] strings2;
	// decodes the obfuscated UI strings, two blocks with different keys
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '\u000e';
		int position = -1;
		int key = 71;
		boolean lastBlock = false;
		for(;;)
		{
			if(encodedLength == 0) break;
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 25;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 33;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 55;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += segmentLength) < encodedLength)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}
			if(lastBlock)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = '\b';
			position = -1;
			key = 17;
			lastBlock = true;
		}
		strings2 = decoded;
	}
	@Override
	public String getTitle()
	{
		return strings2[3];
	}
	@Override
	public String getSubtitle()
	{
		return strings2[1];
	}
	@Override
	public String getDescription()
	{
		return strings2[0];
	}
	@Override
	public boolean isClosable()
	{
		return true;
	}
	public GeometryPanel()
	{
		super(RefractionContext.getInstance().getDatabase(), strings2[2], RefractionProject.Geometry);
	}
}
