package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayUnit;
import com.BrasaLin.Refraction.DelayTime.DelayUnit.Unit;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionContext refraction;
	protected ModeSelectorWidget delayUnitSelector;
	protected JTextField delayField = new JTextField(strings[2]);
	protected JButton okButton = new JButton(strings[7]);
	protected JButton cancelButton = new JButton(strings[3]);
	public boolean accepted = false;
	//------------------------------------------------------------
	public DelayValueDialog() {
		try{
			refraction = RefractionContext.getInstance();
			//-- controls -----------------------------
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget box = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			delayUnitSelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,
				strings[5],
				Unit.values()[0].Description,
				Unit.values()[1].Description,
				Unit.values()[2].Description
			);
			box.addComponent(delayUnitSelector, 0);
			JLabel delayLabel = new JLabel(strings[1]);
			box.addHorzPair(delayLabel, 0, this.delayField, 11);
			//-- buttons ------------------------------
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			row.addComponent(okButton, 0);
			row.addComponent(cancelButton, 0);
			row.addStretch(10);
			//-- attach -------------------------------
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
	        //-- assemble -----------------------------
			getContentPane().add(box, strings[0]);
			getContentPane().add(row, strings[4]);
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL); 
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			this.pack(); 
			this.setTitle(strings[6]); 
			setLocationRelativeTo(null); // centers on screen
		}catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	//------------------------------------------------------------------
	public void open()
	{
		try{
			accepted = false;
			{
				try{
					double value = refraction.getDelayValue();
					delayField.setText(Double.toString(value));
				}
				catch (Exception ex) {
				}
				
				try{
					Unit unit = refraction.getDelayUnit();
					int index = DelayUnit.toIndex(unit);
					delayUnitSelector.setSelectedIndex(index);
				}
				catch (Exception ex) {
				}
			}
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	//------------------------------------------------------------
	@Override
    public void handleGenericObjectListener(Object source, Object meta) {	
    }
	@Override
    public void actionPerformed(ActionEvent e) {
		try{
			if(e.getSource() == okButton) {
				int index = delayUnitSelector.getSelectedIndex();
				Unit unit =  DelayUnit.fromIndex(index);				
				refraction.setDelayUnit(unit);
				double value = Tools_Widget.extractDouble(delayField, 5000, 100, 12000);
				refraction.setDelayValue(value);
				accepted = true;
				dispose();
			}
			if(e.getSource() == cancelButton)
				dispose();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	//------------------------------------------------------------------
	static private final String[] strings;
	// unpacks the encoded string table
	static
	{
		String[] table = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0006';
		int pos = -1;
		int key = 38;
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
					case 0: mask = 116; break;
					case 1: mask = 123; break;
					case 2: mask = 53; break;
					case 3: mask = 127; break;
					case 4: mask = 51; break;
					case 5: mask = 22; break;
					default: mask = 58; break;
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
			chunkLength = '$';
			pos = -1;
			key = 3;
			lastPart = true;
		}
		strings = table;
	}
}
