/*
 * Shows the shared PickingTableModel instance in a JTable inside this scroll pane and relays the
 * model's change notifications. The panel registers with the model's broadcaster.
 * handleGenericObjectListener then broadcasts again from this panel's own broadcaster, with the
 * panel as sender, so callers subscribe through getListener() instead of through the model.
 * setEnsemble passes the ensemble straight to the model.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A scroll pane showing the shared picking table model, with colour cells rendered and edited.
 */
public class PickingTablePanel extends JScrollPane implements GenericObjectListener.Listener {

	protected PickingTableModel model;
	protected JTable table;
	protected GenericObjectListener listener;
	protected JComboBox<String> symbolCombo;
	
	/**
	 * The event broadcaster.  It is notified whenever the underlying table model reports a change.
	 */
	public GenericObjectListener getListener() {
		return listener;
	}
	
	public PickingTablePanel() {
		// The model is fetched with PickingTableModel.getInstance() rather than created here.
		this.model = PickingTableModel.getInstance();
		this.table = new JTable();
		this.listener = new GenericObjectListener();
		this.symbolCombo = new JComboBox<String>();
		try {
			setViewportView(this.table);
			
			// This registration is what routes the model's broadcasts into
			// handleGenericObjectListener.
			this.model.getListener().addListener(this);
			this.table.setModel(this.model);
			this.table.setGridColor(Color.LIGHT_GRAY);
			this.table.setShowGrid(true);
			// Columns whose class is Color use the colour renderer and editor, so those cells are
			// drawn and edited as colours rather than as text.
			this.table.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
			this.table.setDefaultEditor(Color.class, new ColorCellEditor());
			
            for (final Java2D_PointSymbol plotSymbol : Java2D_PointSymbol.values()) {
                this.symbolCombo.addItem(plotSymbol.toString());
            }
			// Column 0 is at least 90 wide and columns 1 to 3 are capped at 30. If the model has
			// fewer than four columns, getColumn throws and the exception goes to
			// ExceptionMonitor.
			this.table.getColumnModel().getColumn(0).setMinWidth(90);
			this.table.getColumnModel().getColumn(1).setMaxWidth(30);
	        this.table.getColumnModel().getColumn(2).setMaxWidth(30);
	        this.table.getColumnModel().getColumn(3).setMaxWidth(30);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Message/callback method; re-broadcasts notifications that come from the underlying table model.
	 */
	@Override
	public void handleGenericObjectListener(final Object sender, final Object args){
		try {
			// Only notifications sent by the model are relayed. The incoming args are dropped and
			// null is passed on.
			if (sender == this.model) {
				this.listener.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void setEnsemble(final Ensemble ens) {
		try {
			this.model.setEnsemble(ens);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
