/*
 * Shows a modal dialog where the user enters three x, y, z points, fits a plane through them, and
 * writes the plane's height into a chosen column for every row of the shot and receiver tables
 * before storing that column in the database. The constructor builds the form, fills the fields
 * from a parameter tree, fills the combo box with column names, and then shows the dialog. The OK
 * button saves the typed text, applies the correction and closes only if that succeeds. The Cancel
 * button also saves the text, then closes. The three field lists are parallel and indexed by point
 * row.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneFit;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class TransformDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	/**
	 * Shared context fetched in the constructor; it supplies the parameters, both tables and the
	 * database connection used by the other methods.
	 */
	protected RefractionContext model;
	
	protected JButton okButton;
	
	protected JButton cancelButton;
	
	/**
	 * Its selected name is the column that applyCorrection overwrites in both tables.
	 */
	protected ComboStringListWrapper comboBox;
	
	/**
	 * Entry i here, in yFields and in zFields holds one coordinate of point i, so saveInputs and
	 * applyCorrection expect exactly three entries in each list.
	 */
	protected ArrayList<JTextField> xFields;
	
	protected ArrayList<JTextField> yFields;
	
	protected ArrayList<JTextField> zFields;
	
    //STATIC/////////////////////////////////////////////////////////////////////////////////////////////////////////    
    private static final String[] strings;

    static
    {
    	// Decodes the string table from its packed, xor-masked form
    	String[] decoded = new String[30];
    	// Each pass reads one segment, xors every char with salt xor a key picked by index modulo
    	// 7, and interns the result; when the first run ends, a second run is read with its own
    	// salt and segment length.
    	int count = 0;
    	String packed = "";
    	int packedLength = "".length();
    	char segmentLength = '\b';
    	int position = -1;
    	int salt = 36;
    	boolean lastPart = false;
    	while (true)
    	{
    		if (packedLength == 0) break;
    		position++;
    		char[] chars = packed.substring(position, position + segmentLength).toCharArray();
    		for (int index = 0; index < chars.length; index++)
    		{
    			int key;
    			switch (index % 7)
    			{
    				case 0:
    					key = 27;
    					break;
    				case 1:
    					key = 122;
    					break;
    				case 2:
    					key = 53;
    					break;
    				case 3:
    					key = 91;
    					break;
    				case 4:
    					key = 79;
    					break;
    				case 5:
    					key = 119;
    					break;
    				default:
    					key = 9;
    					break;
    			}
    			chars[index] = (char) (chars[index] ^ (salt ^ key));
    		}
    		decoded[count++] = new String(chars).intern();
    		// Moves past the segment; if more remains, the char there gives the next segment's
    		// length, and the position++ at the top of the next pass skips over it.
    		if ((position += segmentLength) < packedLength)
    		{
    			segmentLength = packed.charAt(position);
    			continue;
    		}
    		if (lastPart)
    		{
    			break;
    		}
    		packed = "";
    		packedLength = "".length();
    		segmentLength = '\n';
    		position = -1;
    		salt = 91;
    		lastPart = true;
    	}
    	strings = decoded;
    }
    //CONSTRUCTORS//////////////////////////////////////////////////////////////////////////////////////////////////
	public TransformDialog()
	{
    	// The dialog has no owner; setLocationRelativeTo(null) later centres it on the screen.
    	super(); //Dialog Parent
    	
    	this.okButton = new JButton(TransformDialog.strings[10]);
    	this.cancelButton = new JButton(TransformDialog.strings[14]);
    	this.comboBox = new ComboStringListWrapper();
    	this.xFields = new ArrayList<JTextField>();
    	this.yFields = new ArrayList<JTextField>();
    	this.zFields = new ArrayList<JTextField>();
    	
    	try
    	{
    		// An exception anywhere below is reported and leaves the dialog unbuilt and not shown.
    		this.model = RefractionContext.getInstance();
    		
    		ParameterTree parameterTree = this.model.parameters().ParameterTree_get(TransformDialog.strings[8]);
    		
            this.getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget comboBoxPanel = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, TransformDialog.strings[15], 0);
			comboBoxPanel.addComponent(this.comboBox, 0);
			this.comboBox.listener().addListener(this);
			GridLayoutWidget editPanel = panel.createGridLayoutWidget(3, 0);
    		// Builds three rows; each label shows rowIndex + 1, while the parameter keys use
    		// rowIndex, so the row labelled 1 reads keys ending in 0.
    		for(int rowIndex = 0; rowIndex < 3; rowIndex++)
    		{
    			String label = TransformDialog.strings[17] + String.valueOf(rowIndex + 1);
    			JTextField xField = new JTextField("");
    			JTextField yField = new JTextField("");
    			JTextField zField = new JTextField("");
				editPanel.addSimple(rowIndex, new JLabel(label), xField, yField, zField);
				this.xFields.add(xField);
				this.yFields.add(yField);
				this.zFields.add(zField);
				
	            // A missing key gives empty text, which Double.valueOf in applyCorrection rejects
	            // with a NumberFormatException.
	            xField.setText(parameterTree.string_get(TransformDialog.strings[11] + String.valueOf(rowIndex), ""));
	            yField.setText(parameterTree.string_get(TransformDialog.strings[19] + String.valueOf(rowIndex), ""));
	            zField.setText(parameterTree.string_get(TransformDialog.strings[22] + String.valueOf(rowIndex), ""));
    		}
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	        buttonPanel.addStretch(10);
	        buttonPanel.addComponent(this.okButton, 0);
	        buttonPanel.addComponent(this.cancelButton, 0);
	        buttonPanel.addStretch(10);
	
	        this.okButton.addActionListener(this);
	        this.cancelButton.addActionListener(this);
	        
	        this.getContentPane().add(panel, TransformDialog.strings[25]);
	        this.getContentPane().add(buttonPanel, TransformDialog.strings[9]);
	        
	        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	        this.pack();
	        this.refreshComboBox();
	        this.setTitle(TransformDialog.strings[12]);
	        this.setLocationRelativeTo(null);
	        // With APPLICATION_MODAL, setVisible blocks until the dialog is hidden, so
	        // requestFocus runs only after the user has closed it.
	        this.setVisible(true);
	        this.requestFocus();
    	}
    	catch(Exception e)
        {
    		ExceptionMonitor.add(e);
        }
	}
    //METHODS///////////////////////////////////////////////////////////////////////////////////////////////////////
	protected void refreshComboBox()
	{
		try
		{
			// The two flags choose the source of names: one table's columns, the other table's
			// columns, or the names both tables share.
			boolean secondSource = true;
			boolean firstSource = true;
			ArrayList<String> columnNames = null;
			if (firstSource && !secondSource) columnNames = this.getDatabase().getColumnNames(TransformDialog.strings[1]);
			if (!firstSource && secondSource) columnNames = this.getDatabase().getColumnNames(TransformDialog.strings[0]);
			if (firstSource && secondSource) columnNames = this.getDatabase().getCommonColumnNames(TransformDialog.strings[13],TransformDialog.strings[18]);
			// Disables the box when no list was obtained; a null database instead throws on the
			// call above and ends in the catch.
			this.comboBox.setEnabled(columnNames != null);
			
			ArrayList<String> columnsToIgnore = new ArrayList<String>();
			columnsToIgnore.add(TransformDialog.strings[21]);
			columnsToIgnore.add(TransformDialog.strings[23]);
			columnsToIgnore.add(TransformDialog.strings[7]);
			columnsToIgnore.add(TransformDialog.strings[28]);
			columnsToIgnore.add(TransformDialog.strings[4]);
			columnsToIgnore.add(TransformDialog.strings[29]);
			columnsToIgnore.add(TransformDialog.strings[6]);
			columnsToIgnore.add(TransformDialog.strings[5]);
			columnsToIgnore.add(TransformDialog.strings[26]);

			// Ignored names are removed so they cannot be picked as the target column; remove
			// drops the first match of each name.
			if (columnNames != null)
			{
				for (String columnToIgnore : columnsToIgnore)
				{
					if (columnNames.contains(columnToIgnore))
					{
						columnNames.remove(columnToIgnore);
					}
				}

		        this.comboBox.setStringArray(columnNames);
			}
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	/**
	 * Stores each field's current text, numeric or not, under per-row keys and persists the
	 * parameters, so the typed values are kept even when the correction later fails.
	 */
	protected void saveInputs()
	{
		try
		{
			ParameterTree parameterTree = this.model.parameters().ParameterTree_get(TransformDialog.strings[2]);
            for(int rowIndex = 0; rowIndex < 3; rowIndex++)
            {
            	parameterTree.string_put(TransformDialog.strings[24] + String.valueOf(rowIndex), this.xFields.get(rowIndex).getText());
            	parameterTree.string_put(TransformDialog.strings[20] + String.valueOf(rowIndex), this.yFields.get(rowIndex).getText());
            	parameterTree.string_put(TransformDialog.strings[16] + String.valueOf(rowIndex), this.zFields.get(rowIndex).getText());
            }
            this.model.saveParameters();
		}
		catch(Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	/**
	 * Returns false if a field does not parse, the plane fit throws, or a table or database call
	 * throws; returns true once both tables and the database have been updated.
	 */
	protected boolean applyCorrection()
	{
		try
		{
			PlaneFit plane = new PlaneFit();
            for(int rowIndex = 0; rowIndex < 3; rowIndex++)
            {
            	double x = Double.valueOf(this.xFields.get(rowIndex).getText());
            	double y = Double.valueOf(this.yFields.get(rowIndex).getText());
            	double z = Double.valueOf(this.zFields.get(rowIndex).getText());
            	plane.addPoint(x,y,z);
            }
            // Solving must finish before the coefficients below are read, because every table row
            // uses them.
            plane.solve();
            
            String newColumnName = this.comboBox.getSelectedString();
            // Pass 0 works on the shot table and pass 1 on the receiver table, with the same plane
            // and target column for both.
            for(int tableIndex = 0; tableIndex <= 1; tableIndex++)
            {
            	Table_Abstract table = this.model.shotTable();
            	if (tableIndex == 1)
            	{
            		table = this.model.receiverTable();
            	}
				int xColumnIndex = table.column_indexOfColumn(TransformDialog.strings[3]);
				int yColumnIndex = table.column_indexOfColumn(TransformDialog.strings[27]);
				int zColumnIndex = table.column_indexOfColumn(newColumnName);
				for(int rowIndex = 0; rowIndex < table.row_count(); rowIndex++)
	            {
	            	double x = table.getDouble(rowIndex, xColumnIndex);
	            	double y = table.getDouble(rowIndex, yColumnIndex);
	            	// For example, if solve gives xCoefficient 2, yCoefficient 1 and constant 1, a
	            	// row at x = 3, y = 4 gets z = 2*3 + 1*4 + 1 = 11.
	            	double z = plane.xCoefficient * x + plane.yCoefficient * y + plane.constant;
	            	table.putDouble(rowIndex, zColumnIndex, z);
	            }
            }
            // The in-memory columns are filled before updateColumn is called for each table, and
            // refresh runs only after both updates succeed.
            DatabaseConnection database = this.model.getDatabase();
            database.updateColumn(this.model.shotTable(), newColumnName);
            database.updateColumn(this.model.receiverTable(), newColumnName);
            this.model.refresh();
		}
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
        	// Restores the default cursor after a failure; if that call throws, it is reported on
        	// its own so that false is still returned.
        	try {this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));}
        	catch (Exception innerException) {ExceptionMonitor.add(innerException);}
        	return false;
        }
        return true;
	}
	/**
	 * Fetches the connection from the context on each call; on failure it reports the exception
	 * and returns null.
	 */
	protected DatabaseConnection getDatabase()
	{
		
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	//EVENTS////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void handleGenericObjectListener(Object source, Object event)
	{

	}
	/**
	 * OK closes only when applyCorrection returns true, so bad values keep the dialog open for
	 * editing; Cancel saves the typed text and closes without applying it.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
    {
		try
		{
	 	    if (event.getSource() == this.okButton)
	 	    {
	 	    	this.saveInputs();
	 	    	if (!this.applyCorrection()) return;
	 	    	this.dispose();
	 	    }
	 	    else if (event.getSource() == this.cancelButton)
	 	    {
	 	    	this.saveInputs();
	 	    	this.dispose();
	 	    }
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }
}
