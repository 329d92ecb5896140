package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements ActionListener
{
	protected JMenu mainMenu;
	protected JMenu toolsMenu;

	protected JMenuItem openItem;
	
	private static final String[] strings;
	
	// Decodes the texts used by this menu
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char partLength = '\u0004';
		int position = -1;
		int key = 93;
		boolean secondSource = false;
		
		while (true)
		{
			if (sourceLength == 0) break;
			position++;
			String part = source.substring(position, position + partLength);
			char[] chars = part.toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 28;
						break;
					case 1:
						mask = 50;
						break;
					case 2:
						mask = 68;
						break;
					case 3:
						mask = 81;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 49;
						break;
					default:
						mask = 101;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			position += partLength;
			if (position < sourceLength)
			{
				partLength = source.charAt(position);
				continue;
			}
			
			if (secondSource) break;
			
			source = "";
			sourceLength = "".length();
			partLength = '\t';
			position = -1;
			key = 123;
			secondSource = true;
		}
		
		strings = decoded;
	}
	
	public SyntheticMenu(JMenuBar menuBar)
	{
		mainMenu = new JMenu(strings[2]);
		toolsMenu = new JMenu(strings[0]);
		
		try
		{
			menuBar.add(mainMenu);
			menuBar.add(toolsMenu);
			openItem = createItem(mainMenu, strings[1]);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	protected JMenuItem createItem(JMenu menu, String name)
	{
		try
		{
			JMenuItem menuItem;
			
			menuItem = new JMenuItem(name);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return(menuItem);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			return(null);
		}
	}
	
	protected void raiseError() throws Exception
	{
		try
		{
			throw(new Exception(strings[3]));
		}	
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
			
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == openItem)
			{
				new ExportDialog();
			}
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}		
	}	
}
