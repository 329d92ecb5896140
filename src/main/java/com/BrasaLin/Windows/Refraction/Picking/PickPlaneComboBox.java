package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Provides a combo box with the first three pick planes as options, or the first four if requested.
 *
 * This control will fire the event when the user changes the selection.
 */
public class PickPlaneComboBox extends JComboBox<String> implements ItemListener {
	
	protected GenericObjectListener listener;
	protected boolean suppressEvents = false;

    public PickPlaneComboBox(final GenericObjectListener.Listener sl, final boolean showFourthPlane) {
        this.listener = new GenericObjectListener();
        try {
        	if (showFourthPlane)
        		fillItems(sl, 4);
        	else
        		fillItems(sl, 3);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    public PickPlaneComboBox(final GenericObjectListener.Listener sl) {
        this.listener = new GenericObjectListener();
        try {
        	fillItems(sl, 3);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    protected void fillItems(final GenericObjectListener.Listener listener, final int amt) {
        try {
            if (listener != null) this.listener.addListener(listener);
            final PickPlaneEnum[] planes = PickPlaneEnum.values();
            for (int index = 0; index < amt; index++) {
            	this.addItem(planes[index].Description);
            }
            this.setSelectedIndex(0);
            this.setEditable(false);
            this.addItemListener(this);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Used to set the selected plane.  Setting the "fireEvent" flag to "false" will not fire a "Changed" event.
     * 
     * @param plane
     * @param fireEvent
     */
    public void selectPlane(final PickPlaneEnum plane, final boolean fireEvent) {
        try {
            this.suppressEvents = true;
            this.setSelectedIndex(plane.ordinal());
            this.suppressEvents = false;
            if (fireEvent)
                this.listener.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        this.suppressEvents = false;
    }
    
    /**
     * Fires the "Changed" event when the combo box state changes, unless events are currently suppressed.
     */
    @Override
    public void itemStateChanged(final ItemEvent e) {
        try {
        	if (this.suppressEvents) return;
        	this.listener.broadcast(this, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * A way for a user of this control to hook into its "Changed" event.
     * @return broadcaster reference
     */
    public GenericObjectListener getListener() {
        return this.listener;
    }
    
    /**
     * Get the PickPlaneEnum value for the plane which is now selected.
     * @return plane that the user has selected
     */
    public PickPlaneEnum getSelectedPlane() {
    	return PickPlaneEnum.values()[this.getSelectedIndex()];
    }
}
