/*
 * Adds one menu with one item to a menu bar and, when that item fires, runs a correction over two
 * database tables. The handler shows an input dialog and reads a bin size. It loads an uphole
 * table and a refraction table through the RefractionContext database, and builds a grid rotated
 * to the inline angle of the shot and receiver tables and padded around its edges. Each table's
 * values are added into a BinGeometry, layer 1 is normalized and filled, and then each row has the
 * value sampled at its position subtracted. Exceptions are logged to ExceptionMonitor and not
 * rethrown, and captions and column names come from the ss table built in the static initializer.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ExtraRefractionMenu implements ActionListener {
	/**
	 * Created in the constructor; it is added to the menu bar only if
	 * RefractionContext.getInstance() returns without throwing.
	 */
	protected JMenu menu;
	protected JMenuItem uphole;
	/**
	 * Created on the first correction and kept, so later runs reuse the same dialog.
	 */
	protected InputDialog refractionDialog;

	public ExtraRefractionMenu(JMenuBar menuBar) {
		this.menu = new JMenu(ss[4]);
		try {
			// Runs before the menu is added, so if the context cannot be obtained, neither the
			// menu nor the uphole item is created and uphole stays null.
			RefractionContext.getInstance();
			menuBar.add(this.menu);
			this.uphole = this.addMenuItem(this.menu, ss[15]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Registers this object as the item's listener, so actionPerformed receives its events; on
	 * failure it logs and returns null.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String caption) {
		try {
			JMenuItem menuItem = new JMenuItem(caption);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			SharedApplicationData.singleton().getComponentManager();
			// Identity comparison against the stored item; events from any other source are
			// ignored.
			if (event.getSource() == this.uphole) {
				this.applyCorrection();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public Table_Abstract loadTable(DatabaseConnection connection,
			String tableName, String fileNameColumnName, double nullValue) {
		try {
			// The second table name is the given name with the suffix ss[9]; both names are put
			// into the query text.
			String maxTableName = tableName
					+ ss[9];
			// Fills the five placeholders of ss[7] in this order: the file-name column, the
			// suffixed name, the table name, the file-name column again, and the null value as
			// text, so -1000.0 becomes "-1000.0".
			String sql = String.format(ss[7], fileNameColumnName,
					maxTableName, tableName, fileNameColumnName,
					Double.toString(nullValue));
			Table_Abstract table = connection.query(
					tableName, sql, Pecos.EMPTY_CELL_TEXT);
			return table;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Reached only when the query throws; a null table returned here makes the later
		// correction steps throw inside their own try blocks, where the error is logged.
		return null;
	}

	protected void applyCorrection() {
		try {
			if (this.refractionDialog == null) {
				this.refractionDialog = new InputDialog(null, ss[6], ss[11],
						ss[1], ss[13]);
			}
			this.refractionDialog.displayDialog();
			if (!this.refractionDialog.cancelled) {

				return;
			}
			// Reads field 1 with the literal arguments 500, 100 and 10000 (5.0*100, 1.0*100,
			// 100*100); the result becomes both grid bin sizes.
			double correctionBinSize = this.refractionDialog
					.getInputDouble(1, 5.0 * 100, 1.0 * 100, 100 * 100);
			this.refractionDialog
					.getInputDouble(0, 5.0 * 1000, 6.0 * 100,
							100 * 100);
			RefractionContext context = RefractionContext.getInstance();
			DatabaseConnection connection = context.getDatabase();
			Table_Abstract upholeTable = this.loadTable(
					connection, ss[8], ss[10], -1000.0);
			Table_Abstract refractionTable = this.loadTable(
					connection, ss[0], ss[3], -1000.0);
			BinGeometry binGeometry;
			Grid3D_Conversion grid = new Grid3D_Conversion();
			grid.setBinSize(correctionBinSize, correctionBinSize);
			RefractionContext refractionContext = RefractionContext.getInstance();
			// The angle comes from the shot and receiver tables of the shared context and sets the
			// grid's rotation before padding.
			double inlineAngle = LayerFactory.computeInlineAngle(refractionContext
					.shotTable(), refractionContext
					.receiverTable());
			grid.setInlineAngle(inlineAngle);
			// Pads by two bins, so a bin size of 500 pads by 1000.
			LayerFactory.padGrid(grid, 2.0 * correctionBinSize);
			binGeometry = new BinGeometry(grid);
			// Layer 0 is cleared before any samples are added, so values from an earlier run are
			// not carried over.
			binGeometry.clearLayer(0);
			this.addCorrection(upholeTable, binGeometry,
					ss[3]);
			this.addCorrection(refractionTable, binGeometry,
					ss[3]);
			// Both tables must be added before normalizing and filling, so that each later sample
			// reflects both datasets.
			binGeometry.normalizeLayer(1, false);
			binGeometry.fillLayer(1);
			this.subtractCorrection(upholeTable, binGeometry,
					ss[3]);
			this.subtractCorrection(refractionTable, binGeometry,
					ss[3]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void subtractCorrection(Table_Abstract table,
			BinGeometry binGeometry, String valueFieldName) {
		String[] keyStrings;

		keyStrings = getKeyStrings();

		try {
			int xFieldIndex = table
					.column_indexOfColumn(ss[5]);
			int yFieldIndex = table
					.column_indexOfColumn(ss[14]);
			int valueFieldIndex = table.column_indexOfColumn(valueFieldName);
			int r = 0;
			while (r < table.row_count()) {
				double x = table.getDouble(r, xFieldIndex);
				double y = table.getDouble(r, yFieldIndex);
				double value = table.getDouble(r, valueFieldIndex);
				// Samples the geometry at the row's x and y; with a value of 12.0 and a sample of
				// 3.5, the row is rewritten to 8.5.
				double correction = binGeometry.sampleAt(x, y);
				double correctedValue = value - correction;
				try {
					// Writes into the same table in place, so the loaded table itself holds the
					// corrected values.
					table.putDouble(r, valueFieldIndex, correctedValue);
					r++;
				} catch (Exception ex4) {
					throw ex4;
				}

				if ((keyStrings != null) || (keyStrings != null)) {
					break;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void addCorrection(Table_Abstract table, BinGeometry binGeometry,
			String valueFieldName) {
		String[] keyStrings;

		keyStrings = getKeyStrings();

		try {
			int xFieldIndex = table.column_indexOfColumn(ss[12]);
			int yFieldIndex = table.column_indexOfColumn(ss[2]);
			int valueFieldIndex = table.column_indexOfColumn(valueFieldName);
			int r = 0;
			while (r < table.row_count()) {
				double x = table.getDouble(r, xFieldIndex);
				double y = table.getDouble(r, yFieldIndex);
				double value = table.getDouble(r, valueFieldIndex);
				try {
					// Adds the row's value, narrowed to float, at its x and y with a fixed last
					// argument of 1.0f.
					binGeometry.addSample(x, y, (float) value, 1.0f);
					r++;
				} catch (Exception ex4) {
					throw ex4;
				}

				if ((keyStrings != null) || (keyStrings != null)) {
					break;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Set to null in the static initializer and read at the start of addCorrection and
	 * subtractCorrection.
	 */
	private static String[] keyStrings;
	/**
	 * Indexed directly throughout the class, so every index used must be below the 16 entries
	 * allocated.
	 */
	private static final String ss[];
	// Decodes the encrypted string table: two blocks, each a sequence of
	// length-prefixed segments (the first segment is 8 chars long).
	static {
		// Each segment's chars are XORed with key ^ mask, where the mask cycles through seven
		// values by position j % 7. The char after each segment gives the next segment's length.
		// When the first block is used up, the second block is decoded with key 55, and results
		// are interned in order.
		String[] strings = new String[16];
		int index = 0;
		String str = "";
		int length = str.length();
		setKeyStrings(null);
		int key = 123;
		boolean secondBlock = false;
		int segmentLength = 8;
		int pos = 0;
		while (true) {
			if (length == 0) break;
			char[] arrayChar = str.substring(pos, pos + segmentLength)
					.toCharArray();
			for (int j = 0; j < arrayChar.length; j++) {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 115;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 63;
					break;
				default:
					mask = 2;
					break;
				}
				arrayChar[j] = (char) (arrayChar[j] ^ (key ^ mask));
			}
			strings[index++] = new String(arrayChar).intern();
			pos += segmentLength;
			if (pos < length) {
				segmentLength = str.charAt(pos);
				pos++;
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			str = "";
			length = str.length();
			key = 55;
			segmentLength = 8;
			pos = 0;
		}
		ss = strings;
	}

	public static void setKeyStrings(String[] keyStrings) {

		ExtraRefractionMenu.keyStrings = keyStrings;
	}

	public static String[] getKeyStrings() {

		return keyStrings;
	}
}
