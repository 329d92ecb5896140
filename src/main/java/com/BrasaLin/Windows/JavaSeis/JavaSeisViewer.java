/*
 * Shows the layout of a JavaSeis dataset picked in a file chooser: a summary table of grid sizes
 * and data formats, a per-axis table, a table of trace property descriptions, and a raw trace
 * header table for one chosen frame. When the file chooser signals, handleGenericObjectListener
 * calls loadFileInfo, which opens the dataset with Seisio, rebuilds the info tables and refills
 * three axis combo boxes. It then calls loadRawHeaders, which reads headers through a
 * JavaSeisWrapper at the combo selections. Later combo changes reach loadRawHeaders through
 * itemStateChanged, except while the updating flag is set during refilling. All visible text comes
 * by index from a static string table that decode builds once.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisViewer 
	extends JTabbedPane
	implements ItemListener, GenericObjectListener.Listener, ApplicationPanel
	{

	/**
	 * Built during class initialization, before any instance exists, so the label field
	 * initializers below can index into it.
	 */
	private static final String[] strings = decode();
	
	
	
	@Override
	public String getTitle() {
		return strings[1];
		}
	
	@Override
	public String getDescription() {
		return strings[20];
		}
	
	@Override
	public String getSubtitle() {
		return strings[17];
		}
	
	@Override
	public boolean isClosable() {
		return true;
		}
	

	/**
	 * Read once at the start of loadFileInfo; decode sets it to null during class initialization.
	 * While it holds an array, each per-axis and per-property loop in loadFileInfo stops after its
	 * first pass.
	 */
	private static int[] cache;
	public static void setCache(int[] cache) {JavaSeisViewer.cache=cache;}
	public static int[] getCache() {return cache;}
	
	
	protected FileChooserWidget fileSelector;
	protected JTable traceTable = new JTable();
	protected JTable summaryTable = new JTable();
	protected JTable axisTable = new JTable();
	protected JTable rawHeaderTable = new JTable();
	protected JLabel axis5Label = new JLabel(strings[5], JLabel.RIGHT);
	protected JLabel axis4Label = new JLabel(strings[18], JLabel.RIGHT);
	protected JLabel axis3Label = new JLabel(strings[18], JLabel.RIGHT);
	protected JComboBox<String> axis5Combo = new JComboBox<String>();
	protected JComboBox<String> axis4Combo = new JComboBox<String>();
	protected JComboBox<String> axis3Combo = new JComboBox<String>();
	protected JavaSeisWrapper wrapper = new JavaSeisWrapper();
	/**
	 * Starts true so combo events fired while the panels are built are ignored; loadFileInfo
	 * clears it only after the combos are refilled.
	 */
	protected boolean updating = true;

	
	public JavaSeisViewer() {
		try {
			// Any failure while building is passed to ExceptionMonitor, so the viewer still
			// constructs, possibly without its tab content.
			addTab(strings[32], buildMainPanel());
			}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	
	
	protected JComponent buildMainPanel() {
		try {
			JSplitPane p = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT); {
				LinearLayoutWidget left = LinearLayoutWidget.vert(0, null);
				p.setLeftComponent(left); {
					// The chooser is given this viewer; handleGenericObjectListener acts only on
					// events whose sender is this widget.
					fileSelector = new FileChooserWidget(true,false, 0, strings[34], this);
					left.addComponent(fileSelector, 0);
					JTabbedPane tab = new JTabbedPane();
					left.addComponent(tab, 10); {
						tab.addTab(strings[26], buildTablesPanel());
						tab.addTab(strings[9], new JScrollPane(traceTable));
						}}
				// The right side holds the three axis selectors above the raw header table.
				p.setRightComponent(buildSelectorPanel());
				}
			return p;
			}
		catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
		}
	
	
	protected JComponent buildSelectorPanel() {
		try {
			LinearLayoutWidget p1 = LinearLayoutWidget.vert(5, null);
			LinearLayoutWidget p2 = p1.createHorizontal(3, null, 0); {
				LinearLayoutWidget p3 = p2.createHorizontal(3, strings[33], 10); {
					p3.addComponent(axis5Label, 0);
					p3.addComponent(axis5Combo, 4);
					}
				p3 = p2.createHorizontal(3, strings[35], 10); {
					p3.addComponent(axis4Label, 0);
					p3.addComponent(axis4Combo, 4);
					}
				p3 = p2.createHorizontal(3, strings[37], 10); {
					p3.addComponent(axis3Label, 0);
					p3.addComponent(axis3Combo, 4);
					}}
			// Listeners are attached after the combos are placed; every selection change goes to
			// itemStateChanged.
			axis5Combo.addItemListener(this);
			axis4Combo.addItemListener(this);
			axis3Combo.addItemListener(this);
			p1.addComponent(new JScrollPane(rawHeaderTable), 10);
			return p1;
			}
		catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
		}
	
	
	protected JComponent buildTablesPanel() {
		try {
			LinearLayoutWidget p1 = LinearLayoutWidget.vert(5, null);
			p1.addComponent(new JScrollPane(summaryTable), 10);
			p1.addComponent(new JScrollPane(axisTable), 10);
			return p1;
			}
		catch (Exception ex) {ExceptionMonitor.add(ex); return null;}
		}
	
	
	
	protected void loadFileInfo() {
	final int[] cached = getCache();
	try {clearSummaryTable();
		// The summary was already cleared, so a path that is not a JavaSeis dataset leaves it
		// empty while the axis and trace tables keep their previous models.
		if (!Seisio.isJavaSeis(fileSelector.getFileName())) return;
		Seisio seisio = new Seisio(fileSelector.getFileName());
		seisio.open("");
		GridDefinition grid = seisio.getGridDefinition();
		DataDefinition dd = seisio.getDataDefinition();
		final long numDims = grid.getNumDimensions();
		Table_Abstract table = new Table_Memory();
		int keyColumn = table.column_append(strings[13], DataType.Text);
		int valueColumn = table.column_append(strings[27], DataType.Text);
		// The volumes-per-hypercube row is added only for grids of four or more dimensions; the
		// remaining rows are always written.
		if (numDims>=4L) {
			int row = table.row_increment();
			table.putString(row, keyColumn, strings[7]);
			table.putString(row, valueColumn, Long.toString(grid.getNumVolumesPerHypercube()));
			}
		int row = table.row_increment();
		table.putString(row, keyColumn, strings[19]);
		table.putString(row, valueColumn, Long.toString(grid.getNumFramesPerVolume()));
		row = table.row_increment();
		table.putString(row, keyColumn, strings[36]);
		table.putString(row, valueColumn, Long.toString(grid.getNumTracesPerFrame()));
		row = table.row_increment();
		table.putString(row, keyColumn, strings[23]);
		table.putString(row, valueColumn, Long.toString(grid.getNumSamplesPerTrace()));
		row = table.row_increment();
		table.putString(row, keyColumn, strings[21]);
		table.putString(row, valueColumn, Long.toString(grid.getNumDimensions()));
		row = table.row_increment();
		table.putString(row, keyColumn, strings[11]);
		table.putString(row, valueColumn, dd.getByteOrderString());
		row = table.row_increment();
		table.putString(row, keyColumn, strings[24]);
		table.putString(row, valueColumn, dd.getDataTypeString());
		row = table.row_increment();
		table.putString(row, keyColumn, strings[16]);
		table.putString(row, valueColumn, dd.getTraceFormatString());
		summaryTable.setModel(new EditableTableModel(table));
		table = new Table_Memory();
		keyColumn = table.column_append(strings[4], DataType.Text);
		// One text column per grid dimension; the long dimension count is cast to int for the
		// array size and loop bounds.
		final int[] axisColumns = new int[(int)(numDims)];
		// Each labeled block below writes one value per axis into the row made by the block before
		// it, then appends the next row and sets its key. A row's key therefore comes from the
		// previous block and its values from the next, with the last block filling the row the
		// physicalOrigins block created.
		domains: {
			for (int i=0; i<(int)(numDims); i++){try {axisColumns[i] = table.column_append(strings[2]+String.valueOf(i), DataType.Text);if (cached!=null) break domains;} 
			catch (Exception ee) {throw passThrough(ee);}}
			row = table.row_increment();
			table.putString(row, keyColumn, strings[39]);
			}
		labels: {
			for (int i=0; i<(int)(numDims); i++) {try {table.putString(row, axisColumns[i], grid.getAxisDomainString(i));if(cached!=null) break labels;} 
			catch (Exception ee) {throw passThrough(ee);}}
			row = table.row_increment();
			table.putString(row, keyColumn, strings[25]);
			}
		units: {
			for (int i=0; i<(int)(numDims); i++){try {table.putString(row, axisColumns[i], grid.getAxisLabelString(i));if(cached!=null) break units;} 
			catch (Exception ee) {throw passThrough(ee);}}
			row = table.row_increment();
			table.putString(row, keyColumn, strings[3]);
			}
		lengths: {
			for (int i=0; i<(int)(numDims); i++){try {
				table.putString(row, axisColumns[i], grid.getAxisUnitsString(i));if(cached!=null) break lengths;} 
			catch (Exception ee) {throw passThrough(ee);}}
			row = table.row_increment();
			table.putString(row, keyColumn, strings[6]);
			}
		logicalDeltas: {
			for (int i=0; i<(int)(numDims); i++){
			    try {
			        table.putString(row, axisColumns[i], Long.toString(grid.getAxisLength(i)));if(cached!=null) break logicalDeltas;} 
			    catch (Exception ee) {throw passThrough(ee);}}
			row = table.row_increment();
			table.putString(row, keyColumn, strings[10]);
			}
		logicalOrigins: {
			for (int i=0; i<(int)(numDims); i++){
			    try {table.putString(row, axisColumns[i], Long.toString(grid.getAxisLogicalDelta(i)));if(cached!=null) break logicalOrigins;} 
			    catch (Exception ee) {throw passThrough(ee);}}
			row = table.row_increment();
			table.putString(row, keyColumn, strings[40]);
			}
		physicalDeltas: {
			for (int i=0; i<(int)(numDims); i++){
			    try {table.putString(row, axisColumns[i], Long.toString(grid.getAxisLogicalOrigin(i)));if(cached!=null) break physicalDeltas;} 
			    catch (Exception ee) {throw passThrough(ee);}}
			row = table.row_increment();
			table.putString(row, keyColumn, strings[22]);
			}
		physicalOrigins: {
			for (int i=0; i<(int)(numDims); i++){
			    try {table.putString(row, axisColumns[i], Double.toString(grid.getAxisPhysicalDelta(i)));if(cached!=null) break physicalOrigins;} 
			    catch (Exception ee) {throw passThrough(ee);}
			    }
			row = table.row_increment();
			table.putString(row, keyColumn, strings[30]);
			}
		axisModel: {
			for (int i=0; i<(int)(numDims); i++) {
			    try {table.putString(row, axisColumns[i], Double.toString(grid.getAxisPhysicalOrigin(i)));if(cached!=null) break axisModel;} 
			    catch (Exception ee) {throw passThrough(ee);}}
			axisTable.setModel(new EditableTableModel(table));
			// Set before removeAllItems because removing and adding items fires item events, which
			// would otherwise trigger header loads from half-filled combos.
			updating = true;
			axis5Combo.removeAllItems();
			axis4Combo.removeAllItems();
			axis3Combo.removeAllItems();
			}
		try {axis5: {
			// With fewer than five dimensions the fifth-axis combo is disabled and, unless the
			// cache is set, left empty and disabled by skipping the fill.
			if (numDims<5L) {
			    axis5Label.setText(strings[14]);
			    axis5Combo.setEnabled(false);
			    if (cached==null) break axis5;}
			AxisDefinition axis = grid.getAxis(4);
			fill5: {
				// Entry n pairs the logical value origin + n*delta with the physical one; with
				// logical origin 1, delta 2 and n=3 this gives 7, and physical origin 0.0, delta
				// 12.5 gives 37.5.
				for (long n=0; n<axis.getLength(); n++) {
				    long l = axis.getLogicalOrigin()+n*axis.getLogicalDelta();
				    double d = axis.getPhysicalOrigin()+n*axis.getPhysicalDelta();
				    String s = String.format(strings[31], (int)(l), (float)(d));
				    axis5Combo.addItem(s);
				    if(cached!=null) break fill5;}
				// Selecting the first entry gives loadRawHeaders a valid index once updating is
				// cleared.
				axis5Combo.setSelectedIndex(0);
				axis5Label.setText(grid.getAxisLabelString(4));
				}
			axis5Combo.setEnabled(true);
			}}
		catch (Exception ee) {throw passThrough(ee);}
		try {axis4: {
			if (numDims<4L) {
			    axis4Label.setText(strings[0]);
			    axis4Combo.setEnabled(false);
			    if (cached==null) break axis4;}
			// Zero-based axis 3 is the fourth dimension; this combo mirrors the fifth-axis logic
			// above.
			AxisDefinition axis = grid.getAxis(3);
			fill4: {
				for (long n=0; n<axis.getLength(); n++) {
				    long l = axis.getLogicalOrigin()+n*axis.getLogicalDelta();
				    double d = axis.getPhysicalOrigin()+n*axis.getPhysicalDelta();
				    String s = String.format(strings[15], (int)(l), (float)(d));
				    axis4Combo.addItem(s);
				    if(cached!=null) break fill4;}
				axis4Combo.setSelectedIndex(0);
				axis4Label.setText(grid.getAxisLabelString(3));
				}
			axis4Combo.setEnabled(true);
			}}
		catch (Exception ee) {throw passThrough(ee);}
		try {axis3: {
			if (numDims<3L) {
			    axis3Label.setText(strings[0]);
			    axis3Combo.setEnabled(false);
			    if (cached==null) break axis3;}
			// Zero-based axis 2 is the third dimension, filled the same way.
			AxisDefinition axis = grid.getAxis(2);
			fill3: {
				for (long n=0; n<axis.getLength(); n++) {
				    long l = axis.getLogicalOrigin()+n*axis.getLogicalDelta();
				    double d = axis.getPhysicalOrigin()+n*axis.getPhysicalDelta();
				    String s = String.format(strings[15], (int)(l), (float)(d));
				    axis3Combo.addItem(s);
				    if(cached!=null) break fill3;}
				axis3Combo.setSelectedIndex(0);
				axis3Label.setText(grid.getAxisLabelString(2));
				}
			axis3Combo.setEnabled(true);
			}}
		catch (Exception ee) {throw passThrough(ee);}
		// From here on, combo selection changes reload the raw headers.
		updating = false;
		TraceProperties tp = seisio.getTraceProperties();
		PropertyDescription[] prop = tp.getTraceProperties();
		table = new Table_Memory();
		keyColumn = table.column_append(strings[28], DataType.Text);
		valueColumn = table.column_append(strings[12], DataType.Text);
		final int formatColumn = table.column_append(strings[8], DataType.Text);
		final int labelColumn = table.column_append(strings[29], DataType.Text);
		final int offsetColumn = table.column_append(strings[38], DataType.Text);
		// One row per trace property: count, description, format, label and byte offset. The index
		// advances inside the try, after the row is written.
		for (int i=0; i<prop.length;) {
			row = table.row_increment();
			try {
			table.putInt(row, keyColumn, prop[i].getCount());
			table.putString(row, valueColumn, prop[i].getDescription());
			table.putString(row, formatColumn, prop[i].getFormatString());
			table.putString(row, labelColumn, prop[i].getLabel());
			table.putInt(row, offsetColumn, prop[i].getOffset());
			i++;if(cached!=null) return;}
			catch (Exception ee) {throw passThrough(ee);}}
		// The Seisio handle is closed only after the trace table is built.
		traceTable.setModel(new EditableTableModel(table));
		seisio.close();
		}
	catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	
	protected void loadRawHeaders() {
		// An empty model is set first, so stale headers vanish when the path is invalid or the
		// dataset is not five-dimensional.
		try {rawHeaderTable.setModel(new DefaultTableModel());
			wrapper.setJavaSeisPath(fileSelector.getFileName());
			if (wrapper.valid()) {		
				// Headers load only for five-dimensional data; the fifth-, fourth- and third-axis
				// selections become the three indices of load_Cube_Volume_Frame, in that order.
				if (wrapper.numDimensions()==5) {
					int selectedAxis1Index = axis5Combo.getSelectedIndex();
					int selectedAxis2Index = axis4Combo.getSelectedIndex();
					int selectedAxis3Index = axis3Combo.getSelectedIndex();
					wrapper.load_Cube_Volume_Frame(selectedAxis1Index, selectedAxis2Index, selectedAxis3Index);
					rawHeaderTable.setModel(new EditableTableModel(wrapper.rawHeaderTable()));
					}
				}
			}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		}

	@Override 
	public void itemStateChanged(ItemEvent e) {
		// Ignores events raised while loadFileInfo is refilling the combos.
		try {if (updating) return;
			loadRawHeaders();
			}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	

	protected void clearSummaryTable() {
		try {summaryTable.setModel(new DefaultTableModel());}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	
	
	@Override
	public void handleGenericObjectListener(Object sender, Object source) {
		// loadFileInfo must run first so the combos are refilled and set to index 0 before
		// loadRawHeaders reads their selections.
		try {if (sender!=fileSelector) return;
			loadFileInfo();
			loadRawHeaders();
			}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
		}
	

	
	/**
	 * Returns the same exception, so each inner catch rethrows it unchanged to the outer catch in
	 * loadFileInfo.
	 */
	private static Exception passThrough(Exception ee) {return ee;}
	
	// Builds the string table from length-prefixed, xor-encoded chunks.
	private static String[] decode() {
		// Fixed capacity of 41 entries; count is the next slot to fill.
		String[] result = new String[41];
		int count = 0;
		// Runs during static initialization, so the cache starts out null.
		setCache(null);
		String data = "";
		int length = data.length();
		// '\n' is char 10, so the first chunk is ten characters. After a chunk, the next character
		// holds the following chunk's length and is skipped by index++. For example, chunk one
		// spans 0 to 9, the length sits at 10 and chunk two starts at 11.
		int chunkLength = '\n';
		int index = -1;
		// The first data string is read with key 63; once it is used up, the second is read with
		// key 127.
		int key = 63;
		while (true) {
			if (length == 0) break;
			index++;
			char[] chars = data.substring(index, index+chunkLength).toCharArray();
			for (int i=0; i<chars.length; i++) {
				int mask;
				// The mask cycles with a period of seven positions; for position 8 the mask is 42,
				// and with key 63 each character is XORed with 63^42, which is 21.
				switch (i%7) {
					case 0: mask=69; break;
					case 1: mask=42; break;
					case 2: mask=34; break;
					case 3: mask=28; break;
					case 4: mask=118; break;
					case 5: mask=25; break;
					default: mask=116; break;
					}
				chars[i] = (char)(chars[i]^(key^mask));
				}
			// Interned so equal entries share one String instance.
			result[count++] = new String(chars).intern();
			// Advances past the chunk; if characters remain, the one at the new index is the next
			// chunk length.
			if ((index+=chunkLength)<length) {
				chunkLength = data.charAt(index);
				continue;
				}
			// The loop ends after the data read with key 127 is used up, so at most two data
			// strings are read.
			if (key==127) break;
			data = "";
			length = data.length();
			chunkLength = '\n';
			index = -1;
			key = 127;
			}
		return result;
	}
	
	
	
}
