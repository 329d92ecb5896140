/*
 * Provides a button whose mouse press pops up a menu of worker templates, grouped into submenus by
 * type name from WorkerRegistry. Choosing one hands the owner a freshly constructed worker of that
 * template's class. The menu is built on the first press, using includeHidden and the sequence's
 * type to pick the type names, and is kept for reuse on later presses. A new instance is made
 * through the template class's no-argument constructor and passed to
 * WorkerSelectionListener.onWorkerSelected. The owner is held through a WeakReference, so once it
 * has been collected, selections are dropped.
 */
package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//=====================================================================================================
public class SequenceAddButton
	extends JButton
	implements ActionListener, MouseListener{
	//-----------------------------------------------------------------------------------------------------
    public interface WorkerSelectionListener{
    	/**
    	 * Receives a new instance of the chosen worker's class, never the template object shown in
    	 * the menu.
    	 */
    	void onWorkerSelected(EnsembleWorker_Base child);
    }
    
	// Types
	protected static class WorkerMenuItem
		extends JMenuItem{
	//.................................................................................................
		public WorkerMenuItem(EnsembleWorker_Base worker){
			// The label comes from the worker's concat(). When SequenceWidget.primaryFlag() is
			// true, each item built also raises the shared RefractionContext counter by one.
			boolean countItem = SequenceWidget.primaryFlag();
			this.setText(worker.concat());
			this.worker = worker;
			if(countItem){int mgc = RefractionContext.getCounter(); mgc += 1; RefractionContext.setCounter(mgc);}
		}
		/**
		 * Template whose class is instantiated on selection; the template itself is never handed
		 * to the owner.
		 */
		public EnsembleWorker_Base worker;
	};
	// Members
	protected EnsembleWorker_Sequence sequence;
	/**
	 * Held weakly so that this button does not keep its owner reachable.
	 */
	protected WeakReference<WorkerSelectionListener> ownerRef;
	/**
	 * Stays null until the first showMenu call builds it, then is reused for every later press.
	 */
	protected JPopupMenu menu;
	protected boolean includeHidden;

	//.................................................................................................
	public SequenceAddButton(EnsembleWorker_Sequence sequence, boolean includeHidden, WorkerSelectionListener owner){
		// Read before the try; when true the button also shows text even though an icon was
		// loaded.
		boolean alsoSetText = SequenceWidget.primaryFlag();
	// Members
menu = null;
this.includeHidden = true;
    	try{
    		this.sequence = sequence;
    		this.includeHidden = includeHidden;
    		this.ownerRef = new WeakReference<WorkerSelectionListener>(owner);

    		// Icons
    		URL url = ResourceLoader.getResourceUrl(strings[1]);
    		setToolTipText(strings[0]);
    		if(url != null){setIcon(new ImageIcon(url, strings[2]));}
    		if(url == null || alsoSetText){setText(strings[2]);}

    		// Only a mouse listener is attached, so the menu opens on mouse press and the button's
    		// own action events are not used.
    		addMouseListener(this);
    	}
    	catch(Exception e){ExceptionMonitor.add(e);}
	}
	//-----------------------------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent evt){
    	try
    	{
    		Class newClass = null;
    		// Only events from WorkerMenuItem sources act; any other source does nothing.
    		if(evt.getSource() instanceof WorkerMenuItem){
    			WorkerMenuItem item = (WorkerMenuItem)evt.getSource();
    			// Class.newInstance needs an accessible no-argument constructor. Any exception it
    			// raises is rethrown to the outer catch and logged in ExceptionMonitor, and the
    			// owner is then not notified.
    			newClass = item.worker.getClass();
    			
    			// Create new instance and inform the owner
    				WorkerSelectionListener owner = ownerRef.get();
    				try{if(owner != null){owner.onWorkerSelected((EnsembleWorker_Base)newClass.newInstance());}}
    				catch(Exception e){throw e;}
    		}
    	}
    	catch(Exception e){ExceptionMonitor.add(e);}
	}
	//-----------------------------------------------------------------------------------------------------
    @Override
    public void mouseClicked(MouseEvent evt){}
	//.................................................................................................
    @Override
    public void mouseEntered(MouseEvent evt){}
	//.................................................................................................
    @Override
    public void mouseExited(MouseEvent evt){}
    //.................................................................................................
	protected void showMenu(MouseEvent evt){
		// Read on every call but it only matters on the first, when the menu is built.
		boolean fillMenus = SequenceWidget.secondaryFlag();
		try{
			// Create the menu if first time
			if(menu == null){
				// Worker type names
				ArrayList<String> typeNames;
				// Type names are filtered by includeHidden and the sequence's type, and each name
				// becomes one submenu.
				WorkerRegistry registry = WorkerRegistry.getInstance();
				typeNames = registry.getWorkerNames(this.includeHidden, sequence.getType());
			
				// Create the type submenu
				menu = new JPopupMenu();
				for(Iterator names = typeNames.iterator(); names.hasNext();){
					String typeName = (String)names.next();
					JMenu typeListMenu = new JMenu(typeName);
					menu.add(typeListMenu);
					
					// Add the workers to the type submenu
					ArrayList<EnsembleWorker_Base> workers = registry.getWorkersByName(typeName);
					if(!fillMenus){return;}
					for(Iterator workerItr = workers.iterator(); workerItr.hasNext();){
						EnsembleWorker_Base worker = (EnsembleWorker_Base)workerItr.next();
						WorkerMenuItem item = new WorkerMenuItem(worker);
						// Each item reports to this button, so a selection comes back to
						// actionPerformed.
						item.addActionListener(this);
						typeListMenu.add(item);
					}
				}
			}

			// Show the menu
			menu.show(evt.getComponent(), evt.getX(), evt.getY());
			menu.setVisible(true);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
    //.................................................................................................
    @Override
    public void mousePressed(MouseEvent evt){
    	try{showMenu(evt);}
    	catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
    @Override
    public void mouseReleased(MouseEvent evt){
	}
	//.................................................................................................
		static private final String strings[];
		// Decodes the string table
		static {
			// Fills a 3-slot table from one block. It uses the same length-prefixed runs, with a
			// fixed key and seven position constants.
			String[] decoded = new String[3];
			int decodedIndex = 0;
			int x, bytesLen, location = -1;
			String encodedString = "";
			int keyCharAsInt;
			final int xorKey = 35;
			bytesLen = "".length(); keyCharAsInt = 3;
			while(true){
				if(bytesLen == 0) break;
				location++;
				char[] byteArray = encodedString.substring(location, location + keyCharAsInt).toCharArray();
				for(x=0; x < byteArray.length; x++){switch(x % 7){case 0: byteArray[x] = (char)(xorKey ^ 21 ^ byteArray[x]); break; case 1: byteArray[x] = (char)(xorKey ^ 64 ^ byteArray[x]); break; case 2: byteArray[x] = (char)(xorKey ^ 115 ^ byteArray[x]); break; case 3: byteArray[x] = (char)(xorKey ^ 51 ^ byteArray[x]); break; case 4: byteArray[x] = (char)(xorKey ^ 97 ^ byteArray[x]); break; case 5: byteArray[x] = (char)(xorKey ^ 106 ^ byteArray[x]); break; default: byteArray[x] = (char)(xorKey ^ 52 ^ byteArray[x]); }}
				decoded[decodedIndex++] = new String(byteArray).intern();
				// Stops once location reaches the block end; otherwise the char there sets the
				// next run's length.
				location += keyCharAsInt; if(location >= bytesLen) break; keyCharAsInt = encodedString.charAt(location);
			} strings = decoded;}
};
//=====================================================================================================
