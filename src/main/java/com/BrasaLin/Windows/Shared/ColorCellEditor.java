package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A custom cell editor for colors
 */
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	Color color;
	JButton button;
	
	JColorChooser chooser;
	JDialog dialog;
	
	protected static final String colorCommand;

	
	public ColorCellEditor() {
		try {
			button = new JButton();
			button.setActionCommand(strings[2]);
			button.addActionListener(this);
			button.setBorderPainted(false);

			//Set up the dialog that the button brings up.
			chooser = new JColorChooser();
			dialog = JColorChooser.createDialog(button, strings[1], true, chooser, this, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		
		try {
			
			if (strings[0].equals(event.getActionCommand())) {
				
				//The user has clicked the cell, so bring up the dialog.
				button.setBackground(color);
				chooser.setColor(color);
				dialog.setVisible(true);
				
				fireEditingStopped(); //Make the renderer reappear.
				
			} else { //User pressed dialog's "OK" button.
				color = chooser.getColor();
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	

	@Override
	public Object getCellEditorValue() {
		return color;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		color = (Color)value;
		return button;
	}
	
	private static final String[] strings;
	static {
		String[] decoded = new String[3];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0004';
		int position = -1;
		while (true) {
			if (encodedLength == 0) break;
			position++;
			char[] chunk = encoded.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chunk.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 1;
						break;
					case 1:
						key = 100;
						break;
					case 2:
						key = 112;
						break;
					case 3:
						key = 78;
						break;
					case 4:
						key = 24;
						break;
					case 5:
						key = 74;
						break;
					default:
						key = 92;
						break;
				}
				chunk[i] = (char) (chunk[i] ^ (13 ^ key));
			}
			decoded[index++] = new String(chunk).intern();
			//Each following chunk is prefixed by its length
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
		colorCommand = ColorCellEditor.strings[0];
	}
}
