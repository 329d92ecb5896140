/*
 * Collects plain item labels and parent-to-children submenu labels, then builds a fresh popup from
 * them on a mouse press and shows it at the press point. Choosing an entry passes this button and
 * the entry's text to a listener held only weakly. Items and submenus can be added at any time,
 * and the next press reflects them.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ResourceLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A simple button that opens a custom menu upon being pressed
 */
public class MenuButton extends JButton implements ActionListener, MouseListener {

	protected ArrayList<String> items; //Items selected w/o submenus for them
	protected HashMap<String, ArrayList<String>> submenus; //Submenus
	
	/**
	 * Held weakly, so this button does not keep its listener alive; once the listener has been
	 * collected, selections are silently dropped.
	 */
	protected WeakReference<MenuItemListener> listener;
	
	public MenuButton(String iconPath, String label, MenuItemListener eventListener) {
		
		super();
		
		items = new ArrayList<String>();
		submenus = new HashMap<String, ArrayList<String>>();

		try {
			
			//Set up button where clicking it opens a PopupMenu
			
			if (iconPath != null) {
				// If the icon can't be loaded, the label is shown as text instead; with a loaded
				// icon the label becomes only a tooltip.
				ImageIcon icon = ResourceLoader.loadIcon(iconPath);
				if (icon != null) {
					setIcon(icon);
					if (label != null)
						setToolTipText(label);
				}
				else
					setText(label);
			}
			else {
				setText(label);
			}
			
			addMouseListener(this);
			
			listener = new WeakReference<MenuItemListener>(eventListener);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	public void addSubItem(String parent, String child) {
		
		try {
			
			if ( (child == null) || (parent == null) )
				return;
			
			if ( (child.length() < 1) || (parent.length() < 1) )
				return;
			
			// Duplicates are not filtered, so adding the same child twice under one parent shows
			// it twice; the same holds for plain items.
			if (!submenus.containsKey(parent))
				submenus.put(parent, new ArrayList<String>());
			
			//At this point, the parent has a list to add the child to
			submenus.get(parent).add(child);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	public void addItem(String item) {
		
		try {
			
			if (item == null)
				return;
			
			if (item.length() < 1)
				return;

			items.add(item);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
	
		try {
			
			if (!(event.getSource() instanceof JMenuItem)) {
				return;
			}
			
			JMenuItem source = (JMenuItem)event.getSource();
			
			try {
			
				MenuItemListener target = listener.get();
				
				if (target != null) {
					// Only the entry's text is passed on, so the listener can't tell apart, say,
					// "Open" as a plain item from "Open" inside a submenu.
					target.onItemSelected(this, source.getText());
				}
				
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
    }
	
	@Override
	public void mouseClicked(MouseEvent event) {
		
		//Unused
		
	}
	
	@Override
	public void mouseEntered(MouseEvent event) {
		
		//Unused

	}
	
	@Override
	public void mouseExited(MouseEvent event) {
		
		//Unused

	}

	protected void showPopup(MouseEvent event) {
		
		try {
			
			// When nothing has been added, a press shows no popup at all.
			if ( (items.size() < 1) && (submenus.size() < 1) ) {
				return;
			}
			
			JPopupMenu popup = new JPopupMenu();
			
			JMenuItem item;
			// Plain items come first and keep the order they were added in.
			for (String text : items) {
				item = new JMenuItem(text);
				item.addActionListener(this);
				popup.add(item);
			}
			
			JMenu sub;
			// Submenus follow in HashMap key order, which may differ from the order their parents
			// were first added.
			for (String text : submenus.keySet()) {
				
				sub = new JMenu(text);
				popup.add(sub);
				
				ArrayList<String> submenuItems = submenus.get(text);
				
				for (String subitemText : submenuItems) {
				
					JMenuItem subitem = new JMenuItem(subitemText);
					subitem.addActionListener(this);
					sub.add(subitem);
					
				}
				
			}
			
			// The coordinates from the event are relative to the pressed component, so the popup
			// opens where the mouse went down.
			popup.show(event.getComponent(), event.getX(), event.getY());
			popup.setVisible(true);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	}
	
	@Override
	public void mousePressed(MouseEvent event) {
		
		try {
			
			// The popup opens as soon as the button is pressed, before any release or click event.
			showPopup(event);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
    }
    
    @Override
    public void mouseReleased(MouseEvent event) {
    	
    	//Unused

    }
    
    //Interface-based event system for communicating menu selections
    public static interface MenuItemListener {
    	public void onItemSelected(MenuButton button, String item);
    }
	
}
