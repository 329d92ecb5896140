package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Filter.RunState;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

    // Shared refraction project context (polygon, geometry, tables, database)
    protected RefractionContext project;
	
    // Buttons
    protected JButton cancelButton = new JButton(strings[38]),
    		runButton = new JButton(strings[50]); 
	
    // Checkboxes
    protected JCheckBox 
    	shotOutputCheck = new JCheckBox(strings[46]),
    	receiverOutputCheck = new JCheckBox(strings[28]),
    	shotsCheck = new JCheckBox(strings[47]),
    	receiversCheck = new JCheckBox(strings[11]),
    	skipExistingCheck = new JCheckBox(strings[48]);
    
    // Column selection combo
    protected ComboStringListWrapper attributeCombo = new ComboStringListWrapper();
    
    // Radio buttons and panel
    protected JRadioButton 
    	rangeRadio = new JRadioButton(strings[17]),
    	gridRadio = new JRadioButton(strings[29]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected LinearLayoutWidget parameterPanel;
    
    // Status labels
    protected JLabel
    	statusLabel = new JLabel(" "),
    	messageLabel = new JLabel(strings[10]);
    
    // Text fields for the valid value range
    protected JTextField 
    	minField = new JTextField(strings[53]),
    	maxField = new JTextField(strings[37]);
    
    // Accumulators for distance weighted interpolation
    protected double weightedSum = 0, weightSum = 0;
    
	
	// Constructor to build GUI controls of class
	public InterpolationDialog() {
		try {
			
			// Connect to classes we depend upon
			project = RefractionContext.getInstance();
			project.getPolygon();
			
			// Get top level content panel
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget linearPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget verticalPanel;
			
			// Add receiver and shot checkbox for selecting one or both
			verticalPanel = linearPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[12], 0);
			verticalPanel.addComponent(shotsCheck, 0);
			verticalPanel.addComponent(receiversCheck, 0);
			shotsCheck.addActionListener(this);
			shotsCheck.setSelected(true);
			receiversCheck.addActionListener(this);
			receiversCheck.setSelected(true);
			
			// Add panel for selecting attribute column
			verticalPanel = linearPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[57], 0);
			verticalPanel.addComponent(attributeCombo, 0);
			verticalPanel.addComponent(messageLabel, 0);
			attributeCombo.listener().addListener(this);
			attributeCombo.setPreferredSelected(strings[36]);
			
			// Add panel for selecting range or grid interpolation
			verticalPanel = linearPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[15], 0);
			verticalPanel.addComponent(rangeRadio, 0);
			verticalPanel.addComponent(gridRadio, 0);
			gridRadio.addActionListener(this);
			rangeRadio.addActionListener(this);
			radioGroup.add(rangeRadio);
			radioGroup.add(gridRadio);
			rangeRadio.setSelected(true);
			gridRadio.setEnabled(project.getPolygon().isValid());
			
			// Add parameterPanel with the range parameters
			parameterPanel = linearPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[22], 0);
			String string1 = strings[42];
			parameterPanel.addComponent(new JLabel(string1), 0);
			parameterPanel.addComponent(statusLabel, 0);
			GridLayoutWidget range = parameterPanel.createGridLayoutWidget(3, 0);
			range.addSimple(0, new JLabel(strings[9]), minField);
			range.addSimple(1, new JLabel(strings[8]), maxField);
			
			// Add panel for specifying output options
			verticalPanel = linearPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[25], 0);
			verticalPanel.addComponent(shotOutputCheck, 0);
			verticalPanel.addComponent(receiverOutputCheck, 0);
			shotOutputCheck.addActionListener(this);
			shotOutputCheck.setSelected(true);
			receiverOutputCheck.addActionListener(this);
			receiverOutputCheck.setSelected(true);
			
			// Add checkbox for skipping the gridding step
			linearPanel.addComponent(skipExistingCheck, 0);
			
			// Build button panel
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addStretch(10);
			buttonPanel.addComponent(runButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addStretch(10);
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			// Connect main sub-panels to dialog window
			getContentPane().add(linearPanel, strings[4]);
			getContentPane().add(buttonPanel, strings[3]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			updateColumnList();
			setTitle(strings[14]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// Get list of columns in current tables to populate the attribute combo
	protected void updateColumnList() {
		
		try {
			ArrayList<String> columnList = null;
			boolean receivers = receiversCheck.isSelected() || receiverOutputCheck.isSelected();
			boolean shots = shotsCheck.isSelected() || shotOutputCheck.isSelected();
			if (shots && !receivers)
				columnList = getDatabase().getColumnNames(strings[54]);
			else if (!shots && receivers)
				columnList = getDatabase().getColumnNames(strings[7]);
			else if (shots && receivers) 
				columnList =  getDatabase().getCommonColumnNames(strings[27], strings[39]);
			attributeCombo.setEnabled(columnList != null);
			if (columnList != null)
				attributeCombo.setStringArray(columnList);
			validateInputs();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	// Perform range based gridding with result stored in geometry class
	protected void runRangeGridding() {
		
		try {
			// make sure inputs and range of values are valid
			if (!validateInputs())
				return;
			String attribute = attributeCombo.getSelectedString();
			double min = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
			double max = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
			if (min >= max) {
				messageLabel.setText(strings[6]);
				messageLabel.setForeground(Color.red);
				return;
			}
			
			// grid the points whose values are within range
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			BinGeometry geometry = project.getBinGeometry();
			geometry.reset();
			geometry.clear();
			int pointCount = 0;
			if (receiversCheck.isSelected())
				pointCount += countBoundedPoints(project.receiverTable(), geometry);
			if (shotsCheck.isSelected())
				pointCount += countBoundedPoints(project.shotTable(), geometry);
			if (pointCount < 1) {
				messageLabel.setText(strings[23]);
				messageLabel.setForeground(Color.red);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}

			// replace out of range values with gridded values
			try {
				geometry.setMethod(5);
				if (receiverOutputCheck.isSelected()) {
					fillGridColumn(project.receiverTable(), geometry);
					getDatabase().updateColumn(project.receiverTable(),  attribute);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			try {
				if (shotOutputCheck.isSelected()) {
					fillGridColumn(project.shotTable(), geometry);	
					getDatabase().updateColumn(project.shotTable(), attribute);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	protected void runPointGridding() {
		
		try {
			// Make sure attributeCombo has valid name defined
			if (!validateInputs())
				return;
			String attribute = attributeCombo.getSelectedString();	

			// convert selected point data to grid
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			BinGeometry geometry = project.getBinGeometry();
			geometry.reset();
			geometry.clear();
			int pointCount = 0;
			if (receiversCheck.isSelected())
				pointCount += countGridPoints(project.receiverTable(), geometry);
			if (shotsCheck.isSelected())
				pointCount += countGridPoints(project.shotTable(), geometry);
			if (pointCount < 1) {
				messageLabel.setText(strings[41]);
				messageLabel.setForeground(Color.red);
				return;
			}
			try {
				geometry.setMethod(1);
				if (receiverOutputCheck.isSelected()) {
					exportGridRows(project.receiverTable(), geometry);
					getDatabase().updateColumn(project.receiverTable(), attribute);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			try {
				if (shotOutputCheck.isSelected()) {
					exportGridRows(project.shotTable(), geometry);
					getDatabase().updateColumn(project.shotTable(), attribute);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	protected void runSelected() {
		
		boolean running = RunState.running();
		try {
			if (!validateInputs())
				return;
			if (gridRadio.isSelected()) {
				try {
					if (!skipExistingCheck.isSelected()) {
						runPointGridding();
						if (running) return;
					}
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				exportGrid();
			} else if (rangeRadio.isSelected()) {
				try {
					if (!skipExistingCheck.isSelected()) {
						runRangeGridding();
						if (running) return;
					}
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				exportRange();	
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}

	// Interpolate all values in a table that are not within
	// range of valid specifications.
	protected void interpolateAttribute(Table_Abstract table) {
		boolean cancelled = RunState.stopped();
		try {
			project.getPolygon();
			String attribute = attributeCombo.getSelectedString();
			double min = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
			double max = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
			int unitXColumn = table.column_indexOfColumn(strings[49]);
			int unitYColumn = table.column_indexOfColumn(strings[35]);
			int valColumn = table.column_indexOfColumn(attribute);
			for (int r=0; r<table.row_count(); r++) {
				double attrVal = table.getDouble(r, valColumn);
				double x = table.getDouble(r, unitXColumn);
				double y = table.getDouble(r, unitYColumn);
				try {
					if (cancelled) return;
					if (attrVal < min || attrVal > max) {
						weightedSum = 0;
						weightSum = 1e-40;
						if (receiversCheck.isSelected())
							accumulateBoundedWeights(project.receiverTable(), x, y);
						if (shotsCheck.isSelected())
							accumulateBoundedWeights(project.shotTable(), x, y);
						double newVal = weightedSum / weightSum;
						table.putDouble(r, valColumn, newVal);
					}
				} catch (Exception err) {
					throw wrapException(err);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// Update values in table inside polygon based on nearby 
	// points not in polygon that have valid values
	protected void interpolateWithinArea(Table_Abstract table) {
		
		boolean cancelled = RunState.stopped();
		try {
			PolygonPaintable poly = project.getPolygon();
			String attribute = attributeCombo.getSelectedString();
			double min = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
			double max = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
			int unitXColumn = table.column_indexOfColumn(strings[49]);
			int unitYColumn = table.column_indexOfColumn(strings[35]);
			int valColumn = table.column_indexOfColumn(attribute);
			for (int r=0; r<table.row_count(); r++) {
				double attrVal = table.getDouble(r, valColumn);
				double x = table.getDouble(r, unitXColumn);
				double y = table.getDouble(r, unitYColumn);
				try {
					if (cancelled) return;
					if (poly.contains(x, y)) {
						weightedSum = 0;
						weightSum = 1e-40;
						if (receiversCheck.isSelected())
							accumulateDistanceWeights(project.receiverTable(), x, y);
						if (shotsCheck.isSelected())
							accumulateDistanceWeights(project.shotTable(), x, y);
						double newVal = weightedSum / weightSum;
						table.putDouble(r, valColumn, newVal);
					}
				} catch (Exception err) {
					throw wrapException(err);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	// Replace receiver and shots data in the database based
	// on the lateral gridding of data	that has occured
	protected void exportGrid() {
		
		try {
		
			// Determine what data is to be written based on combo text
			if (!validateInputs())
				return;
			String attribute = attributeCombo.getSelectedString();

			// Replace existing table columns with interpolated data
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (receiverOutputCheck.isSelected()) {
					interpolateWithinArea(project.receiverTable());
					getDatabase().updateColumn(project.receiverTable(), attribute);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			try {
				if (shotOutputCheck.isSelected()) {
					interpolateWithinArea(project.shotTable());
					getDatabase().updateColumn(project.shotTable(), attribute);	
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	protected void exportRange() {
		
		try {
			if (!validateInputs())
				return;
			String attribute = attributeCombo.getSelectedString();
			double min = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
			double max = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
			if (min >= max) {
				messageLabel.setText(strings[43]);
				messageLabel.setForeground(Color.red);
				return;
			}
			
			// Replace attribute column values outside of range
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if (receiverOutputCheck.isSelected()) {
					interpolateAttribute(project.receiverTable());
					getDatabase().updateColumn(project.receiverTable(), attribute);	
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			try {
				if (shotOutputCheck.isSelected()) {
					interpolateAttribute(project.shotTable());
					getDatabase().updateColumn(project.shotTable(), attribute);	
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	// Add up the distance weightings at given location from table
	// points outside the polygon
	protected void accumulateDistanceWeights(Table_Abstract table, double x0, double y0) {
		
		boolean cancelled = RunState.stopped();
		try {
			String attribute = attributeCombo.getSelectedString();
			PolygonPaintable poly = project.getPolygon();
			int unitXColumn = table.column_indexOfColumn(strings[49]);
			int unitYColumn = table.column_indexOfColumn(strings[35]);
			int statusColumn = table.column_indexOfColumn(strings[30]);
			int valColumn = table.column_indexOfColumn(attribute);
			for (int r=0; r<table.row_count(); r++) {
				double val = table.getDouble(r, valColumn);		
				double x = table.getDouble(r, unitXColumn);
				double y = table.getDouble(r, unitYColumn);	
				try {
					if (cancelled) return;
					if (poly.contains(x, y) || table.getBool(r, statusColumn)) continue;
					double dx = x0 - x;
					double dy = y0 - y;
					double dist = dx * dx + dy * dy;
					double weight = 10 / (10 + dist);
					weightedSum += weight * val;
					weightSum += weight;
				} catch (Exception err) {
					throw wrapException(err);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// Add up the distance weightings at given location from table
	// points whose values are within range
	protected void accumulateBoundedWeights(Table_Abstract table, double x0, double y0) {
		
		boolean cancelled = RunState.stopped();
		try {
			String attribute = attributeCombo.getSelectedString();
			double min = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
			double max = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
			int unitXColumn = table.column_indexOfColumn(strings[49]);
			int unitYColumn = table.column_indexOfColumn(strings[35]);
			int statusColumn = table.column_indexOfColumn(strings[30]);
			int valColumn = table.column_indexOfColumn(attribute);
			for (int r=0; r<table.row_count(); r++) {
				double val = table.getDouble(r, valColumn);
				try {
					if (cancelled) return;
					if (!(val >= min && val <= max) || table.getBool(r, statusColumn)) continue;
					double x = table.getDouble(r, unitXColumn);
					double y = table.getDouble(r, unitYColumn);	
					double dx = x0 - x;
					double dy = y0 - y;
					double dist = dx * dx + dy * dy;
					double weight = 10 / (10 + dist);
					weightedSum += weight * val;
					weightSum += weight;
				} catch (Exception err) {
					throw wrapException(err);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void fillGridColumn(Table_Abstract table, BinGeometry geometry) {
	
		boolean cancelled = RunState.stopped();
		try {		

			// replace out of range values with gridded values
			String attribute = attributeCombo.getSelectedString();
			double min = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
			double max = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
			int unitXColumn = table.column_indexOfColumn(strings[49]);
			int unitYColumn = table.column_indexOfColumn(strings[35]);
			int valColumn = table.column_indexOfColumn(attribute);
			for (int r=0; r<table.row_count(); r++) {
				double val = table.getDouble(r, valColumn);
				try {
					if (cancelled) return;
					if (val < min || val > max) {
						double x = table.getDouble(r, unitXColumn);
						double y = table.getDouble(r, unitYColumn);
						float dist = geometry.valueAt(x, y);
						table.putDouble(r, valColumn, dist);
					}
				} catch (Exception err) {
					throw wrapException(err);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	// Replace values inside the polygon with gridded values and export
	// the changed rows into a new table file
	protected void exportGridRows(Table_Abstract table, BinGeometry geometry) {
	
		boolean cancelled = RunState.stopped();
		try {		

			// Create output table
			PolygonPaintable poly = project.getPolygon();
			String attribute = attributeCombo.getSelectedString();
			String tableName = table.name();
			Table_Abstract output = new Table_Memory();
			output.setName(tableName);
			int sysIndexColumn, shotColumn, recColumn, unitXColumn, unitYColumn;
			sysIndexColumn = -9999;
			shotColumn = output.column_append(strings[55], DataType.Int);
			recColumn = output.column_append(strings[45], DataType.Int);
			int origValColumn = output.column_append(attribute, DataType.Double);
			int diffColumn = output.column_append(attribute + strings[34], DataType.Double);
			int newValColumn = output.column_append(strings[16], DataType.Double);
			unitXColumn = output.column_append(strings[26], DataType.Double);
			unitYColumn = output.column_append(strings[33], DataType.Double);
			int statusColum = -9999;
			if (table.column_exists(strings[5])) {
				statusColum = table.column_indexOfColumn(strings[0]);
				sysIndexColumn = output.column_append(strings[0], DataType.Int);
			}

			// Input column indices
			int inShotColumn = table.column_indexOfColumn(strings[21]);
			int inRecColumn = table.column_indexOfColumn(strings[24]);
			int inUnitXColumn = table.column_indexOfColumn(strings[49]);
			int inUnitYColumn = table.column_indexOfColumn(strings[35]);
			int inValColumn = table.column_indexOfColumn(attribute);
			for (int r=0; r<table.row_count(); r++) {
				double val = table.getDouble(r, inValColumn);		
				double x = table.getDouble(r, inUnitXColumn);
				double y = table.getDouble(r, inUnitYColumn);	
				try {
					if (cancelled) return;
					if (!poly.contains(x, y))
						continue;
					float z = geometry.valueAt(x, y);
					table.putDouble(r, inValColumn, z);
					int shot = table.getInt(r, inShotColumn);
					int rec = table.getInt(r, inRecColumn);
					int newRow = output.row_increment();
					output.putInt(newRow, shotColumn, shot);
					output.putInt(newRow, recColumn, rec);
					output.putDouble(newRow, unitXColumn, x);
					output.putDouble(newRow, unitYColumn, y);
					output.putDouble(newRow, origValColumn, val);
					output.putDouble(newRow, diffColumn, z - val);
					output.putDouble(newRow, newValColumn, z);
					if (sysIndexColumn >= 0)
						output.putInt(newRow, sysIndexColumn, table.getInt(r, statusColum));
				} catch (Exception err) {
					throw wrapException(err);
				}
			}
			String exportPath = project.projectPath() + "" + tableName + strings[19];
			output.exportColumn(exportPath);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	// Add points outside the polygon to the grid geometry
	protected int countGridPoints(Table_Abstract table, BinGeometry geometry) {
		
		boolean cancelled = RunState.stopped();
		int pointCount = 0;
		try {
			PolygonPaintable poly = project.getPolygon();
			String attribute = attributeCombo.getSelectedString();
			int unitXColumn = table.column_indexOfColumn(strings[49]);
			int unitYColumn = table.column_indexOfColumn(strings[35]);
			int valColumn = table.column_indexOfColumn(attribute);
			for (int r=0; r<table.row_count(); r++) {
				double unitX = table.getDouble(r, unitXColumn);
				double unitY = table.getDouble(r, unitYColumn);
				double value = table.getDouble(r, valColumn);
				try {
					boolean inside = poly.contains(unitX, unitY);
					if (cancelled) return inside ? 1 : 0;
					if (inside) continue;
					geometry.addPoint(unitX, unitY, (float) value, 1);
					pointCount++;
				} catch (Exception err) {
					throw wrapException(err);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
		
		return pointCount;
	}
	
	// Add points whose values are within range to the grid geometry
	protected int countBoundedPoints(Table_Abstract table, BinGeometry geometry) {
		
		boolean running = RunState.running();
		int pointCount = 0;
		try {
			PolygonPaintable poly = project.getPolygon();
			boolean valid = gridRadio.isSelected() && poly.isValid();
			String attribute = attributeCombo.getSelectedString();
			double min = Tools_Widget.extractDouble(minField, 0, -1e30, 1e30);
			double max = Tools_Widget.extractDouble(maxField, 0, -1e30, 1e30);
			int unitXColumn = table.column_indexOfColumn(strings[49]);
			int unitYColumn = table.column_indexOfColumn(strings[35]);
			int statusColumn = table.column_indexOfColumn(strings[32]);
			int valColumn = table.column_indexOfColumn(attribute);
			for (int r=0; r<table.row_count(); r++) {
				double val = table.getDouble(r, valColumn);
				try {
					int compare = val > min ? 1 : val == min ? 0 : -1;
					if (!running) return compare;
					if (compare < 0 || !(val <= max) || table.getBool(r, statusColumn)) continue;
					double unitX = table.getDouble(r, unitXColumn);
					double unitY = table.getDouble(r, unitYColumn);
					geometry.addPoint(unitX, unitY, (float) val, 1);
					pointCount++;
				} catch (Exception err) {
					throw wrapException(err);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
		
		return pointCount;
	}
	
	// Check all user inputs to make sure the interpolation can run,
	// and show the result in the message label
	protected boolean validateInputs() {
		
		try {
			boolean inputsSelected = receiversCheck.isSelected() || shotsCheck.isSelected();
			boolean outputsSelected = receiverOutputCheck.isSelected() || shotOutputCheck.isSelected();
			runButton.setEnabled(false);
			if (!outputsSelected) {
				messageLabel.setText(strings[13]);
				messageLabel.setForeground(Color.red);
			}
			else if (!inputsSelected) {
				messageLabel.setText(strings[52]);
				messageLabel.setForeground(Color.red);
			}
			else if (!attributeCombo.isEnabled()) {
				messageLabel.setText(strings[31]);					
				messageLabel.setForeground(Color.red);
			} else {
				String attribute = attributeCombo.getSelectedString();
				boolean systemAttribute = attribute.equalsIgnoreCase(strings[49])
						|| attribute.equalsIgnoreCase(strings[35])
						|| attribute.equalsIgnoreCase(strings[21])
						|| attribute.equalsIgnoreCase(strings[24])
						|| attribute.equalsIgnoreCase(strings[2])
						|| attribute.equalsIgnoreCase(strings[18])
						|| attribute.equalsIgnoreCase(strings[40]);
				if (systemAttribute) {
					messageLabel.setText(strings[56]);
					messageLabel.setForeground(Color.red);
				} else {
					messageLabel.setText(strings[44]);
					messageLabel.setForeground(Color.blue);
					runButton.setEnabled(true);
					return true;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
		
	}
	
	// Update label and color string depending upon selection of type of interpolation
	@Override
	public void actionPerformed(ActionEvent event) {
		
		boolean running = RunState.running();
		try {
			minField.setEnabled(rangeRadio.isSelected());
			maxField.setEnabled(rangeRadio.isSelected());
			boolean showWarning = true;
			if (rangeRadio.isSelected()) {
				statusLabel.setText(strings[1]);
				showWarning = !running;
			}
			if (showWarning) {
				statusLabel.setText(strings[51]);
				statusLabel.setForeground(Color.red);
			}
			if (event.getSource() == rangeRadio) {
				statusLabel.setText(strings[20]);
				return;
			} else if (event.getSource() == receiversCheck
					|| event.getSource() ==  receiverOutputCheck
					|| event.getSource() ==  shotsCheck
					|| event.getSource() == shotOutputCheck) {
				updateColumnList();
				return;
			} else if (event.getSource() == runButton) {
				runSelected();
			} else if (event.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		
	}
	
	// Get the database connection of the project
	protected DatabaseConnection getDatabase() {
		try {
			return RefractionContext.getInstance().getDatabase();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	// GenericObjectListener
	@Override
	public void handleGenericObjectListener(Object sender, Object obj) {
		try {
			validateInputs();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// ----------  Encoded String Data -------------
	private static final String[] strings;

	static {
		String[] decoded = new String[58];
		int index = 0, pos = -1;
		String str = "";
		int len = "".length();
		char step = '\u0004';
		int key = 5;
		boolean lastPart = false;
		while (true) {
			if (len == 0) break;
			pos += 1;
			char[] strArr = str.substring(pos, pos + step).toCharArray();
			for (int n = 0; n < strArr.length; n++)
				strArr[n] = (char) (strArr[n] ^ (key ^ (
					(n % 7) == 6 ? 0x74 :
					(n % 7) == 5 ? 0x6b :
					(n % 7) == 4 ? 0x10 :
					(n % 7) == 3 ? 0x5b :
					(n % 7) == 2 ? 0x36 :
					(n % 7) == 1 ? 0x02 :
					0x23)));
			decoded[index++] = new String(strArr).intern();
			if ((pos += step) < len) {
				step = str.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			// switch to the second encoded block
			str = "";
			len = "".length();
			step = '\u001d';
			pos = -1;
			key = 99;
			lastPart = true;
		}
		strings = decoded;
	}

	// Passes an exception through unchanged so it can be rethrown
	private static Exception wrapException(Exception ex) { return ex; }

}
