package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

public class PathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected RefractionContext project;
	protected JTable table = new JTable();
	protected JButton applyToSelectedButton;
	protected JButton applyToAllButton;
	protected Table_Abstract data;
	protected JButton okButton;
	protected JButton cancelButton;

	// Marks each row by whether its data file exists in the row's directory.
	protected void resolvePaths() {
		final boolean allowed = isAllowed();
		try {
			this.data.column_indexOfColumn(strings[1]);
			final int dataIndex = this.data.column_indexOfColumn(strings[19]);
			final int pathIndex = this.data.column_indexOfColumn(strings[12]);
			final int appendIndex = this.data.column_append(strings[20], DataType.Text);
			for (int i=0; i<this.data.row_count(); i++) {
				final String recordName = this.data.getString(i, dataIndex);
				final String path = this.data.getString(i, pathIndex);
				String dataFileName = "";
				if (!allowed) {return;}
				if (recordName.endsWith(strings[0])) {
					dataFileName = recordName.substring(0, recordName.length()-strings[17].length());
				} else {
					dataFileName = recordName;
				}
				final String fileName = path + dataFileName;
				final String alternateFileName = fileName + strings[13];
				if (Tools_FileSystem.exists_file(fileName)) {
					this.data.putString(i, appendIndex, strings[10]);
				} else if (Tools_FileSystem.exists_file(alternateFileName)) {
					this.data.putString(i, appendIndex, strings[21]);
				} else {
					this.data.putString(i, appendIndex, strings[2]);
				}
			}
			this.table.setModel(new EditableTableModel(this.data));
		} catch (final Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override public void handleGenericObjectListener(final Object source, final Object value) {
	}

	@Override public void actionPerformed(final ActionEvent evt) {
		final boolean allowed = isAllowed();
		try {
			do {
				if (evt.getSource()==this.applyToSelectedButton) {
					final int[] rows = this.table.getSelectedRows();
					if (rows==null) {break;}
					if (rows.length<1) {break;}
					final String path = Tools_Chooser.getDirectory(strings[5]);
					if (path==null) {break;}
					final int pathIndex = this.data.column_indexOfColumn(strings[6]);
					for (final int row : rows) {
						this.data.putString(row, pathIndex, path);
						if (!allowed) {return;}
					}
					resolvePaths();
				}
				if (evt.getSource()==this.applyToAllButton) {
					final String path = Tools_Chooser.getDirectory(strings[9]);
					if (path==null) {break;}
					final int pathIndex = this.data.column_indexOfColumn(strings[12]);
					for (int i=0; i<this.data.row_count(); i++) {
						this.data.putString(i, pathIndex, path);
						if (!allowed) {return;}
					}
					resolvePaths();
				}
				if (evt.getSource()==this.okButton) {
					final Table_Abstract oldTable = Table_Memory.readTable(this.project.projectPath(), strings[7]);
					final int newColumnIndex = oldTable.column_indexOfColumn(strings[12]);
					final int oldColumnIndex = this.data.column_indexOfColumn(strings[12]);
					for (int i=0; i<this.data.row_count(); i++) {
						final String path = this.data.getString(i, oldColumnIndex);
						oldTable.putString(i, newColumnIndex, path);
						if (!allowed) {dispose(); return;}
					}
					oldTable.saveToPath(this.project.projectPath());
					this.project.setModified(false);
					dispose();
				}
				if (evt.getSource()!=this.cancelButton) {break;}
				dispose();
			} while (false);
		} catch (final Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public PathDialog() {
		try {
			this.project = RefractionContext.getInstance();
			this.data = Table_Memory.readTable(this.project.projectPath(), strings[4]);
			getContentPane().setLayout(new BorderLayout());
			final LinearLayoutWidget mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			final LinearLayoutWidget columnWidget = mainWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			this.applyToAllButton = columnWidget.createButton(strings[14], this, 0);
			this.applyToSelectedButton = columnWidget.createButton(strings[8], this, 0);
			final int weight = 10;
			columnWidget.addStretch(weight);
			mainWidget.addComponent(new JScrollPane(this.table), weight);
			this.table.setGridColor(Color.LIGHT_GRAY);
			this.table.setShowGrid(true);
			final LinearLayoutWidget row2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			row2.addStretch(weight);
			this.okButton = row2.createButton(strings[16], this, 0);
			this.cancelButton = row2.createButton(strings[18], this, 0);
			row2.addStretch(weight);
			getContentPane().add(mainWidget, strings[11]);
			getContentPane().add(row2, strings[15]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			if (this.data == null) {dispose(); return;}
			resolvePaths();
			setSize(750, 450);
			setTitle(strings[3]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		} catch (final Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static boolean disabled;

	public static void setDisabled(final boolean disabled) {
		PathDialog.disabled = disabled;
	}

	public static boolean getDisabled() {
		return PathDialog.disabled;
	}

	public static boolean isAllowed() {
		if (!getDisabled()) {return true;}
		return false;
	}

	private static final String[] strings;

	// Decodes the string table used by this dialog.
	static {
		final String[] result = new String[22];
		int resultIndex = 0;
		setDisabled(false);
		String encoded = "";
		int encodedLength = "".length();
		char segmentLength = '\u0006';
		int offset = -1;
NEXT:
		while (true) {
			if (encodedLength == 0) break;
			int key = 115;
			offset++;
			String segment = encoded.substring(offset, offset + segmentLength);
			int mode = -1;
			while (true) {
				final char[] chars = segment.toCharArray();
				for (int i=0; i<chars.length; i++) {
					final int mask;
					switch (i % 7) {
					case 0: mask = 101; break;
					case 1:
					case 2: mask = 44; break;
					case 3: mask = 52; break;
					case 4: mask = 73; break;
					case 5: mask = 105; break;
					default: mask = 34; break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				result[resultIndex++] = new String(chars).intern();
				offset += segmentLength;
				if (mode == 0) {
					if (offset >= encodedLength) {break NEXT;}
					segmentLength = encoded.charAt(offset);
				} else {
					if (offset < encodedLength) {
						segmentLength = encoded.charAt(offset);
						continue NEXT;
					}
					encoded = "";
					encodedLength = "".length();
					segmentLength = '\u0006';
					offset = -1;
				}
				key = 91;
				offset++;
				segment = encoded.substring(offset, offset + segmentLength);
				mode = 0;
			}
		}
		strings = result;
	}

}
