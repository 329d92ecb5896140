package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.NewProjectAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliMenu implements ActionListener 
{
	protected JMenu menu; // my menu
	
	protected JMenuItem helpItem;
	protected JMenuItem newProjectItem;
	protected JMenuItem componentItem;
		
	/* ================================ */
	
	public HybridGliMenu(JMenuBar menuBar)
	{
		menu = new JMenu(texts[6]);

		try
		{			
			menuBar.add(menu);
			
			componentItem = createItem(menu, texts[4]);
			newProjectItem = createItem(menu, texts[12]);
			helpItem = createItem(menu, texts[5]);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected JMenuItem createItem(JMenu parent, String text)
	{
		JMenuItem item = null;

		try
		{
			item = new JMenuItem(text);
			parent.add(item);
			item.addActionListener(this);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent event) 
	{
		try
		{
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
			
			if(event.getSource() == componentItem)
			{
				String pid = HybridGliPanel.class.getName();
				String title =  texts[0];
				String toolTip = texts[9];
				componentManager.showComponent(pid, title, toolTip, true);
			}
			else if(event.getSource() == newProjectItem)
			{
				promptNewProject();
			}
			else if(event.getSource() == helpItem)
			{
				showHelp();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void promptNewProject()
	{
		try
		{
			String projectName = JOptionPane.showInputDialog(null, texts[10], texts[12], JOptionPane.PLAIN_MESSAGE);
			if(projectName == null)
				return;
			
			//check length and clean up the string
			if(projectName.length() < 1)
				return;
			projectName = Tools_Strings.removeSpace(projectName);
			if(projectName.length() < 1)
				return;
			
			//check for file existence
			RefractionContext rc = RefractionContext.getInstance();
			String path = rc.projectPath() + "" + projectName;
			if(Tools_FileSystem.exists_path(path))
			{
				JOptionPane.showMessageDialog(null, texts[3], texts[1], JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			//create new project action
			NewProjectAction action = new NewProjectAction();
			
			action.parameters.bool_put(texts[2], false);
			action.parameters.bool_put(texts[7],  false);
			
			action.parameters.string_put(texts[14], projectName);
			
			rc.runAction(action);	
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void showHelp()
	{
		try
		{
			String message = texts[13]; 
			message += texts[11];
			message += texts[8];
			JOptionPane pane = new JOptionPane();
			pane.setMessage(message);
			pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			JDialog dialog = pane.createDialog(null, texts[5]);
			dialog.setVisible(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// strings //
	private static final String[] texts;

	// decodes the string table from the encoded data
	static
	{
		String[] decoded = new String[15];
		int index = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true)
		{
			if (dataLength == 0) break;
			int key = 119;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int pass = -1;
			while (true)
			{
				int state = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true)
				{
					if (charCount <= charIndex)
					{
						String text = new String(chars).intern();
						switch (state)
						{
							case 0:
								decoded[index++] = text;
								if ((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[index++] = text;
								if ((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						key = 115;
						position++;
						chunk = data.substring(position, position + chunkLength);
						pass = 0;
						break;
					}
					char current = chars[charIndex];
					int mask;
					switch (charIndex % 7)
					{
						case 0:
							mask = 120;
							break;
						case 1:
							mask = 104;
							break;
						case 2:
							mask = 109;
							break;
						case 3:
							mask = 116;
							break;
						case 4:
							mask = 38;
							break;
						case 5:
							mask = 117;
							break;
						default:
							mask = 76;
							break;
					}
					chars[charIndex] = (char) (current ^ (key ^ mask));
					charIndex++;
				}
			}
		}
		texts = decoded;
	}
	// ending strings //
}
