package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyBatchDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected FileChooserWidget sourcePathField;
	protected FileChooserWidget targetPathField;
	protected JTextField windowField;
	protected JLabel statusLabel;
	protected JButton okButton, cancelButton, checkButton;
	protected JCheckBox windowedCheckBox;
	protected boolean			refractionEnabled;

	@Override
	public void handleGenericObjectListener(Object source, Object message)
	{
	}

	public SegyBatchDialog()
	{
		windowField = new JTextField(STRINGS[18]);
		statusLabel = new JLabel("");
		windowedCheckBox = new JCheckBox(STRINGS[7]);
		try
		{
			sourcePathField = new FileChooserWidget(true, 3, STRINGS[5], this);
			targetPathField = new FileChooserWidget(true, 3, STRINGS[6], this);

			LinearLayoutWidget topPanel = LinearLayoutWidget.vert(0, null);
			topPanel.addComponent(sourcePathField, 0);
			topPanel.addComponent(targetPathField, 0);
			GridLayoutWidget segPanel = topPanel.createGridLayoutWidget(3, STRINGS[15], 0);
			segPanel.addSimple(0, new JLabel(STRINGS[12]), windowField);
			refractionEnabled = RefractionContext.getInstance().isEnabled();

			LinearLayoutWidget bottomPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = bottomPanel.createButton(STRINGS[11], this, 0);
			cancelButton = bottomPanel.createButton(STRINGS[22], this, 0);
			checkButton = bottomPanel.createButton(STRINGS[9], this, 0);
			bottomPanel.addComponent(statusLabel, 10);
			bottomPanel.addComponent(windowedCheckBox, 0);

			getContentPane().add(topPanel, STRINGS[4]);
			getContentPane().add(bottomPanel, STRINGS[2]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			Dimension size = getSize();
			setSize(850, size.height);
			setTitle(STRINGS[10]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void convertFile(String file)
	{
		try
		{
			// Only files with one of the accepted extensions are converted
			boolean accepted = false;
			if(file.endsWith(STRINGS[14]))	accepted = true;
			else if(file.endsWith(STRINGS[17]))	accepted = true;
			else if(file.endsWith(STRINGS[8]))	accepted = true;
			else if(file.endsWith(STRINGS[3]))	accepted = true;
			if(accepted == false) return;

			int windowWidth = Tools_Widget.extractInteger(windowField, 100, 10, 100000);
			String sourcePath = sourcePathField.getFileName();
			String targetPath = targetPathField.getFileName();

			String sourceFile = sourcePath + "" + file;
			String newFile = targetPath + "" + file;
			Segy segy = new Segy();
			segy.setFileName(sourceFile);
			if(segy.isFileOK() == false) return;

			if(windowedCheckBox.isSelected() == true)
			{
				String baseFile = "";
				if(newFile.endsWith(STRINGS[1]) == true)
				{
					int len = newFile.length();
					len -= STRINGS[0].length();
					baseFile = newFile.substring(0, len);
				}
				newFile = newFile + STRINGS[20];

                segy.outputWindowedCompression(newFile, windowWidth);
			}
			else
				{
				segy.outputCompressedVersion(newFile, windowWidth);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean convertDirectory()
	{
		try
		{
			String sourcePath = sourcePathField.getFileName();
			String targetPath = targetPathField.getFileName();
			statusLabel.setForeground(Color.RED);
			if(Tools_FileSystem.exists_path(sourcePath) == false)
				{statusLabel.setText(STRINGS[19]); return false;}
			else if(Tools_FileSystem.exists_path(targetPath) == false)
				{statusLabel.setText(STRINGS[21]); return false;}
			else if(targetPath.equalsIgnoreCase(sourcePath) == true)
				{statusLabel.setText(STRINGS[13]); return false;}
			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText("");
			statusLabel.paintImmediately(0, 0, 1000, 30);

			ArrayList<String> list = Tools_FileSystem.files(sourcePath, false, false);
            for (String s : list)
            {
                statusLabel.setText(s);
                statusLabel.paintImmediately(0, 0, 1000, 30);
                convertFile(s);
            }
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
		return true;
	}

	public boolean verifySegyFiles()
	{
		try
		{
			String sourcePath = sourcePathField.getFileName();
			statusLabel.setForeground(Color.RED);
			if(Tools_FileSystem.exists_path(sourcePath) == false)
				{statusLabel.setText(STRINGS[16]); return false;}
			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText("");
			statusLabel.paintImmediately(0, 0, 1000, 30);

			ArrayList<String> list = Tools_FileSystem.files(sourcePath, false, false);
			for(String s : list)
				{
				s = sourcePath + "" + s;
				statusLabel.setText(s);
				statusLabel.paintImmediately(0, 0, 1000, 30);
				Segy segy = new Segy();
				segy.setFileName(s);
				boolean result = segy.isFileOK();
				if(result == true)
					segy.changeSampleInterval(4000);
				}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() == checkButton)
				{verifySegyFiles(); return;}
			else if(e.getSource() == okButton)
				{if(convertDirectory() == false) return; else dispose();}
			else if(e.getSource() == cancelButton)
				dispose();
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
		String[] decoded = new String[23];
		int count = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0006';
		int pos = -1;
		int key = 19;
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
					case 0: mask = 33; break;
					case 1: mask = 15; break;
					case 2: mask = 125; break;
					case 3: mask = 115; break;
					case 4: mask = 78; break;
					case 5: mask = 39; break;
					default: mask = 66; break;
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
			chunkLength = '\u001f';
			pos = -1;
			key = 54;
			secondPart = true;
		}
		return decoded;
	}
}
