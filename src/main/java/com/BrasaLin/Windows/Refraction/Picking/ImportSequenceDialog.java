package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportSegy;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportSequenceDialog extends JDialog implements ActionListener
{

	private static final String[] TEXTS;

	static
	{
		String[] texts = new String[10];
		int count = decodeTexts(texts, 0, "", '\u0006', 74);
		decodeTexts(texts, count, "", '#', 5);
		TEXTS = texts;
	}

	/**
	 * Decodes a block of length-prefixed encoded strings into the target array.
	 * @return index after the last stored string
	 */
	private static int decodeTexts(String[] target, int index, String block, int length, int key)
	{
		int position = -1;
		while (true)
		{
			if (block.length() == 0) break;
			position++;
			char[] chars = block.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 14; break;
					case 1: mask = 70; break;
					case 2: mask = 73; break;
					case 3: mask = 61; break;
					case 4: mask = 17; break;
					case 5: mask = 89; break;
					default: mask = 6; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= block.length()) { return index; }
			length = block.charAt(position);
		}
		return index;
	}

	protected JButton okButton = new JButton(TEXTS[5]);
	protected JButton cancelButton = new JButton(TEXTS[3]);
  
	protected JTextField firstField = new JTextField("");
	protected JTextField secondField = new JTextField(TEXTS[6]);
	protected JTextField thirdField = new JTextField(TEXTS[9]);
	
    public boolean accepted = false;

    public ImportSequenceDialog() 
    { 
        try { initialize(); } 
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    private void initialize() throws Exception
    {
		this.getContentPane().setLayout(new BorderLayout());

		// Create top linear layout to hold inputs
		LinearLayoutWidget topLinear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
		GridLayoutWidget layout = topLinear.createGridLayoutWidget(3, 0);
		
		layout.addSimple(0, new JLabel(TEXTS[2]), this.firstField);
		layout.addSimple(1, new JLabel(TEXTS[1]), this.secondField);
		layout.addSimple(2, new JLabel(TEXTS[7]), this.thirdField);
		
		topLinear.addStretch(10);
		
		// Create linear layout to hold buttons
        LinearLayoutWidget bottomLinear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		bottomLinear.addComponent(this.okButton, 0);
		bottomLinear.addComponent(this.cancelButton, 0);

		// Define events
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
		
		// Stretch bottom layout to fill allocated space
		bottomLinear.addStretch(10);
		
        // Add pieces to dialog
        this.getContentPane().add(topLinear, TEXTS[0]);
        this.getContentPane().add(bottomLinear, TEXTS[4]);

        // Set standard dialog properties
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        this.pack();
        this.setSize(this.getSize().width + 100, this.getSize().height);
        this.setTitle(TEXTS[8]);
        this.setLocationRelativeTo(null);
    }

    protected void disableOkButton()
    {
		try
		{
			this.okButton.setEnabled(false);
			
			this.thirdField.getText();
			
			this.okButton.setEnabled(this.canConfirm());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
    }
	
	public void showDialog()
	{
		try
		{
			this.accepted = false;
			
			// Update button state
			this.disableOkButton();
			
			// Show dialog
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Checks whether the confirmation can proceed
	 * @return always true
	 */
    protected boolean canConfirm() { return true; }

    public void runImport()
    {
    	try
    	{
    		// Setup sequence
    		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
    		
    		// Create import worker
    		ImportSegy worker = new ImportSegy();
    		worker.setMode(ImportSegy.Mode.Sequential);
    		
    		// Add worker to sequence
    		sequence.add(worker);
    	}
    	catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
			if (event.getSource() == this.okButton)
			{
				this.accepted = true;
                this.dispose();
			}

			if (event.getSource() == this.cancelButton)
			{					
                this.dispose();
			}
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
}
