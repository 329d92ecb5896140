package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionProject;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.JDBC.DatabaseTabbedPane;

public class SecondaryGeometryPanel extends DatabaseTabbedPane implements ApplicationPanel
{
	private static final String[] strings3;
	// decodes the obfuscated UI strings, two blocks with different keys
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '\u0004';
		int position = -1;
		int key = 21;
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
					mask = 30;
					break;
				case 1:
					mask = 67;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 42;
					break;
				case 5:
					mask = 49;
					break;
				default:
					mask = 16;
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
			segmentLength = '\u0004';
			position = -1;
			key = 111;
			lastBlock = true;
		}
		strings3 = decoded;
	}
	@Override
	public String getTitle()
	{
		return strings3[1];
	}
	@Override
	public String getSubtitle()
	{
		return strings3[0];
	}
	@Override
	public String getDescription()
	{
		return strings3[3];
	}
	@Override
	public boolean isClosable()
	{
		return true;
	}
	public SecondaryGeometryPanel()
	{
		super(RefractionContext.getInstance().getDatabase(), strings3[2], RefractionProject.Geometry);
	}
}
