/*
 * Lets the user overwrite every row of one column in the current trace table with a single typed
 * value. open reloads the column names from the shared RefractionContext into the combo, checks
 * the selection and shows the dialog modally. Each combo change re-runs validateSelection, which
 * disables OK for six listed column names. OK runs fillColumn, which asks for confirmation and
 * writes the value row by row as an int or a float, depending on the column type. It reports
 * progress through setPercentDone, saves the section and disposes with confirmed set true for the
 * caller to read.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnFillDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener {
	/**
	 * Field initializers at the bottom of the class run before this body, so the widgets used here
	 * already exist.
	 */
	public ColumnFillDialog() {
		
		try {
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget layout1 = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget gridLayout = layout1.createGridLayoutWidget(3, null, 0);
			gridLayout.addSimple(0, new JLabel(encodedStrings[10]), columnCombo);
			gridLayout.addSimple(1, new JLabel(encodedStrings[1]), valueField);
			columnCombo.setPreferredSelected(encodedStrings[12]);
			columnCombo.listener().addListener(this);
			layout1.addComponent(statusLabel, 0);
			// A maximum of 1000 gives tenth-of-a-percent steps, because setPercentDone multiplies
			// its percent by 10.
			progressBar.setMaximum(1000);
			layout1.addComponent(progressBar, 0);
			layout1.addStretch(10);
			LinearLayoutWidget layout2 = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Horizontal, 3, null);
			layout2.addComponent(okButton, 0);
			layout2.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			layout2.addStretch(10);
			
			this.getContentPane().add(layout1, encodedStrings[16]);
			this.getContentPane().add(layout2, encodedStrings[9]);
			
			// Application-modal, so setVisible(true) in open blocks until the dialog is disposed
			// or closed. Closing only hides it and leaves confirmed false.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			// Widens the packed size by 50 pixels and keeps the packed height.
			this.setSize(this.getSize().width + 50, this.getSize().height);
			this.setTitle(encodedStrings[6]);
			this.setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Clamps to 0..99.99 before scaling, so the bar never reaches its 1000 maximum. For example,
	 * 45.37 becomes 453, and 120 becomes 999 after int truncation.
	 */
	@Override
	public void setPercentDone(double percent) {
		
		try {
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);
			this.progressBar.setValue((int)(10 * percent));
			// fillColumn runs on the Swing event thread from actionPerformed, so an ordinary
			// repaint would wait until the loop ends. Painting now keeps the bar moving during the
			// fill.
			this.progressBar.paintImmediately(0, 0, 500, 30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	public void setMessage(String message) {
		
		
	}
	
	/**
	 * Logs any failure and returns null, so callers must handle a null connection.
	 */
	protected DatabaseConnection getDataSource() {
		
		try {
			return RefractionContext.getInstance().getDatabase();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent ie) {
		
		
	}
	
	/**
	 * Runs on every open, so the combo reflects the trace table's columns as they are then, not as
	 * they were when the dialog was built.
	 */
	protected void loadColumns() {
		
		try {
			ArrayList<String> columnList = RefractionContext.getInstance().
				getTraceData().traceTable().columns();
			columnCombo.setStringArray(columnList);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/**
	 * Must be called to show the dialog. It resets confirmed, refreshes the columns and progress,
	 * and sets OK's enabled state before the modal setVisible call, which returns only after the
	 * dialog closes.
	 */
	public void open() {
		
		try {
			confirmed = false;
			loadColumns();
			progressBar.setValue(0);
			validateSelection();
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Compares the selected name case-insensitively against six listed names. A match disables OK,
	 * shows a red status and returns false; any other name enables OK and returns true. Any
	 * exception, such as one from a null selection, is logged and counted as invalid.
	 */
	protected boolean validateSelection() {
		
		try {
			String columnName = columnCombo.getSelectedString();
			boolean fail =
				columnName.equalsIgnoreCase(encodedStrings[8])
			 || columnName.equalsIgnoreCase(encodedStrings[0])
			 || columnName.equalsIgnoreCase(encodedStrings[13])
			 || columnName.equalsIgnoreCase(encodedStrings[5])
			 || columnName.equalsIgnoreCase(encodedStrings[15])
			 || columnName.equalsIgnoreCase(encodedStrings[4]);
			if (fail) {
				this.okButton.setEnabled(false);
				this.statusLabel.setText(encodedStrings[3]);
				this.statusLabel.setForeground(Color.red);
				return false;
			} else {
				this.statusLabel.setText(encodedStrings[11]);
				this.okButton.setEnabled(true);
				return true;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
		
	}
	
	/**
	 * Registered on the column combo's listener in the constructor, so each notification from the
	 * combo re-checks whether OK may be used.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object userData) {
		
		try {
			validateSelection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Validates again before writing, because it is reached straight from the OK button.
	 */
	protected void fillColumn() {
		
		try {
			boolean valid = validateSelection();
			if (!valid) {
				return;
			}
			String columnName = columnCombo.getSelectedString();
			int confirm = JOptionPane.showConfirmDialog(this,
					encodedStrings[2] + columnName + "",
					encodedStrings[7], JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, null);
			// Only OK_OPTION, whose value is 0, goes on. Cancel or closing the prompt leaves the
			// table untouched and the dialog open.
			if (confirm != 0) {
				return;
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			ITraceTable traceTable = RefractionContext.getInstance().
				getTraceData().traceTable();
			int column = traceTable.column_indexOfColumn(columnName);
			DataType type = traceTable.column_type(column);
			// Int and Short columns take an integer from the text field, passing a default of 0
			// and bounds of plus or minus 100000000 to the extractor. Every other type is written
			// as a float read the same way.
			if (type == DataType.Int || type == DataType.Short) {
				int value =
					Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
				// rowCount is re-read on each loop test. Progress is reported every 10000 rows,
				// starting at row 0. With 250000 rows, row 50000 reports 20.0 percent, which shows
				// as 200 on the bar.
				for (long i = 0; i < traceTable.rowCount(); i++) {
					traceTable.putInt(i, column, value);
					if (i % 10000 == 0) {
						long rowCount = traceTable.rowCount();
						this.setPercentDone(100.0 * i / rowCount);
					}
				}
			} else {
				float value = (float)
					Tools_Widget.extractDouble(valueField, 0, -100000000, 100000000);
				for (long i = 0; i < traceTable.rowCount(); i++) {
					traceTable.putFloat(i, column, value);
					if (i % 10000 == 0) {
						long rowCount = traceTable.rowCount();
						this.setPercentDone(100.0 * i / rowCount);
					}
				}
			}
			// Saves only after all rows are written. It then restores the cursor and progress bar
			// and sets confirmed before disposing, so the caller sees true once the modal call in
			// open returns.
			traceTable.saveCurrentSection();
			this.setCursor(Cursor.getDefaultCursor());
			this.progressBar.setValue(0);
			this.confirmed = true;
			this.dispose();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	/**
	 * OK hands off to fillColumn, which closes the dialog only after a completed fill. Cancel
	 * disposes with confirmed still false, and other sources are ignored. The catch puts back the
	 * default cursor before logging.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		try {
			if (ae.getSource() == okButton) {
				this.fillColumn();
				return;
			}
			if (ae.getSource() != cancelButton) {
				return;
			}
			this.dispose();
		} catch (Exception e) {
			this.setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(e);
		}
	}
	
	protected JButton okButton = new JButton(encodedStrings[17]);
	protected JButton cancelButton = new JButton(encodedStrings[14]);
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JTextField valueField = new JTextField("");
	protected JLabel statusLabel = new JLabel(" ");
	protected JProgressBar progressBar = new JProgressBar();
	
	/**
	 * Reset by each open and set true only by a completed fill; the caller reads it after open
	 * returns.
	 */
	public boolean confirmed = false;
	
    /**
     * Filled once when the class loads, before any field initializer or constructor reads it.
     */
    private static final String[] encodedStrings = decode();

	// Each block holds XOR-masked strings, every string followed by the length of the next one.
	private static String[] decode() {
		final String[] decodedStrings = new String[18];
		final String[] sources = { "", "" };
		final int[] firstLengths = { 10, 6 };
		final char[] keys = { 56, 109 };
		int insertIndex = 0;
		for (int part = 0; part < sources.length; part++) {
			final String source = sources[part];
			int sourceLength = source.length();
			int keyLength = firstLengths[part];
			char key = keys[part];
			// Starts at -1 because the loop increments before each substring. The same increment
			// steps past the length character read at the end of the previous pass.
			int i = -1;
			while (true) {
				if (sourceLength == 0) break;
				i++;
				String word = source.substring(i, i + keyLength);
				char[] wordArray = word.toCharArray();
				int wordArrayLength = wordArray.length;
				for (int j = 0; j < wordArrayLength; j++) {
					int xor = key ^ switch (j % 7) {
						case 0  -> (char)96;
						case 1  -> (char)73;
						case 2  -> (char)78;
						case 3  -> (char)67;
						case 4  -> (char)108;
						case 5  -> (char)40;
						default -> (char)96;
					};
					wordArray[j] = (char)(wordArray[j] ^ xor);
				}
				// Strings are stored in order across both blocks, so insertIndex keeps counting
				// from the first block into the second.
				decodedStrings[insertIndex++] = new String(wordArray).intern();
				i += keyLength;
				if (i >= sourceLength) {
					break;
				}
				keyLength = source.charAt(i);
			}
		}
		return decodedStrings;
	}
}
