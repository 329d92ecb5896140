/*
 * Collects a name for a new float column, checks it as the user types, and on OK appends that
 * column to the trace table held by RefractionContext, setting its value to -9999.0F. showDialog
 * resets accepted, runs validateName so the OK button starts in the right state, and then shows
 * the modal dialog. The document listener methods re-run validateName after each edit, and
 * actionPerformed handles OK and Cancel. After the dialog closes, the caller reads accepted to
 * learn whether a column was added. All labels and messages are read from TEXTS, which the static
 * initializer fills once per class load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColumnNameDialog extends JDialog implements ActionListener, DocumentListener
{

	/**
	 * UI strings indexed by fixed position; filled during class initialization, so it is ready
	 * before field initializers such as okButton read it.
	 */
	private static final String[] TEXTS;

	static
	{
		String[] texts = new String[14];
		int count = decodeTexts(texts, 0, "", 'h', 9);
		// Starts at the count returned by the first call, so the two blocks fill the one array
		// back to back.
		decodeTexts(texts, count, "", '\u0011', 8);
		TEXTS = texts;
	}

	/**
	 * Decodes a block of length-prefixed encoded strings into the target array.
	 * @return index after the last stored string
	 */
	private static int decodeTexts(String[] target, int index, String block, int length, int key)
	{
		// Starting at -1 makes the first increment land on 0; on later passes the increment steps
		// past the length character. For example, with a first length of 3, characters 0 to 2 form
		// the first string, character 3 holds the next length, and the next string starts at 4.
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
					case 0: mask = 79; break;
					case 1: mask = 75; break;
					case 2: mask = 41; break;
					case 3: mask = 44; break;
					case 4: mask = 91; break;
					case 5: mask = 8; break;
					default: mask = 72; break;
				}
				// XORs each character with the key combined with a mask that repeats every 7
				// characters; applying the same XOR twice gives back the input character.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += length;
			// Stops once no length character remains after the string just stored.
			if (position >= block.length()) { return index; }
			length = block.charAt(position);
		}
		return index;
	}

	protected JButton okButton = new JButton(TEXTS[3]);
	protected JButton cancelButton = new JButton(TEXTS[4]);

	protected JTextField nameField = new JTextField("");

	protected JLabel messageLabel = new JLabel("");
	
    /**
     * Set true only after OK has appended a column; showDialog resets it, and Cancel or closing
     * the window leave it false.
     */
    public boolean accepted = false;

    public ColumnNameDialog() 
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
		
		layout.addSimple(0, new JLabel(TEXTS[5]), this.nameField);
		
		layout.addSimple(1, new JLabel(" "), this.messageLabel);
		
        // Define events
		this.nameField.getDocument().addDocumentListener(this);
		
		// Stretch top layout to fill allocated space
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
        this.getContentPane().add(topLinear, TEXTS[1]);
        this.getContentPane().add(bottomLinear, TEXTS[10]);

        // Set standard dialog properties
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // Closing from the window frame only hides the dialog, so accepted is not set.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        this.pack();
        // Keeps the packed height but widens the dialog by 100 pixels so the name field has room.
        this.setSize(this.getSize().width + 100, this.getSize().height);
        this.setTitle(TEXTS[6]);
        this.setLocationRelativeTo(null);
    }

    protected void validateName()
    {
		try
		{
			// OK is disabled first, so every early return below leaves it disabled; only a name
			// that passes every check enables it.
			this.okButton.setEnabled(false);
			
			// Get name
			String name = this.nameField.getText();
			
			// Message
			this.messageLabel.setText("");
			
			// Validate name
			if (name.length() < 3)
			{ 
				this.messageLabel.setForeground(Color.red);
				this.messageLabel.setText(TEXTS[9]);
				return; 
			}
			
			if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{ 
				this.messageLabel.setForeground(Color.red);
				this.messageLabel.setText(TEXTS[11]);
				return; 
			}
			
			if (Tools_Strings.startsWithNumber(name))
			{
				this.messageLabel.setForeground(Color.red);
				this.messageLabel.setText(TEXTS[13]);
				return; 
			}
			
			// Add prefix to name
			name = TEXTS[7] + name;
			
			// See if column already exists
			ITraceTable traceTable = RefractionContext.getInstance().getTraceData().traceTable();
			// The prefixed form is checked, because the name stored in the table carries a prefix.
			if (traceTable.column_exists(name))
			{ 
				this.messageLabel.setForeground(Color.red);
				this.messageLabel.setText(TEXTS[2]);
				return; 
			}

			// Message
			this.okButton.setEnabled(true);
			this.messageLabel.setForeground(Color.blue);
			this.messageLabel.setText(TEXTS[12] + name);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
    }

	@Override public void insertUpdate(DocumentEvent e)
	{
		// Insert, remove and attribute change all re-validate, so the OK state follows every edit.
		try { this.validateName(); } 
    	catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override public void removeUpdate(DocumentEvent e)
	{ 
		try { this.validateName(); } 
    	catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override public void changedUpdate(DocumentEvent e)
	{ 
		try { this.validateName(); } 
    	catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void showDialog()
	{
		try
		{
			// Cleared so a reused dialog does not report an earlier acceptance.
			this.accepted = false;
			
			// Validate name
			this.validateName();
			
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

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
			if (event.getSource() == this.okButton)
			{
				// Add column name prefix
				String columnName = TEXTS[8] + this.nameField.getText();
				
				// Get refraction context
				RefractionContext refractionContext = RefractionContext.getInstance();

		 		// Get trace table
 				ITraceTable traceTable = refractionContext.getTraceData().traceTable();

		 		// See if we need to expand table memory
 				if (traceTable.needToExpandTableMemory(DataType.Float))
 				{
 					// Notify user
 					int result = JOptionPane.showConfirmDialog(
 							null, 
 							TEXTS[0], "",
 							JOptionPane.YES_NO_OPTION);

 					// Declining the expansion leaves the dialog open, adds no column and keeps
 					// accepted false.
 					if (result != JOptionPane.YES_OPTION) { return; }

 					// Show wait cursor
 					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

 					// Expand memory
 					try { refractionContext.expandTableMemory(); } catch (Exception e) { }

 					// Show normal cursor
 					this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
 				}

 				// Add column
 				traceTable = refractionContext.getTraceData().traceTable(); 
	 			// The table was read again after the possible expansion so the column is appended
	 			// to the current table.
	 			int columnIndex = traceTable.column_append(columnName, DataType.Float);
	 			// The new column is given -9999.0F through its returned index.
	 			traceTable.setColumnValue(columnIndex, -9999.0F);
	
				// Set flag that user added column
				this.accepted = true;
				
				// Close dialog
                this.dispose();
			}

			if (event.getSource() == this.cancelButton)
			{					
                // Cancel only closes the dialog; accepted stays false.
                this.dispose();
			}
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

}
