package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * A widget for choosing a column of a <code>Table_Abstract</code> whose values are unique and entering a value from that column.
 * Only columns whose integer values are all unique are offered in the combo box.
 * <p>
 * The entered value is mapped to the value in the same row of the table's default column, and that value is the selected value
 * of this widget. If the entered value is not present in the selected column, the nearest present value is used, looking
 * first above and then below the entered value.
 * <p>
 * Column and value selections are remembered for each table by the table's name.
 * <p>Display the object by adding it to a Widget object (e.g. a JFrame or JPanel).
 * @see Table_Abstract
 * @see Tools_Widget
 * 
 * */
public class ColumnLookupWidget extends LinearLayoutWidget
	implements ItemListener, ActionListener {

	/** The ComboBox that shows the column headings. */
	protected JComboBox<String> columnCombo = new JComboBox<String>();
	
	/** The TextField that the value is entered into (converted to integer if appropriate). */
	protected JTextField valueField = new JTextField();
	
	/** The button that updates the selected value and notifies the listeners. */
	protected JButton actionButton;
	
	/** Suppresses combo box selection events while the combo box is being changed. */
	protected boolean suppressSelection = true;
	
	/** The listeners notified when a value is entered. */
	public GenericObjectListener getListeners() { return listeners;} protected GenericObjectListener listeners = new GenericObjectListener();
	
	/** A reference to the table. */
	protected Table_Abstract table;
	
	/** The name of the default column of the selected <code>Table_Abstract</code>. */
	protected String defaultColumnName;
	
	/** The flag identifying whether the default column name was found in the <code>Table_Abstract</code>. */
	protected boolean defaultColumnFound = false;
	
	/** True if the selected column is the default column. */
	protected boolean usingDefaultColumn = false;
	
	/** The selected value of the default column. */
	protected int selectedValue = 1000;
	
	/** Maps values of the selected column to values of the default column in the same row. */
	protected HashMap_Integer inverseValueMap = new HashMap_Integer();
	
	/** Maps values of the default column to values of the selected column in the same row. */
	protected HashMap_Integer valueMap = new HashMap_Integer();
	
	/** The maximum value of the selected column. */
	protected int maxDisplayValue = Integer.MIN_VALUE;
	
	/** The minimum value of the selected column. */
	protected int minDisplayValue = Integer.MAX_VALUE;
	
	/** The maximum value of the default column. */
	protected int maxDefaultValue = Integer.MIN_VALUE;
	
	/** The minimum value of the default column. */
	protected int minDefaultValue = Integer.MAX_VALUE;
	
	/** Associates column selections with the tables to which they correspond. */
	protected HashMap<String, String> selectedColumns = new HashMap<String, String>();
	
	/** Associates selected values with the tables to which they correspond. */
	protected HashMap<String, Integer> selectedValues = new HashMap<String, Integer>();
	
	/**
	 * Creates a <code>ColumnLookupWidget</code> with a column combo box, a value field and a button.
	 * @see ColumnLookupWidget
	 * @see Table_Abstract
	 * @see ActionListener
	 * @see GenericObjectListener
	 * */
	public ColumnLookupWidget() {
		super(LinearLayoutWidget.Direction.Horizontal, 0, null);
		try {
			columnCombo.addItemListener(this);
			columnCombo.setEditable(false);
			valueField.addActionListener(this);
			addComponent(columnCombo, 10);
			addComponent(valueField,10);

			// Add the button after the valueField.
			actionButton = createButton(decodedStrings[2], this, 10);
			
			// Set the size of the value field.
			valueField.setPreferredSize(new Dimension(100, valueField.getSize().height));
			valueField.setMinimumSize(new Dimension(100, valueField.getSize().height));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Sets the background of the value field.
	 * @param color the desired background color
	 * @see #valueField
	 * @see JTextField
	 * */
	public void setFieldBackground(Color color) {
		try {
			valueField.setBackground(color);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
		
	/**
	 * Rebuilds the value map, the inverse value map and the minimum and maximum values for the selected column.
	 * @see #selectNearestValue()
	 * @see #itemStateChanged(ItemEvent)
	 * @see #setTable(Table_Abstract)
	 * @see HashMap_Integer
	 * */
	protected void rebuildMaps() {
		try {
			
			// Rebuild the various maps and the min and max values.
			inverseValueMap = new HashMap_Integer();
			valueMap = new HashMap_Integer();
			this.maxDisplayValue = Integer.MIN_VALUE;
			this.minDisplayValue = Integer.MAX_VALUE;
			this.maxDefaultValue = Integer.MIN_VALUE;
			this.minDefaultValue = Integer.MAX_VALUE;
			
			// Save the selected column name.
			String selectedColumn = (String) columnCombo.getSelectedItem();
			selectedColumns.put(this.table.name(), selectedColumn);
			
			// Determine whether the default column is the selected one.
			usingDefaultColumn = selectedColumn.equalsIgnoreCase(this.defaultColumnName);
			
			// Determine the column indices for the default and selected columns.
			int defaultColumn = this.table.column_indexOfColumn(defaultColumnName);
			int selectedDataColumn = this.table.column_indexOfColumn(selectedColumn);
			
			// Step through the table and add to the maps.
			for (int i = 0; i < this.table.row_count(); i++) {
				int defaultValue, selectedValue;
				defaultValue = this.table.getInt(i, defaultColumn);
				selectedValue = this.table.getInt(i, selectedDataColumn);
				
				// Adjust the minimum and maximum values.
				this.maxDefaultValue = Math.max(this.maxDefaultValue, defaultValue);
				this.minDefaultValue = Math.min(this.minDefaultValue, defaultValue);
				this.maxDisplayValue = Math.max(this.maxDisplayValue, selectedValue);
				this.minDisplayValue = Math.min(this.minDisplayValue, selectedValue);

				// Map the selected column value to the default column value.
				inverseValueMap.put(selectedValue, defaultValue);
				
				// Map the default column value to the selected column value.
				valueMap.put(defaultValue, selectedValue);
				
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Selects the value nearest to the one entered in the value field, looking first above and then below it.
	 * @see #rebuildMaps()
	 * @see #getSelectedValue()
	 * @see #actionPerformed(ActionEvent)
	 * */
	protected void selectNearestValue() {
		try {
			if (valueMap.size() < 1) return; // Quit if there are no values.
			
			// Get the value inside the field.
			int leftValue = Tools_Widget.extractInteger(valueField, 0, -2000000000, 2000000000);
			
			// Clamp to the range of values in the selected column.
			leftValue = Math.max(leftValue, this.minDisplayValue);
			leftValue = Math.min(leftValue, this.maxDisplayValue);
			
			// Find the value closest higher or lower than the entered value.
			if (!inverseValueMap.containsKey(leftValue)) {
				int difference = 100000000; // Arbitrarily select 100 million as a "big" number - it's a pretty big range of numbers,
				// but this is just a reference value for the loop.
				for (int i = 1; i < difference; i++) {
					if (inverseValueMap.containsKey(leftValue + i)) {
						leftValue += i;
						i = difference;
					}
					if (inverseValueMap.containsKey(leftValue - i)) {
						leftValue -= i;
						i = difference;
					}
				}
			}
			
			// Select the default column value that corresponds to the found value.
			this.selectValue(this.inverseValueMap.get(leftValue));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Selects the value nearest to the one entered in the value field and returns the selected value of the default column.
	 * @return the selected value, or 1000 if it fails
	 * @see #selectNearestValue()
	 * @see #columnCombo
	 * @see #selectedValue
	 * @see #table
	 * @see Table_Abstract
	 * @see HashMap_Integer
	 * */
	public int getSelectedValue() {  
		try {
			selectNearestValue();
			return selectedValue;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		// Return a default value if the function fails.
		return 1000;
	}
	
	/**
	 * Selects a value of the default column and shows the corresponding value of the selected column in the value field. 
	 * @param value The desired selected value of the default column.
	 * @see #setTable(Table_Abstract)
	 * @see HashMap_Integer
	 * */
	public void selectValue(int value) {
		try {
			if (valueMap.containsKey(value)) {
				selectedValue = value;
				selectedValues.put(this.table.name(), new Integer(value));
				int entryValue = this.valueMap.get(value);
				valueField.setText(Integer.toString(entryValue));
			} else {
				valueField.setText(decodedStrings[1]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Assigns a new <code>Table_Abstract</code> to this.
	 * All of the maps in this are rebuilt based on the newly assigned <code>Table_Abstract</code>.
	 * <br>&#160;&#160;&#160;&#160;1. Populate columns - use the column headers as the titles
	 * <br>&#160;&#160;&#160;&#160;2. Try to select previously selected column or default column name
	 * <br>&#160;&#160;&#160;&#160;3. Rebuild the value maps
	 * <br>&#160;&#160;&#160;&#160;4. Try to select the previously selected value, or the value 1000
	 * @param newTable The desired new <code>Table_Abstract</code>.
	 * @see #valueField
	 * @see #valueMap
	 * @see #inverseValueMap
	 * @see #selectColumn(String)
	 * @see #rebuildMaps()
	 * @see #selectValue(int)
	 * @see Table_Abstract
	 * @see HashMap_Integer
	 * @see Tools_Widget
	 * */
	public void setTable(Table_Abstract newTable) {
		try {
			// Shut-down this object and clear the columnCombo and valueField if the table is null.
			populateColumns(new ArrayList<String>());
			setEnabled(false);
			this.actionButton.setEnabled(false);
			this.columnCombo.setEnabled(false);
			this.valueField.setEnabled(false);
			this.table = newTable;
			if (newTable == null) {
				this.suppressSelection = true;
				columnCombo.removeAllItems();
				this.valueField.setText("");
				return;
			}
			
			// Cancel the operation if there are no column headers.
			if (table.column_count() < 1) return;
			
			// Turn this object back on if the table has columns.
			this.actionButton.setEnabled(true);
			this.columnCombo.setEnabled(true);
			this.valueField.setEnabled(true);
			
			// Attempt to determine what the default column is.
			this.defaultColumnName = this.table.name() + decodedStrings[0];
			defaultColumnFound = false;
			
			// Step through the columns. Add to the title array.
			ArrayList<String> columns = new ArrayList<String>();
			for (int i = 0; i < table.column_count(); i++) {
				
				// Get the column name and look up its index.
				String columnName = table.column_name(i);
				table.column_indexOfColumn(columnName);
				
				// Check if all of the integers in this column are unique. Only add to the list if the column values are unique (assuming they are numbers).
				HashMap_Integer uniqueValues = new HashMap_Integer();
				boolean isUnique = true;
				for (int j = 0; j < table.row_count() && isUnique; j++) {
					int value = table.getInt(j, i);
					if (uniqueValues.containsKey(value)) isUnique = false;
					else uniqueValues.put(value, value);
				}
				
				if (isUnique) {
					columns.add(columnName);
				
					// Note whether the default column is present (only do this once).
					if (!defaultColumnFound) { 
						if (this.defaultColumnName.equalsIgnoreCase(columnName)) defaultColumnFound = true;
					}
				}
				
			}
				
			// Repopulate the JComboBox.
			Collections.sort(columns);
			populateColumns(columns);
			
			// Reselect a previously selected column, and if none is found select the default.
			boolean columnAlreadyExists = selectedColumns.containsKey(table.name());
			if (columnAlreadyExists) {
				selectColumn(selectedColumns.get(table.name()));
			} else {
				selectColumn(this.defaultColumnName);
			}	
			
			// Rebuild the value maps.
			rebuildMaps();
			
			// Attempt to select a previously selected value, and if none is found select the default.
			if (selectedValues.containsKey(table.name())) {
				selectValue(selectedValues.get(table.name()).intValue());
			} else {
				selectValue(1000);
			}	
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Sets the <code>JCombobox</code> to the item whose display string equals the string provided, ignoring case.
	 * @param columnName A <code>String</code> object of the desired column name.
	 * @see #setTable(Table_Abstract)
	 * @see JComboBox
	 * */
	protected void selectColumn(String columnName) {
		try {
			// Cancel the operation if the combo box is empty.
			if (this.columnCombo.getItemCount() < 1) return;
			
			// Suppress action events.
			this.suppressSelection = true;
			
			// Step through until the string is found. Select the item if found.
			int rowMax = this.columnCombo.getItemCount();
			for (int rowIndex = 0; rowIndex < rowMax; rowIndex++) {
				String item = this.columnCombo.getItemAt(rowIndex);
				if (item.equalsIgnoreCase(columnName)) {
					columnCombo.setSelectedIndex(rowIndex);
					this.suppressSelection = false;
					return;
				}
			}
			
			// Turn suppression off.
			this.suppressSelection = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Populates the <code>columnCombo</code> with the provided list of <code>String</code>s. 
	 * @param columnNames The list of <code>String</code>s.
	 * @see #setTable(Table_Abstract)
	 * @see JComboBox
	 * */
	protected void populateColumns(ArrayList<String> columnNames) {
		try {
			// Suppress selection events.
			this.suppressSelection = true;
			
			// Clear the combo box.
			columnCombo.removeAllItems();
			
			// Return, leaving selection events suppressed, if there are no column names.
			if (columnNames == null) return;
			if (columnNames.size() < 1) return;
			
			int selectedLeft = -1;
			
			// Populate the combo box.
			for (int columnIndex = 0; columnIndex < columnNames.size(); columnIndex++) {
				String item = columnNames.get(columnIndex);
				columnCombo.addItem(item);
			}
			
			// Turn suppression off.
			this.suppressSelection = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// Controller functions. ///////////////////////////////////////////////////
	/**
	 * Selects the nearest value and notifies the listeners.
	 * @see #actionButton
	 * @see #selectNearestValue()
     * @see GenericObjectListener#broadcast(Object, Object)
	 * @see ActionEvent
	 * */
	@Override
	public void actionPerformed(ActionEvent e) {
    	try {
    		selectNearestValue();
			listeners.broadcast(this, null);
    	} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	/**
	 * Updates the data values when one of the columns in the combo box is selected.
	 * @param e The event that triggers this.
	 * */
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			
			// Return if the combo box is being changed.
			if (this.suppressSelection) return;
			
			// Only react to selections and only if there are values in the combo box.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (this.columnCombo.getItemCount() < 1) return;
				
				// Rebuild the maps for the new column and show the selected value in it.
				rebuildMaps();
				selectValue(selectedValue);
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	// End controller functions. ///////////////////////////////////////////////

	 private static final String[] decodedStrings;
     static {
          String[] strings = new String[3];
          int count = 0;
          String string = "";
          final int length = string.length();
          int subStringLength = 2;
          int index = -1;
          
          /* Get each substring and decode it and store it in the strings array */
          while (true) {
               if (length == 0) break;
               index++;
               final char[] chars = string.substring(index, index + subStringLength).toCharArray(); 
               
               /* Decode a substring */
               for (int position = 0; position < chars.length; position++) {
                    int mask;
                    switch (position % 7) {
                         case 0:
                              mask = 55;
                              break;
                         case 1:
                              mask = 43;
                              break;
                         case 2:
                              mask = 116;
                              break;
                         case 3:
                              mask = 76;
                              break;
                         case 4:
                              mask = 126;
                              break;
                         case 5:
                              mask = 28;
                              break;
                         default:
                              mask = 78;
                              break;
                    }
                    chars[position] = (char) (chars[position] ^ (50 ^ mask));
               }
               
               strings[count++] = new String(chars).intern(); // Save the decoded substring
               
               /* The character after each substring holds the length of the next one */
               if ((index += subStringLength) < length) {
                    subStringLength = string.charAt(index);
                    continue;
               }
               break;
          }
          decodedStrings = strings;
     }
}
