package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.AppState;
import com.BrasaLin.Refraction.PickEvent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Shows a combo box listing every PickEvent value.
 * This object is a GenericObjectListener.Listener; during construction, it will hook into
 * the AppState's broadcaster. It additionally fires events from its own broadcaster.
 */
public class ModeComboBox extends JComboBox<String> implements ItemListener, GenericObjectListener.Listener {
	
	public boolean suppressEvents = true;
	protected GenericObjectListener listener;
	
	/**
	 * The event broadcaster; can be hooked into using GenericObjectListener.addListener().  Listeners will be notified
	 * after the selection has been updated from the AppState.
	 */
	public GenericObjectListener getListener() {
		return listener;
	}
	
	public ModeComboBox(){
		listener = new GenericObjectListener();
		try {
			this.setEditable(false);
			for (PickEvent w : PickEvent.values())
				this.addItem(w.name());
			this.setSelectedItem(AppState.getInstance().getPickEvent().name());
			
			this.addItemListener(this);
			AppState.getInstance().getListener().addListener(this);
			this.suppressEvents = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Message/callback method; fired by the AppState when its state has changed.  Updates the selection and fires a broadcast
	 * for the GenericObjectListener object.
	 */
	@Override
    public void handleGenericObjectListener(Object sender, Object args){
	    try {
			if (!AppState.getInstance().syncEnabled)
				return;
			
			this.suppressEvents = true;
			this.setSelectedItem(AppState.getInstance().getPickEvent().name());
			this.listener.broadcast(this,  null);
			this.suppressEvents = false;
	    }
	    catch (Exception e) {
	        ExceptionMonitor.add(e);
	    }
    }

	/**
	 * Message/callback method; fired when this object's "selected item" changes.  Stores the selected PickEvent in the AppState.
	 */
	@Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (this.suppressEvents)
            	return;
            
    		PickEvent[] modes = PickEvent.values();
    		int sel = this.getSelectedIndex();
    		AppState.getInstance().setPickEvent(modes[sel]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
