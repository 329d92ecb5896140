package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayMethod;
import com.BrasaLin.Refraction.DelayTime.DelayMethod.Method;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayMethodDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionContext refraction;
	protected ModeSelectorWidget delayMethodSelector;
	protected JButton okButton = new JButton(strings[1]);
	protected JButton cancelButton = new JButton(strings[3]);
	public boolean accepted = false;
	//------------------------------------------------------------
	public DelayMethodDialog()
	{
		try
		{
			refraction = RefractionContext.getInstance();
			//-- controls -----------------------------
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget box = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			delayMethodSelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical,
				strings[2],
				Method.values()[0].Description,
				Method.values()[1].Description,
				Method.values()[2].Description
			);
			box.addComponent(this.delayMethodSelector, 0);
			//-- buttons ------------------------------
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			row.addComponent(okButton, 0);
			row.addComponent(cancelButton, 0);
			row.addStretch(10);
			//-- attach -------------------------------
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
	        //-- assemble -----------------------------
			getContentPane().add(box, strings[5]);
			getContentPane().add(row, strings[4]);
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL); 
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			this.pack(); 
			this.setTitle(strings[0]); 
			setLocationRelativeTo(null); // centers on screen
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	//------------------------------------------------------------------
	public void open()
	{
		try
		{
			accepted = false;
			try{
				Method method = refraction.getDelayMethod();
				int index = DelayMethod.toIndex(method);
				delayMethodSelector.setSelectedIndex(index);
			}
			catch(Exception ex){
			}
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex)
		{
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
			if(e.getSource() == okButton)
			{
				int index = delayMethodSelector.getSelectedIndex();
				Method method =  DelayMethod.fromIndex(index);				
				refraction.setDelayMethod(method);
				accepted = true;
				dispose();
			}
			if(e.getSource() == cancelButton)
				dispose();
		}catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	//------------------------------------------------------------------
	static private final String[] strings;
	// unpacks the encoded string table
	static
	{
		String[] table = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '$';
		int pos = -1;
		int key = 61;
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
					case 0: mask = 20; break;
					case 1: mask = 32; break;
					case 2: mask = 101; break;
					case 3: mask = 47; break;
					case 4: mask = 22; break;
					case 5: mask = 55; break;
					default: mask = 124; break;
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
			key = 63;
			lastPart = true;
		}
		strings = table;
	}
}
