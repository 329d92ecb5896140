/*
 * A tabbed Swing view over one GeometryIndex loaded from a path. The first three tabs each pair a
 * DataTablePanel, which picks a file and shows its text, with a TabState holding a result grid, a
 * refresh button and a status label. These are followed by a settings pane, an editor panel and an
 * import panel built on the same GeometryIndex. loadTable parses a panel's lines into a fresh
 * Table_Memory, registers it in settings.tables under the tab's key, and then shows it or a red
 * status. The constructor's refresh() and the refresh buttons both lead to loadTable, while
 * file-picker events write the chosen file name back into settings.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.ASCII.DataTablePanel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Serves as both the button listener and the generic-object listener; buildPanel registers it on
 * every panel and button.
 */
public class GeometryTabs extends JTabbedPane implements ActionListener, GenericObjectListener.Listener {

	/**
	 * Shared by all six tabs; loadTable replaces entries in its tables map, and file-picker events
	 * update its values.
	 */
	protected GeometryIndex settings;

	protected DataTablePanel leftPanel;
	protected DataTablePanel rightPanel;
	protected DataTablePanel bottomPanel;
	protected TabState leftTab;
	protected TabState rightTab;
	protected TabState bottomTab;
	protected CheckedSettingsPane geometryTab;
	protected GeometryEditorPanel chartTab;
	protected SegyImportPanel summaryTab;
	/**
	 * Static, so every instance shares it; when false, loadTable parses no lines and only tests
	 * the first line's prefix.
	 */
	private static boolean debugEnabled;

	/**
	 * Eleven slots: indices 3, 9, 6, 10, 5 and 8 are tab titles, and 0, 1, 2, 4 and 7 are status
	 * texts set by loadTable.
	 */
	private static final String[] tabTitles;

	static {
		String[] strings = new String[11];
		int index = 0;

		String encoded = "";
		int encodedLength = encoded.length();

		// Runs once at class initialisation, before any TabState constructor reads the flag.
		setDebug(true);

		// Walks the source in segments, reading each segment's length from the char just before
		// it. Each char is XORed with a seed and a mask cycling over seven values, and the
		// interned result fills the next slot. When the source runs out, it switches to a second
		// source with seed 95 and segment length 8.
		int segmentLength = 41;
		int pos = -1;
		outer:
		while (true) {
			if (encodedLength == 0) break;
			int keySeed = 94;
			pos += 1;
			String chunk = encoded.substring(pos, pos + segmentLength);
			int mode = -1;

			while (true) {
				char[] work = chunk.toCharArray();
				int len = work.length;

				for (int idx = 0; len > idx; idx++) {
					int mask;
					switch (idx % 7) {
					case 0:
						mask = 98;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 90;
						break;
					case 3:
						mask = 14;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 72;
						break;
					}
					work[idx] ^= keySeed ^ mask;
				}

				String word = new String(work).intern();
				switch (mode) {
				case 0:
					strings[index++] = word;
					pos += segmentLength;
					if (pos < encodedLength) {
						segmentLength = encoded.charAt(pos);
						break;
					}
					break outer;
				default:
					strings[index++] = word;
					pos += segmentLength;
					if (pos < encodedLength) {
						segmentLength = encoded.charAt(pos);
						continue outer;
					}
					encoded = "";
					encodedLength = encoded.length();
					segmentLength = 8;
					pos = -1;
					break;
				}

				keySeed = 95;
				pos += 1;
				chunk = encoded.substring(pos, pos + segmentLength);
				mode = 0;
			}
		}
		tabTitles = strings;

	}

	public GeometryTabs(String path) {
		try {
			// Must come first because each DataTablePanel takes its checker from settings; any
			// exception skips all later steps and leaves their fields null.
			settings = new GeometryIndex(path);

			leftPanel = new DataTablePanel(false, true, settings.getChecker(GeometryIndex.mainTableName));
			rightPanel = new DataTablePanel(false, true, settings.getChecker(GeometryIndex.auxTableName));
			bottomPanel = new DataTablePanel(false, true, settings.getChecker(GeometryIndex.detailTableName));
			leftTab = new TabState();
			rightTab = new TabState();
			bottomTab = new TabState();
			addTab(tabTitles[3], buildPanel(leftPanel, leftTab, "", GeometryIndex.mainTableName));
			addTab(tabTitles[9], buildPanel(rightPanel, rightTab, "", GeometryIndex.auxTableName));
			addTab(tabTitles[6], buildPanel(bottomPanel, bottomTab, "", GeometryIndex.detailTableName));
			geometryTab = new CheckedSettingsPane(settings);
			addTab(tabTitles[10], geometryTab);
			chartTab = new GeometryEditorPanel(settings);
			addTab(tabTitles[5], chartTab);
			summaryTab = new SegyImportPanel(settings);
			addTab(tabTitles[8], summaryTab);
			// Loads right, bottom, then left; each call catches its own errors, so one failing tab
			// does not stop the others.
			refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void refresh() {
		try {
			loadTable(rightPanel.getModel().getLines(), rightPanel.getModel(), rightTab);
			loadTable(bottomPanel.getModel().getLines(), bottomPanel.getModel(), bottomTab);
			loadTable(leftPanel.getModel().getLines(), leftPanel.getModel(), leftTab);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Matches the source by identity against each tab's refresh button and reloads only that tab;
	 * other sources are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == rightTab.refreshButton) {
				loadTable(rightPanel.getModel().getLines(), rightPanel.getModel(), rightTab);
			} else if (e.getSource() == bottomTab.refreshButton) {
				loadTable(bottomPanel.getModel().getLines(), bottomPanel.getModel(), bottomTab);
			} else if (e.getSource() == leftTab.refreshButton) {
				loadTable(leftPanel.getModel().getLines(), leftPanel.getModel(), leftTab);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Needs tab.key and tab.prefix set by buildPanel first. The grid is cleared and a new table
	 * registered before any check, so even an early return replaces whatever the tab previously
	 * put in settings.tables.
	 */
	protected void loadTable(ArrayList<String> lines, AsciiFormat checker, TabState tab) {
		boolean z = isDebug();
		try {
			tab.model.getTable().setModel(new DefaultTableModel());
			tab.table = new Table_Memory();
			settings.tables.put(tab.key, tab.table);
			if (lines.size() < 1) {
				tab.statusLabel.setText(tabTitles[1]);
				tab.statusLabel.setForeground(Color.red);
				return;
			} else if (checker.getRecords().size() < 1) {
				tab.statusLabel.setText(tabTitles[0]);
				tab.statusLabel.setForeground(Color.red);
				return;
			}
			Table_Abstract p = tab.table;
			// When createColumns returns false, nothing is parsed and status text 7 is shown.
			if (checker.createColumns(p)) {
				int count = 0;
				for (int i = 0; i < lines.size(); i++) {
					boolean y = false;
					String line = lines.get(i);
					try {
						y = line.startsWith(tab.prefix);
						if (z) {
							if (y)
								checker.parseLine(p, line);
						}
					} catch (Exception x) {
						// unwrap returns the same exception, so a parse error on any line abandons
						// the loop; the outer catch reports it, leaving the grid empty and the
						// status label unchanged.
						throw unwrap(x);
					}

					// with the flag cleared only the first line is checked
					if (!z) {
						count = y ? 1 : 0;
						break;
					}
				}
				// With the flag set, the count comes from the table; for example, if row_count
				// returns 3, the status reads text 2 followed by "3" in blue.
				if (z)
					count = p.row_count();
				if (count < 1) {
					p = null;
					tab.statusLabel.setText(tabTitles[4]);
					tab.statusLabel.setForeground(Color.red);
				} else {
					// In non-debug mode this still shows row_count, although no line was parsed
					// into the table.
					tab.statusLabel.setText(tabTitles[2] + p.row_count());
					tab.statusLabel.setForeground(Color.blue);
					// Wraps the same table object that was put into settings.tables.
					tab.model.getTable().setModel(new EditableTableModel(tab.table));
				}
			} else {
				tab.statusLabel.setText(tabTitles[7]);
				tab.statusLabel.setForeground(Color.red);
			}
		} catch (Exception ex2) {
			ExceptionMonitor.add(ex2);
		}
	}

	/**
	 * aNewValue is ignored; the file name is read from the matching panel's search field and
	 * stored under that tab's table key.
	 */
	@Override
	public void handleGenericObjectListener(Object aSource, Object aNewValue) {
		try {
			if (aSource == leftPanel.getSearchField()) {
				settings.putValue(GeometryIndex.mainTableName, leftPanel.getSearchField().getFileName());
			} else if (aSource == rightPanel.getSearchField()) {
				settings.putValue(GeometryIndex.auxTableName, rightPanel.getSearchField().getFileName());
			} else if (aSource == bottomPanel.getSearchField()) {
				settings.putValue(GeometryIndex.detailTableName, bottomPanel.getSearchField().getFileName());
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Restores the file path and search text from the first and second settings for the key. It
	 * lays the panel's top and main parts side by side above a column holding the refresh row and
	 * the grid. On an exception it returns null, which addTab then receives.
	 */
	protected JComponent buildPanel(DataTablePanel panel, TabState t, String prefix, String key) {
		/* Build our GUI */
		try {
			panel.getModel().getBroadcaster().addListener(this);
			panel.getSearchField().getListener().addListener(this);
			JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			panel.setFilePath(settings.getFirstSetting(key));
			panel.setSearchText(settings.getSecondSetting(key));
			panel.setEditEnabled(false);
			panel.setFilePanelHidden(false);
			sp.setLeftComponent(panel.getTopPanel());
			sp.setRightComponent(panel.getMainPanel());
			// loadTable depends on these two values.
			t.prefix = prefix;
			t.key = key;
			LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);
			LinearLayoutWidget row = column.createHorizontal(0, null, 0);
			row.addComponent(t.refreshButton, 0);
			row.addComponent(t.statusLabel, 10);
			t.refreshButton.addActionListener(this);
			column.addComponent(t.model, 10);
			JSplitPane sp2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			sp2.setTopComponent(sp);
			sp2.setBottomComponent(column);
			return sp2;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	public static void setDebug(boolean v) {
		debugEnabled = v;
	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	/**
	 * Always the inverse of isDebug.
	 */
	public static boolean isRelease() {
		return !isDebug();
	}

	protected class TabState {
		public boolean dirty = false;
		public String prefix = "";
		public String key = "";
		public TableWidget model = new TableWidget();
		public JButton refreshButton = new JButton(buttonCaption);
		public JLabel statusLabel;
		public Table_Abstract table;
		/**
		 * Assigned in the static block below, which finishes before any instance initializer reads
		 * it for the button.
		 */
		private static final String buttonCaption;

		protected TabState() {
			boolean z = isDebug();
			statusLabel = new JLabel("", SwingConstants.CENTER);
			table = new Table_Memory();
			// While the RefractionContext counter is zero, each new TabState inverts the shared
			// flag; if the counter stays zero, the three built by the constructor flip it three
			// times, leaving it opposite to its starting value.
			if (RefractionContext.getCounter() == 0) {
				setDebug(!z);
			}
		}

		static {
			// Uses the same XOR scheme, with seed 28 and its own seven-value mask cycle, to
			// produce the button caption.
			char[] work = "".toCharArray();
			int len = work.length;

			for (int keySeed = 28, idx = 0; len > idx; idx++) {
				int mask;
				switch (idx % 7) {
				case 0:
					mask = 59;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 58;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 107;
					break;
				case 5:
					mask = 116;
					break;
				default:
					mask = 90;
					break;
				}
				work[idx] ^= keySeed ^ mask;
			}

			String word = new String(work).intern();
			buttonCaption = word;
		}

	}

	/**
	 * Returns its argument unchanged.
	 */
	private static Exception unwrap(Exception x) {
		return x;
	}

}
