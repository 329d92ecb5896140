package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class SegyFileSelectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton					okButton;
	protected JButton					cancelButton;
	protected FileChooserWidget pathField;
	public String						selectedPath;
	public boolean						confirmed;

	@Override
	public void handleGenericObjectListener(Object source, Object message)
	{
	}

	public SegyFileSelectDialog()
	{
		okButton = new JButton(STRINGS[0]);
		cancelButton = new JButton(STRINGS[3]);
		confirmed = false;
		try
		{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget upperPanel = LinearLayoutWidget.vert(3, null);
			pathField = new FileChooserWidget(false, 3, STRINGS[1], this);
			pathField.optionEnabled = true;
			upperPanel.addComponent(pathField, 0);
			LinearLayoutWidget lowerPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			lowerPanel.addComponent(okButton, 0);
			lowerPanel.addComponent(cancelButton, 0);
			lowerPanel.addStretch(10);
			getContentPane().add(upperPanel, STRINGS[2]);
			getContentPane().add(lowerPanel, STRINGS[4]);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(new Dimension(300, 200));
			setTitle(STRINGS[5]);
			setLocationRelativeTo(null);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		try
		{
			confirmed = false;
			setVisible(true);
			requestFocus();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == okButton)
			{
				if(pathField.getFileName() == null)
				{
					confirmed = false;
				}
				else
				{
					selectedPath = pathField.getFileName();
					confirmed = true;
					dispose();
				}
			}
			else if(e.getSource() != cancelButton)
			{
			}
			else
			{
				dispose();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] STRINGS = decodeStrings();

	// Decodes the string table: each chunk is XORed with its part's key and a mask cycling over seven values
	private static String[] decodeStrings()
	{
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 97;
		boolean secondPart = false;
		for(;;)
		{
			if(length == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 17; break;
					case 1: mask = 35; break;
					case 2: mask = 9; break;
					case 3: mask = 81; break;
					case 4: mask = 55; break;
					case 5: mask = 38; break;
					default: mask = 69; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < length)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if(secondPart)
				break;
			data = "";
			length = data.length();
			chunkLength = '\u0005';
			pos = -1;
			key = 20;
			secondPart = true;
		}
		return decoded;
	}
}
