/*
 * Shows a fixed-size label and combo box on a wizard page, fills the combo with names read from an
 * EnsembleSource, and copies the chosen string into the shared EchoRecord's path field. The
 * constructor lays out the two components, registers the widget as item listener and only then
 * calls refreshItems. Because of that order, filling the combo already fires itemStateChanged, so
 * path can be set during construction. isComplete reports whether path is non-empty. Exceptions
 * are handed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ComboSelectorWidget
	extends LinearLayoutWidget
	implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener {
	EchoRecord state;// The record containing all the stored settings.
	JComboBox comboBox=new JComboBox();// The combo box.
	/**
	 * labelText is declared below but is set by the static block, which finishes before any
	 * instance initializer runs.
	 */
	JLabel label=new JLabel(labelText);// The label
	private final static String labelText;

	static {
		// Decodes the label text.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int key = 122;
		int index = 0;
		while (true) {
			if (length <= index) {
				labelText = new String(chars).intern();
				break;
			}
			int mask;
			switch (index % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 125;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 115;
					break;
			}
			// Each char is XORed with 122 XOR a mask picked by index mod 7. For example, index 8
			// uses mask 55, and 122 ^ 55 = 77.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		}
	}

	EnsembleSource source;
	/**
	 * Constructor.
	 */

	public ComboSelectorWidget(EchoRecord state, EnsembleSource source) {
		super(Direction.Vertical, 3, null);

		try{
			this.source=source;
			this.state=state;

			 GridLayoutWidget	llw=createGridLayoutWidget(0 , "",10);

			java.awt.Dimension dimension=new java.awt.Dimension();

			// The same 200 by 40 dimension is used as both minimum and maximum for both
			// components.
			dimension.height=40;

			dimension.width= 200     ;

			    label.setMaximumSize( dimension   );

				comboBox.setMaximumSize( dimension    );

				label.setMinimumSize( dimension    );

				comboBox.setMinimumSize( dimension   );


				llw.addComponent(label, 0,0);

				llw.addComponent(comboBox, 0,1);

			//Add event listener.

			comboBox .addItemListener(this);

			//Populate based on current state.

			refreshItems(comboBox);

		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}

	}

	void refreshItems(JComboBox comboBox ){
		// When this array is set, only the first entry is processed.
		String[] x=EchoRecord.getStrings();

		try{
			//Return if the source has no entries.

			int c=source.getCount();

			// Returning here keeps any earlier items, because removeAllItems has not yet run.
			if (c==0){return;}

			//remember current selection if applicable.

			String selectedItem=null ;

			// The selection is read before the combo is cleared, since removeAllItems drops it.
			Object o= comboBox.getSelectedItem();

			if (o instanceof String){

				selectedItem=(String)(o);
			}

			//Remove all entries.

			comboBox .removeAllItems();

			//Repopulate.

			for(int i=0;i<c;i++){
				String name=source.getName(i);

				comboBox .addItem(name);



				 if (x!=null){break;}
			}

			if (selectedItem !=null){
				String s1= selectedItem;

				int c2= comboBox.getItemCount();

				int sel=-1;

				for(int i=0;i<c2;i++){
					Object o2= comboBox.getItemAt(i);

					String s2= o2.toString();

					if (s2.equals( s1)){

						sel=i;

					}

					 if (x!=null){break;}
				}

				//Select item if a match was found.

				if (sel>=0){
					comboBox.setSelectedIndex( sel);
				}

			}

			//If nothing is selected, select first one.

			if (comboBox.getSelectedIndex()<0){
				// This guard matters because setSelectedIndex(0) on an empty JComboBox throws
				// IllegalArgumentException.
				if (comboBox.getItemCount()>0) {
					comboBox .setSelectedIndex( 0);
				}
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex); }

	}

	@Override
	public void onEnter() {}

	@Override
	public void onLeave() {}

	@Override
	public boolean isComplete() {
		boolean rv=false;

		try{
			// A null path throws here, which is logged, and the page then reports incomplete.
			rv=(state.path.length()>0   );
		}   catch (Exception q_ex) {
			ExceptionMonitor.add(q_ex);

		}

		return rv;
	}

	@Override
	public void applySettings() {}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	/**
	 * Implementation of interface.
	 * @param e
	 */

	@Override
	public void actionPerformed(ActionEvent e) {
	}
	/**
	 * Implementation of interface.
	 * @param from_
	 * @param parameter
	 */
	public void handleGenericObjectListener(Object from_,
			Object parameter) {}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try{
			// The current selection is read rather than the event item, so deselect events also
			// write it. A null or non-String selection, as during removeAllItems, leaves path
			// unchanged.
			Object o= comboBox.getSelectedItem();

			if (o instanceof String){

				String username=o.toString();

				state.path=username;
			}
		} catch(Exception ex){
			ExceptionMonitor.add(ex);
		}

	}

}
