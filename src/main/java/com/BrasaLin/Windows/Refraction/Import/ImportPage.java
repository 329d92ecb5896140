/*
 * Wizard page that runs a trial import of the wizard's file list through the current plugin and
 * shows the result. The run button triggers reloadTables, which filters the files, feeds each one
 * to loadDataset, and builds shot and receiver tables through two TableParser instances. It then
 * fills the tabs, the basemap and an editable header map. The two radio buttons choose a line
 * number length of 3 or 4, held in SharedApplicationData and applied by truncateLineNumbers.
 * applySettings commits header-map edits and registers the chosen extra headers with the plugin,
 * and failures go to ExceptionMonitor instead of propagating.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Display.AxisDirection;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Plugins.EnsembleSequenceViewer;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ImportPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener {

	//resource strings, decoded when the class is loaded
	private static final String[] STRINGS;

	static {
		// The two decode calls fill one shared 31-slot array. The second call starts at the index
		// returned by the first, so its strings follow the first block without overwriting it.
		String[] strings = new String[31];
		int count = decode(strings, 0, "", '\n', 111);
		decode(strings, count, "", '\b', 120);
		STRINGS = strings;
	}

	protected JRadioButton firstRadio = new JRadioButton("");
	protected JRadioButton secondRadio = new JRadioButton("");
	protected ButtonGroup radioGroup = new ButtonGroup();
	/**
	 * Supplies fileList and useHeaders, which reloadTables and loadDataset read on every run.
	 */
	protected SegyImportSettings wizard;

	protected LinearLayoutWidget panel;
	protected EnsembleSequenceViewer pluginPanel;
	protected JButton runButton; //start loading from file
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER); //shows the import result
	protected JTextField pathField = new JTextField(STRINGS[18]);

	
	//the tables, of course
	protected JTable shotTable = new JTable(); //shots
	protected JTable receiverTable = new JTable(); //receivers
	protected JTable sourceTable = new JTable(); //ordered list of all sources
	protected JTable geometryTable = new JTable(); //ordered list of all receivers
	protected TableWidget headerTable = new TableWidget(); //header map
	protected PlotPanel plotPanel; //basemap of assorted data
	
	//tables and their parsers
	protected Table_Abstract shotData;
	/**
	 * Each parser writes into the table beside it. Both are recreated on every reload, so the
	 * conflict counts they report cover only the current run.
	 */
	protected TableParser shotParser;
	protected Table_Abstract receiverData;
	protected TableParser receiverParser;
	
	//processing counts, used for the progress bar
	protected long traceCount = 0; //the actual number of traces read
	/**
	 * Reset to 0 at the start of reloadTables and not changed elsewhere here, yet it is the
	 * divisor for the 0 to 1000 progress scale in loadDataset.
	 */
	protected long expectedTraces = 0; //expected number of traces, used to scale the progress bar
	
	
    public ImportPage(SegyImportSettings settings) {
        // Vertical layout with spacing 3; the labels, radios and content panel are stacked in the
        // order they are added.
        super(Direction.Vertical, 3, null);

    	
    	try {
    		wizard = settings;

            JLabel usi = new JLabel(STRINGS[5]);
            JLabel rqp = new JLabel(STRINGS[21]);
            JLabel paa = new JLabel(STRINGS[17]);
            usi.setForeground(Color.BLUE);
            rqp.setForeground(Color.BLUE);
            paa.setForeground(Color.BLUE);
            
            this.addComponent(usi, 0);
            this.addComponent(rqp, 0);
            this.addComponent(paa, 0);
            
            this.addComponent(firstRadio, 0);
            this.addComponent(secondRadio, 0);
            
            radioGroup.add(firstRadio);
            radioGroup.add(secondRadio);
            // Selected before the item listeners are attached, so no itemStateChanged fires during
            // construction. The line number length is first written when the radios are toggled or
            // applySettings runs.
            firstRadio.setSelected(true); //always default to 3
            firstRadio.addItemListener(this);
            secondRadio.addItemListener(this);
    		
    		this.addComponent(this.createContent(), 0);
    		
    	} catch (Exception e) {
    		ExceptionMonitor.add(e);
    	}

    }
	    

	@Override
	//just one button to handle
	public void actionPerformed(ActionEvent e) {
		
		try {
			// Only runButton is registered with this listener by createContent; any other source
			// falls through to the empty generic handler.
			if (e.getSource() == runButton) {
				
				//refresh the contents of the tables
				this.reloadTables();
						
			} else {
				handleGenericObjectListener(null, null);
			}
		
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}

		
		
	}
	
	public void handleGenericObjectListener(Object obj, Object payload) {
		//LinearLayoutContainer has a generic object listener by default and that's not what i need
	}
	
	@Override
	public void applySettings() {
		
		try {

			try {
				// Same mapping as itemStateChanged. It is repeated here so the stored length
				// matches the radios even if they were never toggled.
				if (firstRadio.isSelected()) {
					SharedApplicationData.singleton().setLineNumberLength(3);
				} else {
					SharedApplicationData.singleton().setLineNumberLength(4);
				}
			} catch (Exception e3) {
				throw e3;
			}
			
			try {
				// An open cell editor holds its value outside the model. Stopping it commits that
				// value, so registerHeaders sees the last typed entry rather than the old one.
				if (headerTable.getTable().isEditing()) {
					headerTable.getTable().getCellEditor().stopCellEditing();
				}
			} catch (Exception x) {
				throw x;
			}
			
			//grab any changes made to the header table and put them into the dictionary
			registerHeaders();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}

	@Override
	public void onEnter() {
		try {
			this.isComplete();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public boolean isComplete() {
		//can this run?
		return true;
	}
	
	@Override
	public void onLeave() {}
	
	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			
			try {
				// Swing sends item events to both radios on a switch, one for deselect and one for
				// select, so this runs twice per change. Each pass reads the currently selected
				// radio, so both passes write the same length.
				if (firstRadio.isSelected()) {
					SharedApplicationData.singleton().setLineNumberLength(3);
				} else {
					SharedApplicationData.singleton().setLineNumberLength(4);
				}
			} catch (Exception e1) {
				throw e1;
			}
			
			try {
				// Truncation needs both tables, which exist only after a run has created them in
				// reloadTables.
				if (shotData != null) {
					if(receiverData != null) {
						this.truncateLineNumbers();
					}
				} //nothing loaded yet
			} catch (Exception e1) {
				throw e1;
			}
			
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}
	
	protected JComponent createContent() {
		
		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);
			
			//row with the button that kicks off the loading
			LinearLayoutWidget buttons = panel.createHorizontal(3, null, 0);
			
			runButton = buttons.createButton(STRINGS[30], this, 0);
			buttons.addComponent(progressBar, 4);
			buttons.addComponent(statusLabel, 12);
			
			// The 0 to 1000 range matches the 1000.0 scale factor used in loadDataset.
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);
			
			//the container for all of the tables
			JTabbedPane tabs = new JTabbedPane();
			
			//the shots
			tabs.addTab(STRINGS[26], new JScrollPane(shotTable));
			shotTable.setGridColor(Color.black);
			shotTable.setShowGrid(true);
			
			//the receivers
			tabs.addTab(STRINGS[13], new JScrollPane(receiverTable));
			receiverTable.setGridColor(Color.black);
			receiverTable.setShowGrid(true);
			
			//source geometry
			tabs.addTab(STRINGS[7], new JScrollPane(sourceTable));
			sourceTable.setGridColor(Color.black);
			sourceTable.setShowGrid(true);
			
			//receiver geometry
			tabs.addTab(STRINGS[4], new JScrollPane(geometryTable));
			geometryTable.setGridColor(Color.black);
			geometryTable.setShowGrid(true);
			
			//the basemap
			plotPanel = new PlotPanel(false);
			plotPanel.setAutoScale(true, true);
			tabs.addTab(STRINGS[6], plotPanel);

			//header map
			tabs.addTab(STRINGS[16], new JScrollPane(headerTable));
			headerTable.getTable().setGridColor(Color.black);
			headerTable.getTable().setShowGrid(true);
			
			panel.addComponent(tabs, 10);

			return panel;
		
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		return null;
		
	}
	
	//clears the tables and reloads them from the selected files
	protected void reloadTables() {
		
		try {

			// Empty models are set first so the old results disappear before the new load starts.
			shotTable.setModel(new DefaultTableModel());
			receiverTable.setModel(new DefaultTableModel());
			sourceTable.setModel(new DefaultTableModel());
			geometryTable.setModel(new DefaultTableModel());
			headerTable.getTable().setModel(new DefaultTableModel());
			
			progressBar.setValue(0);
			
			shotData = new Table_Memory();
			shotData.setName(STRINGS[3]);
			shotParser = new TableParser(shotData);
			
			receiverData = new Table_Memory();
			receiverData.setName(STRINGS[19]);
			receiverParser = new TableParser(receiverData);
		
			//the files the current plugin accepts
			List<String> filteredNames = new ArrayList<String>();
			expectedTraces = 0;
			traceCount = 0;
			statusLabel.setForeground(Color.red);
			
			// Files the current plugin rejects with quickCheckFile are never opened.
			for (String sf : wizard.fileList) {
				if (PluginManager.singleton().currentPlugin().quickCheckFile(sf)) {
					filteredNames.add(sf);
				}
			}
			
			//stop loading files once there are too many conflicts
			long s = 0;
			for (String f : filteredNames) {
				// The combined conflict count is checked before each file. Once it reaches 100000,
				// the remaining files are skipped but the loop still runs to the end.
				s = receiverParser.totalConflicts() + shotParser.totalConflicts();
				if (s < 100000) {
					loadDataset(f);
				}
			}
			
			progressBar.setValue(0);
			
			// A run is reported as clean only when both parsers report zero conflicts. The blue
			// message is then formatted with the shot row count, the receiver row count and the
			// trace count, in that order.
			if ((s =(shotParser.totalConflicts() + receiverParser.totalConflicts())) < 1) {
				
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(String.format(STRINGS[22],
						shotData.row_count(), receiverData.row_count(), (int)traceCount));
			
			} else {
				
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[1]);
				
			}
			
			Table_Memory srcHeaderTable = PluginManager.singleton().currentPlugin().getHeaderTable();
			
			shotTable.setModel(new EditableTableModel(shotData));
			receiverTable.setModel(new EditableTableModel(receiverData));
			// The source and receiver geometry tabs show the parsers' simple tables, while the
			// first two tabs show the full tables.
			sourceTable.setModel(new EditableTableModel(shotParser.createSimpleTable()));
			geometryTable.setModel(new EditableTableModel(receiverParser.createSimpleTable()));

			
			JComboBox type = new JComboBox();
			type.addItem(STRINGS[3]);
			type.addItem(STRINGS[19]);
			type.addItem(STRINGS[27]);
			
			EditableTableModel model = new EditableTableModel(srcHeaderTable);
			
			headerTable.getTable().setModel(model);
			
			List<String> list = new ArrayList<String>();
			list.add(STRINGS[3]);
			list.add(STRINGS[19]);
			list.add(STRINGS[27]);
			
			EditableTableModel.ComboCellEditor sEditor = model.createComboEditor(list);
			EditableTableModel.TextCellRenderer sRend = model.createTextRenderer();
			
			// Column 1 of the header map is edited through a combo box limited to the three
			// entries in list.
			headerTable.getTable().getColumnModel().getColumn(1).setCellEditor(sEditor);
			headerTable.getTable().getColumnModel().getColumn(1).setCellRenderer(sRend);
			
			model.setColumnEditable(1, true);
			model.setColumnEditable(2, true);
			
			String name;
			// Any row whose column-2 value has more than one character is locked. Columns 1 and 2
			// stay editable only for rows with an empty or one-character value, and column 0 is
			// locked for every row.
			for (int i = 0; i < model.getRowCount(); i++) {
				
				if((name = (String) model.getValueAt(i, 2)).length() > 1) {
					model.setRowEditable(i, false);
				}
				
			}
			
			model.setColumnEditable(0, false);
			
			headerTable.setColumnWidth(0, 300);
			headerTable.setColumnWidth(1, 300);
			headerTable.setColumnWidth(2, 300);

			// Called after the header table has been read and the results displayed.
			PluginManager.singleton().currentPlugin().resetTrackers();
			
			this.buildPlots();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		
	}
	
	//reads ensembles from one file into the shot and receiver parsers
	protected void loadDataset(String fileName) {

		try {
			
			// Once opened, the dataset is closed on both the early return and the normal path.
			PluginManager.singleton().currentPlugin().openDataset(fileName);
			
			if (!PluginManager.singleton().currentPlugin().populateDictionary(wizard.useHeaders)) {
				PluginManager.singleton().currentPlugin().closeDataset(fileName);
				return;
			}
			// Each ensemble is built on a copy of the plugin dictionary, so the dictionary is
			// fully populated before any ensemble is read.
			Ensemble ens = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());
			
			long totalConflicts = receiverParser.totalConflicts() + shotParser.totalConflicts();
			
			long tracesRead;
			double progress;
			
			//processing parts here
			while ((traceCount < 10000) && (totalConflicts < 100000)) {
				
				tracesRead = PluginManager.singleton().currentPlugin().readEnsemble(ens);

				// Both header values are stamped on every ensemble before either parser sees it,
				// so shot and receiver parsing read the same values.
				Tools_Ensemble.setHeaderValue(ens, STRINGS[10], STRINGS[11], 0, 1, 0);
				Tools_Ensemble.setHeaderLong(ens, STRINGS[27], STRINGS[8], 0, 1L, 1L);
				shotParser.handleEnsemble(ens);
				receiverParser.handleEnsemble(ens);
				
				totalConflicts = receiverParser.totalConflicts() + shotParser.totalConflicts();
				traceCount += tracesRead;
		
				// Example: with 2500 traces read and 10000 expected, progress is 1000.0 * 2500 /
				// 10000 = 250, a quarter of the bar.
				progress = 1000.0 * traceCount / expectedTraces;
				progressBar.setValue((int)progress);
				// The load runs inside actionPerformed on the Swing event thread. Without an
				// immediate repaint, the bar would only redraw after the whole import finished.
				progressBar.paintImmediately(0, 0, 1000, 40);
				
			}
			
			
			PluginManager.singleton().currentPlugin().closeDataset(fileName);
		
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}

	//populates the contents of the plot panel
	//the shot and receiver tables are passed around a lot
	protected void buildPlots() {
		
		try  {
			// Old layers are cleared first, so repeated runs do not stack earlier maps under the
			// new ones.
			plotPanel.getCanvas().clearLayers();
			
			plotPanel.setTitle(STRINGS[28]);
	
			//receivers here
			PointLayer pl = new PointLayer();
			pl.setTable(receiverData);
			// Receivers and shots are grouped by the same column, so the two layers split their
			// points the same way. Receivers are drawn as plus signs and shots as X marks.
			pl.setGroupColumn(STRINGS[2]);
			pl.visible = true;
			pl.symbolSize = 3;
			pl.symbol = Java2D_PointSymbol.Plus;
			pl.setLabelColumn(STRINGS[9]);
			pl.setTitle(STRINGS[23]);
			
			plotPanel.getCanvas().addLayer(pl, -9999);
	
			//now for shotpoints
			PointLayer sl = new PointLayer();
			sl.setTable(shotData);
			sl.setGroupColumn(STRINGS[2]);
			sl.visible = true;
			sl.symbolSize = 3;
			sl.symbol = Java2D_PointSymbol.X;
			sl.setLabelColumn(STRINGS[20]);
			sl.setTitle(STRINGS[29]);
			
			plotPanel.getCanvas().addLayer(sl, -9999);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		
		try {
			// Runs in its own try block, so the axis setup and view reset still happen if building
			// a layer failed. resetView follows the layer additions so the view fits the newly
			// loaded points.
			plotPanel.getCanvas().getDisplay().setAxisDirection(AxisDirection.Basemap);
			plotPanel.getCanvas().resetView(); //auto show the map as well
		} catch (Exception e3) {
			ExceptionMonitor.add(e3);
		}

		
	}

	//cuts the line numbers down to the chosen line number length
	public void truncateLineNumbers() {
		
		try {
		
			int parseTo = SharedApplicationData.singleton().lineNumberLength();

			// A negative index from the plugin means it has no shot line field, so the shot
			// columns are left untouched.
			if (PluginManager.singleton().currentPlugin().getIndexShotLine() >= 0) {
				int col = shotData.column_indexOfColumn(STRINGS[25]);
				int newcol = shotData.column_indexOfColumn(STRINGS[12]);
				for (int i = 0; i < shotData.row_count(); i++) {
					
					// The original value is read from one column and the cut value is written to
					// another, so repeated calls always start again from the full line number.
					int line = shotData.getInt(i, col);
					String linestring = Integer.toString(line);
					linestring = linestring.substring(0, parseTo);
					line = Integer.parseInt(linestring);
					shotData.putInt(i, newcol, line);
					
				}
				
			}
			
			//okay, receivers
			if (PluginManager.singleton().currentPlugin().getIndexReceiverLine() >= 0) {
				
				int col = receiverData.column_indexOfColumn(STRINGS[14]);
				int newcol = receiverData.column_indexOfColumn(STRINGS[0]);		
				for (int i = 0; i < receiverData.row_count(); i++) {
					
					int line = receiverData.getInt(i, col);
					String linestring = Integer.toString(line);
					linestring = linestring.substring(0, parseTo);
					line = Integer.parseInt(linestring);
					receiverData.putInt(i, newcol, line);
				
				}
				
			}

			//and then..
			shotTable.setModel(new EditableTableModel(shotData));
			receiverTable.setModel(new EditableTableModel(receiverData));
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		

		
	}
	

	//iterate through the header map and add any values that are left
	public void registerHeaders() {
		
		try {
			TableModel model = headerTable.getTable().getModel();
			// The header map only holds an EditableTableModel after a run. Before that it is a
			// DefaultTableModel or the initial model, and nothing is registered.
			if (model instanceof EditableTableModel) {
				
				EditableTableModel mm = (EditableTableModel)model;
				Table_Abstract table = mm.getTable();
				
				//all of the needed values are in this table
				String name;
				String value;
				String type;
				for (int i = 0; i < table.row_count(); i++) {
					name = table.getString(i, 1);
					// The name must match one of three entries, ignoring case. The value must have
					// more than one character and must not already be in the plugin dictionary,
					// which keeps duplicates from being added again. Column 0 supplies the type.
					if (name.equalsIgnoreCase(STRINGS[15]) || name.equalsIgnoreCase(STRINGS[24]) || name.equalsIgnoreCase(STRINGS[27])) {
						value = table.getString(i, 2);
						type = table.getString(i, 0);
						if (value.length() > 1) {
							if (!(PluginManager.singleton().currentPlugin().getDictionary().containsEntry(name, value))) {
								PluginManager.singleton().currentPlugin().addAdditionalHeader(name, type, value);
							}
						}
					}									
				}
				
			}
			
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
		

	}

	@Override
	public void focusGained(FocusEvent e) {}

	@Override
	public void focusLost(FocusEvent e) {
		
		try {
			
			if (e.getSource() == headerTable) {
			}
			
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}

	}

	//decodes one block of length-prefixed strings into target, starting at index; returns the next free index
	private static int decode(String[] target, int index, String data, int firstLength, int key) {
		// Segments are length-prefixed. The first segment's length comes from firstLength, and
		// each later length is the char value right after the previous segment, which is skipped
		// before reading.
		int length = firstLength;
		int position = 0;
		while (true) {
			if (data.length() == 0) break;
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				// Each char is XORed with key combined with the position-dependent mask. The
				// position restarts at 0 for every segment.
				chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
			}
			// Interning lets the decoded strings be compared by reference with other interned
			// strings.
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) {
				return index;
			}
			length = data.charAt(position);
			position++;
		}
		return index;
	}

	/**
	 * The seven returned values repeat with the position; for example, position 9 gives 9 % 7 = 2,
	 * which returns 45.
	 */
	private static int mask(int position) {
		switch (position % 7) {
			case 0:
				return 66;
			case 1:
				return 127;
			case 2:
				return 45;
			case 3:
				return 35;
			case 4:
				return 73;
			case 5:
				return 16;
			default:
				return 7;
		}
	}


}
