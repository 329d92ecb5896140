package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public class LevelSelectDialog  extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
{
	protected boolean accepted; // was the dialog accepted
	
	protected JButton okButton; // button to accept the dialog
	protected JButton cancelButton; // button to cancel the dialog
	
	protected JComboBox levelCombo; // combo box containing the level indices
	
	/* ================================ */
	
	public LevelSelectDialog() 
	{
		int[] levels = GliView.getLevelIndices();
		
		accepted = false;
		
		okButton = new JButton(texts[1]);
		cancelButton = new JButton(texts[4]);
		
		levelCombo = new JComboBox();
		
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			// populating the combo box with the levels 1 to 10
			boolean selectLevel = true;
			for (int level = 1; level <= 10; ++level)
			{
				String s = Integer.toString(level); 
				levelCombo.addItem(s);
				if (levels != null && level >= levels.length)
				{
					// stopping early: the current level is selected only if it is among the items
					selectLevel = RefractionContext.getInstance().getLevel() <= level;
					break;
				}
			}
			
			if (selectLevel)
			{
				int currentLevel = RefractionContext.getInstance().getLevel();
				levelCombo.setSelectedIndex(currentLevel - 1);
			}
			
			LinearLayoutWidget verticalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget horizontalLayout = verticalLayout.createVertical(3, texts[2], 0);
			horizontalLayout.add(levelCombo);
			
			LinearLayoutWidget buttonPanel;
			
			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);		
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
								
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonPanel.addStretch(10);
			
			getContentPane().add(verticalLayout, texts[5]);
			getContentPane().add(buttonPanel, texts[0]);
									
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			setSize(350, 150);
			setTitle(texts[3]);
			setLocationRelativeTo(null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showDialog()
	{
		try
		{
			accepted = false;
			this.setVisible(true);
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) 
	{
		try
		{
			// Ok clicked
			if(event.getSource() == okButton)
			{
				int level = levelCombo.getSelectedIndex() + 1;
				int currentLevel = RefractionContext.getInstance().getLevel();
				if(currentLevel != level)
					RefractionContext.getInstance().getActions().start();
				RefractionContext.getInstance().setLevel(level);
				accepted = true;
				
				dispose();
			}

			// Cancel clicked
			if(event.getSource() == cancelButton)
				dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) 
	{
		try
		{
			// Level combo changed
			if(sender == levelCombo)
			{

			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleParameterWidgetChanged(Object source) 
	{
		try
		{
			
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		} 
	}	
	
	@Override
	public void itemStateChanged(ItemEvent e) 
	{
		try
		{
			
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
		String[] decoded = new String[6];
		int index = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		outer: while (true)
		{
			if (dataLength == 0) break;
			int key = 1;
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
						key = 60;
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
							mask = 40;
							break;
						case 1:
							mask = 123;
							break;
						case 2:
							mask = 47;
							break;
						case 3:
							mask = 46;
							break;
						case 4:
							mask = 52;
							break;
						case 5:
							mask = 62;
							break;
						default:
							mask = 63;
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
