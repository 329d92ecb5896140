package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityListDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected ArrayList<JTextField> valueFields;
	protected JButton closeButton = new JButton(strings[8]);
	protected ArrayList<JButton> rowButtons = new ArrayList<JButton>();
	//------------------------------------------------------------
	public VelocityListDialog()
	{
		valueFields = new ArrayList<JTextField>();
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			int numRows = RefractionContext.getInstance().getDelayTimes().layerCount();
			GridLayoutWidget grid = new GridLayoutWidget(3);
			for(int i = 0, r = 1; i < numRows; i++, r++)
			{
				String text = String.format(strings[10], r);
				JLabel label = new JLabel(text);
				JTextField field = new JTextField(strings[1]);
				JButton button = new JButton(strings[5]);
				button.addActionListener(this);
				rowButtons.add(button);
				valueFields.add(field);
	
				grid.addComponent(label, i, 0, 1, 0);
				grid.addComponent(field, i, 1, 1, 2);
				grid.addComponent(button, i, 2, 1, 0);
			}
			
			//-- add button ---------------------
			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonRow.addStretch(10);
			buttonRow.addComponent(closeButton, 0);
			buttonRow.addStretch(10);
			//-- attach --------------------------
			closeButton.addActionListener(this);
	        //-- assemble ------------------------
			getContentPane().add(grid, strings[2]);
			getContentPane().add(buttonRow, strings[9]);
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL); 
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			this.pack(); 
			setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(strings[6]); 
			setLocationRelativeTo(null); // centers on screen
			setVisible(true);		
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	@Override
    public void handleGenericObjectListener(Object source, Object meta) {	
    }
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionContext refraction = RefractionContext.getInstance();
			for(int i = 0; i < rowButtons.size(); i++)
			{
				if(e.getSource() == rowButtons.get(i))
				{
					double value = Tools_Widget.extractDouble(valueFields.get(i), 2000, 10, 50000);
					String column = Pecos.getColNameVel(1 + i);
					String message;
					
					message = String.format(strings[4], column, value);
					refraction.getHistory().add(message);
					
					message = String.format(strings[0], column, value);
					refraction.getHistory().add(message);
										
					refraction.refresh();

					History hist = refraction.getHistory();
					hist.addWithTime(strings[7]);
					hist.add(column + strings[3] + Double.toString(value));
				}
			}			
			if(e.getSource() == closeButton)
				this.dispose();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	static private final String[] strings;
	//------------------------------------------------------------------
	// unpacks the encoded string table
	static
	{
		String[] table = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u001b';
		int pos = -1;
		int key = 63;
		boolean lastPart = false;
		while(true)
		{
			if(packedLength == 0) break;
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 106; break;
					case 1: mask = 16; break;
					case 2: mask = 113; break;
					case 3: mask = 126; break;
					case 4: mask = 11; break;
					case 5: mask = 41; break;
					default: mask = 116; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			if(lastPart)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0005';
			pos = -1;
			key = 6;
			lastPart = true;
		}
		strings = table;
	}

}
