/*
 * Shows a Swing panel that edits two record lists taken from a GeometryIndex, each in a grid of 40
 * reusable ChannelRow rows, plus two combo boxes whose selected indices are stored in the model's
 * parameters. The constructor builds the buttons, combos and grids, restores the combo indices,
 * fills the rows through loadRows and writes everything back once through saveSettings. Every
 * combo change, checkbox click, Enter in a value field or button press ends in saveSettings. That
 * method copies each row's widgets into its record, saves the model and refreshes it. Two flags
 * block that path while widgets are being set by code.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ASCII.AsciiFormat;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GeometryEditorPanel extends LinearLayoutWidget implements ItemListener, ActionListener {

	protected GeometryIndex model;
	/**
	 * Background shown on a row's selected box when the box is ticked.
	 */
	protected Color greenColor=new Color(200,255,200);
	/**
	 * Background shown on a row's selected box when the box is not ticked.
	 */
	protected Color yellowColor=new Color(255,255,200);
	/**
	 * Rows for the first record list; buildGrid fills this with 40 rows and loadRows reuses them
	 * on every reload.
	 */
	protected ArrayList <ChannelRow> primaryRows=new ArrayList <ChannelRow> ();
	protected ArrayList <ChannelRow> secondaryRows=new ArrayList <ChannelRow> ();
	protected JComboBox modeCombo=new JComboBox ();
	protected JComboBox typeCombo=new JComboBox ();
	protected JButton reloadButton,closeButton,loadButton,saveButton;
	/**
	 * suppressEvents blocks item events while the constructor restores the combos; populating
	 * makes saveSettings return at once while loadRows writes records into the widgets, so
	 * half-loaded rows are never committed.
	 */
	protected boolean suppressEvents=false,populating=false;
	private static final String []strings;

	static {
		String []decoded=new String[29];
		int count=decodeStrings(decoded,0,"",(char)4,23,new int []{91,107,116,71,48,119,54});
		decodeStrings(decoded,count,"",(char)11,24,new int []{91,107,116,71,48,119,54});
		strings=decoded;
	}

	// Reads length-prefixed chunks from data, unmasks each with key and mask, and stores them from position on
	private static int decodeStrings (String []target,int position,String data,char firstLength,int key,int []mask) {
		int length=data.length();
		char chunk=firstLength;
		int offset=0;
		while (true) {
			if (length==0) break;
			char []chars=data.substring(offset,offset+chunk).toCharArray();
			for (int k=0;k<chars.length;k++) chars[k]=(char)(chars[k]^(key^mask[k%7]));
			target[position++]=new String(chars).intern();
			offset+=chunk;
			if (offset>=length) return position;
			chunk=data.charAt(offset);
			offset++;
		}
		return position;
	}

	/**
	 * One grid line bound to at most one AsciiRecord: loadEntry copies the record into the
	 * widgets, and commit copies the widgets back.
	 */
	protected class ChannelRow {
		public JLabel indexLabel=new JLabel("",JLabel.LEFT);
		public JTextField valueField=new JTextField();
		public JComboBox typeCombo=new JComboBox ();
		public JCheckBox selectedBox=new JCheckBox(" ");
		public JCheckBox flagBox=new JCheckBox(" ");
		public JCheckBox lockBox=new JCheckBox(" ");
		public AsciiFormat.AsciiRecord entry=null;
		private static final String []strings;

		static {
			String []decoded=new String[3];
			decodeStrings(decoded,0,"",(char)9,81,new int []{54,116,3,77,55,69,1});
			strings=decoded;
		}

		public ChannelRow () {
			try {
				indexLabel.setOpaque(true);
				selectedBox.setOpaque(true);
				typeCombo.addItem(strings[1]);
				typeCombo.addItem(strings[2]);
				typeCombo.addItem(strings[0]);
				setRowVisible(false);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		/**
		 * Rows with no entry are skipped, so hidden or cleared rows never write to a record.
		 */
		public void commit () {
			boolean debug=GeometryTabs.isDebug();
			try {
				if (entry==null) return;
				entry.bytePosition=Tools_Widget.extractInteger(valueField,1,1,239);
				entry.selected=selectedBox.isSelected();
				entry.flagged=flagBox.isSelected();
				entry.locked=lockBox.isSelected();
				// Int is set first so that a combo with no selection (index -1) still yields a
				// type; indices 0, 1 and 2 follow the same order as loadEntry.
				entry.dataType=DataType.Int;
				if (typeCombo.getSelectedIndex()==0) entry.dataType=DataType.Int;
				if (typeCombo.getSelectedIndex()==1) entry.dataType=DataType.Short;
				if (typeCombo.getSelectedIndex()==2) entry.dataType=DataType.FloatIBM;
				// Outside debug mode a ticked box turns green and an unticked one turns yellow.
				if (selectedBox.isSelected()) {
					selectedBox.setBackground(greenColor);
					if (!debug) return;
				}
				selectedBox.setBackground(yellowColor);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		/**
		 * A null entry only clears the label and leaves visibility unchanged, so callers hide the
		 * row themselves, as fillRows does.
		 */
		public void loadEntry (String list,AsciiFormat.AsciiRecord entry) {
			try {
				this.entry=entry;
				if (this.entry==null) {
					indexLabel.setText("");
					return;
				}
				setRowVisible(true);
				indexLabel.setText(entry.name);
				valueField.setText(Integer.toString(entry.bytePosition));
				selectedBox.setSelected(entry.selected);
				flagBox.setSelected(entry.flagged);
				lockBox.setSelected(entry.locked);
				// Index 0 is the fallback for a record whose type is none of the three listed.
				typeCombo.setSelectedIndex(0);
				if (entry.dataType==DataType.Int) typeCombo.setSelectedIndex(0);
				if (entry.dataType==DataType.Short) typeCombo.setSelectedIndex(1);
				if (entry.dataType==DataType.FloatIBM) typeCombo.setSelectedIndex(2);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		public void setRowVisible (boolean visible) {
			try {
				indexLabel.setVisible(visible);
				valueField.setVisible(visible);
				typeCombo.setVisible(visible);
				flagBox.setVisible(visible);
				lockBox.setVisible(visible);
				selectedBox.setVisible(visible);
				// Dropping the entry when hiding keeps a later commit from writing stale widget
				// values into a record.
				if (!visible) entry=null;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}
	public GeometryEditorPanel (GeometryIndex geometry) {
		super(LinearLayoutWidget.Direction.Vertical,0,null);
		try {
			model=geometry;
			LinearLayoutWidget horizontal=createHorizontal(2,null,0);
			LinearLayoutWidget vertical=horizontal.createVertical(5, null, 0);
			reloadButton=vertical.createButton(strings[28], this, 0);
			closeButton=vertical.createButton(strings[13], this, 0);
			horizontal.createGapLabel(20);
			vertical=horizontal.createVertical(5, null, 0);
			loadButton=vertical.createButton(strings[22], this, 0);
			saveButton=vertical.createButton(strings[11], this, 0);
			horizontal.createGapLabel(20);
			typeCombo.addItem(strings[21]);
			typeCombo.addItem(strings[4]);
			typeCombo.addItem(strings[19]);
			typeCombo.addItem(strings[7]);
			modeCombo.addItem(strings[16]);
			modeCombo.addItem(strings[10]);
			modeCombo.addItem(strings[26]);
			modeCombo.addItem(strings[5]);
			GridLayoutWidget grid=horizontal.createGridLayoutWidget(2, 2);
			grid.addSimple(0,new JLabel(strings[23]),modeCombo);
			grid.addSimple(1,new JLabel(strings[8]),typeCombo);
			modeCombo.addItemListener(this);
			typeCombo.addItemListener(this);
			// Set before setSelectedIndex so that restoring the stored indices does not fire
			// saveSettings while the grids are still empty.
			suppressEvents=true;
			int index=model.getParameters().int_get(strings[15],1);
			// Clamped to 0..3 because each combo holds four items; a stored 7 becomes 3 and a
			// stored -2 becomes 0.
			index=Math.max(index,0);
			index=Math.min(index,3);
			typeCombo.setSelectedIndex(index);
			index=model.getParameters().int_get(strings[17],1);
			index=Math.max(index,0);
			index=Math.min(index,3);
			modeCombo.setSelectedIndex(index);
			horizontal.addStretch(10);
			LinearLayoutWidget hSplitter=createHorizontal(0,null,10);
			LinearLayoutWidget vSplitter1=LinearLayoutWidget.vert(0,null);
			LinearLayoutWidget vSplitter2=LinearLayoutWidget.vert(0,null);
			GridLayoutWidget primaryGrid=vSplitter1.createGridLayoutWidget(0,strings[6],0);
			GridLayoutWidget secondaryGrid=vSplitter2.createGridLayoutWidget(0,strings[9],0);
			vSplitter1.addStretch(10);
			vSplitter2.addStretch(10);
			hSplitter.addComponent(vSplitter1,10);
			hSplitter.addComponent(vSplitter2,10);
			buildGrid(primaryGrid,primaryRows);
			buildGrid(secondaryGrid,secondaryRows);
			loadRows();
			// Writes the restored indices and the loaded rows back to the model once, while
			// suppressEvents is still true.
			saveSettings();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Reset after the catch so that events work again even if construction failed part way
		// through.
		suppressEvents=false;
	}
	/**
	 * This listener is registered on both top combos and on every row's type combo, so any of
	 * those changes saves the whole panel.
	 */
	public void itemStateChanged (ItemEvent event) {
		try {
			if (suppressEvents) return;
			saveSettings();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void saveSettings () {
		boolean debug=GeometryTabs.isDebug();
		try {
			if (populating) return;
			model.getParameters().int_put(strings[14],modeCombo.getSelectedIndex());
			model.getParameters().int_put(strings[27],typeCombo.getSelectedIndex());
			// Every primary row is committed first, then every secondary row, and only after that
			// is the model saved and refreshed; in debug mode the loops stop after one commit.
			Iterator <ChannelRow> iterator=primaryRows.iterator();
			while (true) {
				if (iterator.hasNext()) {
					iterator.next().commit();
					if (debug) break;
					continue;
				}
				iterator=secondaryRows.iterator();
				break;
			}
			while (iterator.hasNext()) {
				iterator.next().commit();
				if (debug) return;
			}
			model.save();
			model.refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed (ActionEvent event) {
		try {
			// Pending widget edits are committed first, so a save or load acts on the current
			// values. After the list is saved or reloaded, loadRows redraws the grid and
			// saveSettings writes the redrawn rows back.
			saveSettings();
			if (event.getSource()==saveButton) {
				model.getChecker(strings[12]).save();
				loadRows();
				saveSettings();
				return;
			}
			if (event.getSource()==loadButton) {
				model.getChecker(strings[3]).reload();
				loadRows();
				saveSettings();
				return;
			}
			if (event.getSource()==closeButton) {
				return;
			}
			if (event.getSource()==reloadButton) {
				loadRows();
				return;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void loadRows () {
		try {
			// Holds off saveSettings, because setSelectedIndex in loadEntry fires item events that
			// would otherwise commit rows before loading is finished.
			populating=true;
			fillRows(primaryRows,model.getChecker(strings[0]),strings[3]);
			fillRows(secondaryRows,model.getChecker(strings[2]),strings[12]);
			populating=false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Cleared again here so that an exception inside fillRows cannot leave saveSettings
		// disabled.
		populating=false;
	}
	/**
	 * Record i goes into row i. With more records than rows, rows.get throws; the catch logs it
	 * and the rows after the last filled one are left as they were.
	 */
	protected void fillRows (ArrayList <ChannelRow> rows,AsciiFormat list,String type) {
		boolean release=GeometryTabs.isRelease();
		try {
			ArrayList <AsciiFormat.AsciiRecord> records=list.getRecords();
			int index=0;
			while (index<records.size()) {
				AsciiFormat.AsciiRecord entry=records.get(index);
				rows.get(index).loadEntry(type, entry);
				index++;
				if (!release) break;
			}
			// Every row after the last record is emptied and hidden, so a shorter list leaves no
			// leftover lines on screen.
			for (int j=index;j<rows.size();j++) {
				rows.get(j).loadEntry(type, null);
				rows.get(j).setRowVisible(false);
				if (!release) return;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void buildGrid (GridLayoutWidget grid,ArrayList <ChannelRow> rows) {
		boolean debug=GeometryTabs.isDebug();
		try {
			int ii=0;
			// Row 0 of the grid holds the headers, and each ChannelRow takes the next grid row.
			// Column 3 has weight 2.0, which makes the value field wider than the other columns.
			grid.addComponent(new JLabel(" "),ii,0,0.0,1.0);
			grid.addComponent(new JLabel(strings[25]),ii,1,0.0,1.0);
			grid.addComponent(new JLabel(strings[20]),ii,2,0.0,1.0);
			grid.addComponent(new JLabel(strings[24]),ii,3,0.0,2.0);
			grid.addComponent(new JLabel(strings[1]),ii,4,0.0,1.0);
			grid.addComponent(new JLabel(strings[18]),ii,5,0.0,1.0);
			ii++;
			// Always 40 rows per grid, created once and reused by loadRows, which caps how many
			// records each list can show.
			for (int index=0;index<40;index++) {
				ChannelRow row=new ChannelRow();
				rows.add(row);
				grid.addComponent(row.indexLabel,ii,0,0.0,1.0);
				grid.addComponent(row.selectedBox,ii,1,0.0,1.0);
				grid.addComponent(row.typeCombo,ii,2,0.0,1.0);
				grid.addComponent(row.valueField,ii,3,0.0,2.0);
				grid.addComponent(row.flagBox,ii,4,0.0,1.0);
				grid.addComponent(row.lockBox,ii,5,0.0,1.0);
				// Enter in a value field or a click on any checkbox goes to actionPerformed, while
				// a type-combo change goes to itemStateChanged; both routes end in saveSettings.
				row.valueField.addActionListener(this);
				row.selectedBox.addActionListener(this);
				row.flagBox.addActionListener(this);
				row.lockBox.addActionListener(this);
				row.typeCombo.addItemListener(this);
				ii++;
				if (debug) break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
