/*
 * Builds a Swing delay-time menu on a given menu bar and dispatches clicks on its items to
 * dialogs, frames, a processor call or panels shown through the shared component manager. Each
 * item made by the two create helpers registers this object as its listener, and actionPerformed
 * matches the event source against the stored item fields. Item texts come from a static label
 * table filled once at class load by decoding length-prefixed chunks. Exceptions during
 * construction and dispatch go to ExceptionMonitor. The run dialog is built lazily and reused,
 * while the other dialogs and frames are created anew on each click.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Builds the menu for the delay time functions. 
 * 
 */
public class DelayTimeMenu implements ActionListener {
	/**
	 * mainMenu is added to the bar, and viewMenu is nested inside mainMenu as a submenu.
	 */
	protected JMenu mainMenu, viewMenu;
	/**
	 * actionPerformed compares event sources to these fields by reference, so an item left null by
	 * a failed create never matches.
	 */
	protected JMenuItem graphItem, shotReceiverItem, panel2Item, configItem, runItem, delayValueItem, modeItem;
    protected JMenuItem tracesItem, picksItem, optionsItem, resetItem, panelItem;
    protected JCheckBoxMenuItem toggleCheckBox;
	
	/**
	 * Its items are not among the sources checked in actionPerformed.
	 */
	protected DelayTimeToolsMenu toolsMenu;
	/**
	 * Stays null until the first run click, then the same dialog is shown on later clicks.
	 */
	protected DelayTimeDialog delayTimeDialog;
	
	/**
	 * Read by fixed index, from 0 to 28, in the constructor and actionPerformed.
	 */
	private static final String[] labels;

	static {
		// Both blocks together may yield at most 29 chunks, or the store throws during class
		// initialisation.
		String[] strings = new String[29];
		int count = 0;
		// Labels are stored as length-prefixed encoded chunks in two blocks with different keys
		String packed = "";
		int packedLength = packed.length();
		// Each chunk is followed by one character whose code is the next chunk's length; the
		// pre-increment steps over it, so a first chunk at 0 to 5 puts the length character at 5
		// and the next chunk at 6.
		int chunkLength = 5;
		int index = -1;
		while (true) {
			// An empty block adds nothing.
			if (packedLength == 0) break;
			index++;
			strings[count++] = decode(packed.substring(index, index + chunkLength), 97);
			if ((index += chunkLength) >= packedLength)
				break;
			chunkLength = packed.charAt(index);
		}
		packed = "";
		packedLength = packed.length();
		chunkLength = '%';
		index = -1;
		while (true) {
			if (packedLength == 0) break;
			index++;
			// The second block uses key 62, and its first chunk length is the code of '%', which
			// is 37.
			strings[count++] = decode(packed.substring(index, index + chunkLength), 62);
			if ((index += chunkLength) >= packedLength)
				break;
			chunkLength = packed.charAt(index);
		}
		labels = strings;
	}

	/**
	 * XORs each character with the key XORed with a mask that cycles every 7 positions, so
	 * applying it twice restores the input; the result is interned.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 74;
				break;
			case 1:
				mask = 36;
				break;
			case 2:
				mask = 66;
				break;
			case 3:
				mask = 13;
				break;
			case 4:
				mask = 73;
				break;
			case 5:
				mask = 102;
				break;
			default:
				mask = 52;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	/** 
	 * Creates the menu and adds it to the given menu bar
	 */
	public DelayTimeMenu(JMenuBar menuBar) {
		mainMenu = new JMenu( labels[2] );
		viewMenu = new JMenu( labels[28] );
	
		delayTimeDialog = null;
		
		// If a step throws, the remaining items are not built and keep null fields.
		try {
		    menuBar.add(mainMenu);
            picksItem = createMenuItem(mainMenu, labels[16]);
            tracesItem = createMenuItem(mainMenu, labels[5]);
            mainMenu.addSeparator();
			runItem = createMenuItem(mainMenu, labels[1]);
			mainMenu.addSeparator();
			modeItem = createMenuItem(mainMenu, labels[7]);
            delayValueItem = createMenuItem(mainMenu, labels[27]);
            mainMenu.addSeparator();
            
            
            // The call order sets the display order, so viewMenu sits between these separators.
            mainMenu.add(viewMenu);
            resetItem = createMenuItem(viewMenu, labels[20]);
            
            mainMenu.addSeparator();
            shotReceiverItem = createMenuItem(mainMenu, labels[15]);
            panelItem = createMenuItem(mainMenu, labels[3]);
		    mainMenu.addSeparator();
		    toggleCheckBox = createCheckBoxItem(mainMenu, labels[4]);
            // The tools submenu takes this position in mainMenu.
            toolsMenu = new DelayTimeToolsMenu(mainMenu);  
            mainMenu.addSeparator();
            graphItem = createMenuItem(mainMenu, labels[9]);
            configItem = createMenuItem(mainMenu, labels[23]);
            optionsItem = createMenuItem(mainMenu, labels[21]);
            panel2Item = createMenuItem(mainMenu, labels[6]);
          

		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Creates jcheckbox menu item
	 * @param menu	Menu to add the item to
	 * @param label	Text for menu item
	 * @return	Menu item
	 */
	protected JCheckBoxMenuItem createCheckBoxItem(JMenu menu, String label) {
		try {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem( label );
			menu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		
		// Callers get null when creation failed.
		return null;
	}
	
	
	/**
	 * Creates menu items for this menu
	 * @param menu	Menu to add the item to
	 * @param label	Text for menu item
	 * @return	Menu item
	 */
	protected JMenuItem createMenuItem(JMenu menu, String label) {
		try {
			JMenuItem item = new JMenuItem( label );
			menu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		
		return null;
	}
	
	@Override
    public void actionPerformed(ActionEvent event) {
        // Fetched outside the try, so an exception here leaves actionPerformed uncaught; only the
        // toggle branch reads it.
        String sMarker  = ConfigLookup.getMarker();
        
		try {
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();	

			// This if-else chain runs at most one branch per click.
			if (event.getSource() == runItem) {
				if (delayTimeDialog == null)
					delayTimeDialog = new DelayTimeDialog(false);
				
				delayTimeDialog.showDialog();
			}
	        else if ( event.getSource() == configItem)  {
	            componentManager.showComponent( DelayTimeConfigPanel.class.getName(), 
	                		labels[25], labels[13], true );
	        }
			
	        
	        else if ( event.getSource() == delayValueItem)  {
	        	// A new dialog is built on every click, so nothing carries over between openings.
	        	DelayValueDialog dialog = new DelayValueDialog();
	        	dialog.open();
	        }
	        
	        else if ( event.getSource() == modeItem)  {
	        	DelayMethodDialog m = new DelayMethodDialog();
	        	m.open();
	        	
	        }
	        
	        else if (event.getSource() == toggleCheckBox) {
	        	// Toggle state of j in shared data...
	            SharedApplicationData.firstSwitch = (!SharedApplicationData.firstSwitch );
	            // The checkbox is set from the shared flag rather than left to its own toggle,
	            // which keeps the two in step.
	            toggleCheckBox.setState(SharedApplicationData.firstSwitch);
				//... and update checkbox label.
	            if ( SharedApplicationData.firstSwitch ) {
	            	toggleCheckBox.setText(labels[14]);
	            	// Switching on with a null marker returns here and keeps labels[14]; with a
	            	// non-null marker, control falls through and labels[19] replaces it.
	            	if ( sMarker == null )
	            		return;
	            }
	            // Reached when the switch turns off, or when it turns on with a non-null marker.
	            toggleCheckBox.setText(labels[19]);
	        }
	        // View controls
	        else if (event.getSource() == panelItem) {
	            componentManager.showComponent(
	            		DelayTimePanel.class.getName(),
	            		labels[24], labels[12], true );
	        }	        
	        else if (event.getSource() == resetItem) {
	            // Passes fixed arguments to the processor singleton.
	            DelayTimeProcessor.getInstance().update(2, 1);
	        }
	        else if ( event.getSource() == shotReceiverItem) {
	        	String dstpnl = ShotReceiverDelayTime.class.getName();
	        	String k = labels[18];
	        	String kd = labels[10];
	            componentManager.showComponent( dstpnl,
	            		k, kd, true );
	        }
	        
	        else if (event.getSource() == tracesItem) {
	        	// The frame is not stored here; each click makes a new one.
	        	new DelayTimeFrame(DelayTimeView.ViewOptions.Traces, false);
	        }
	        
	        else if (event.getSource() == picksItem) {
	        	new DelayTimeFrame(DelayTimeView.ViewOptions.Picks, false);
	        }
			else if ( event.getSource() == optionsItem ) {
				componentManager.showComponent( DelayTimeOptionsPanel.class.getName(), 
						labels[22], labels[11], true );			
			}
			else if ( event.getSource() == graphItem ) {
				componentManager.showComponent( DelayTimeGraphPanel.class.getName(), 
						labels[0], labels[8], true );			
			}
			
			else if ( event.getSource() == panel2Item ) {
				componentManager.showComponent(DelayTimePanel2.class.getName(), labels[26], labels[17], true);
				
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
}
