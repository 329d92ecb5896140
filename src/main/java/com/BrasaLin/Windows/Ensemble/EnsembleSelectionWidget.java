package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;

public class EnsembleSelectionWidget
extends GridLayoutWidget
implements
	ActionListener,
	GenericObjectListener.Listener{

	/**
	 * The current plane.
	 */

	protected PickPlaneEnum currentPlane;

	/**
	 * A copy of the header dictionary.
	 */

	protected EnsembleHeaderDictionary headerDictionary;

	/**
	 * Boolean lock.
	 */

	protected boolean updating;

	/**
	 * Listener.
	 */

	protected GenericObjectListener listener;

	protected ComboStringListWrapper tableCombo;

	protected ComboStringListWrapper columnCombo;

	protected HashMap<String,String> labelsByPlane;

	protected HashMap<String,String> valuesByPlane;

	/**
	 * Constructor.
	 * @param columnCount
	 * @param label The overall label.
	 */

	public EnsembleSelectionWidget(int columnCount, String label) {
		super( columnCount,  label);
		int im=initialMode();
		//Initialize fields.

		currentPlane=PickPlaneEnum.Shot;

		headerDictionary=new EnsembleHeaderDictionary();

		updating=true;

		listener=new GenericObjectListener();

		tableCombo=new ComboStringListWrapper(texts[2]);

		columnCombo=new ComboStringListWrapper(texts[3]);

		labelsByPlane=new HashMap<String,String>();

		valuesByPlane=new HashMap<String,String>();

		//Add.

		try{
			addSimple(0, new JLabel(texts[1]), tableCombo);

			addSimple(1, new JLabel(texts[0]), columnCombo);

			//Add listeners.

			tableCombo.listener().addListener(this);

			columnCombo.listener().addListener(this);

			//Populate maps.

			for(PickPlaneEnum ppe: PickPlaneEnum.values() ){
				labelsByPlane.put(ppe.Description, texts[6]);

				valuesByPlane.put(ppe.Description, texts[4]);

				 if (im!=0){ break;}
			}

		}
		catch(Exception ex){ExceptionMonitor.add(ex); }

	}

	/**
	 * Returns the listener.
	 */

	public GenericObjectListener getListener(){
		return listener;
	}
	/**
	 * Sets the preferred selections.
	 * @param t The preferred table.
	 * @param c The preferred column.
	 */

	public void setPreferredSelections(String t, String c) {
		try{
			tableCombo.setPreferredSelected(t);

			columnCombo.setPreferredSelected(c);

		}
		catch(Exception ex){ExceptionMonitor.add(ex);

  }
	}

	/**
	 * Returns the selected column.
	 */

	public String getSelectedColumn(){
		try{
			String rv= columnCombo.getSelectedString();

			//Update map.

			if (!rv.isEmpty()){
				valuesByPlane.put( currentPlane.Description,   rv);
			}

			return rv;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);

			return texts[5];
		}
	}

	/**
	 * Returns the selected table.
	 */

	public String getSelectedTable(){
		try{
			String rv=tableCombo.getSelectedString();

			//Update maps.

			if(!rv.isEmpty()){
				labelsByPlane.put( currentPlane.Description,   rv);
			}

			return rv;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);

			return texts[7];
		}
	}

	/**
	 * Sets the header dictionary.
	 */

	public void setHeaderDictionary(EnsembleHeaderDictionary h) {
		try{
			//Return if nonexistent.

			if (h==null){return;}

			if (!h.compare( headerDictionary)){
				headerDictionary=h.createExactCopy();
			}

			//Lock: this is necessary as the generated events would lead to loops.

			updating=true;

			//Populate combo boxes.

			tableCombo.setStringArray(headerDictionary.getListOfTableNames());

			String selectedTable=tableCombo.getSelectedString();

			//Update column list.

			columnCombo.setStringArray(
						headerDictionary.getListOfColumnNames(
								selectedTable));

			//Unlock.

			updating=false;

		}
		catch(Exception ex){ExceptionMonitor.add(ex); }
	}

	/**
	 * Defines the labels stored for a pick plane.
	 * @param plane The plane of pick type.
	 * @param tableLabel The label of the table.
	 * @param columnLabel The label for the column.
	 */

	public void setPlaneLabels(
			PickPlaneEnum plane,
			String tableLabel, String columnLabel) {
		try{
			//Check for null.

			if (tableLabel==null ){
				tableLabel=texts[8];
			}

			if (tableLabel.isEmpty()){ tableLabel=texts[6];}

			if (columnLabel==null ){
				columnLabel=texts[9];
			}

			if (columnLabel.isEmpty()){

				columnLabel=

				texts[4];
			}

			//Labels.

			labelsByPlane.put(plane.Description, tableLabel);

			valuesByPlane.put(plane.Description, columnLabel);

		}
		catch(Exception ex){ExceptionMonitor.add(ex );
  }
	}

	/**
	 * Sets the current plane.
	 * @param plane
	 */

	public void setPlane(PickPlaneEnum plane) {
		try{
			//Remember.

			currentPlane=plane;

			//Lock.

			updating=true;

			// first, wipe existing combo boxes.

			columnCombo.setStringArray(new ArrayList<String>());

			tableCombo.setStringArray(new ArrayList<String>());

			//Next, set labels.

			columnCombo.setPreferredSelected( valuesByPlane.get(currentPlane.Description));

			tableCombo.setPreferredSelected( labelsByPlane.get(currentPlane. Description));

			//Unlock.

			updating=false;

		}
		catch(Exception ex){ExceptionMonitor.add(ex);
  }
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
			Object parameter) {
		try{
			//Locked? Return.

			if (updating) {
				return;
			}

			//Table selected?

			if (from_ == tableCombo) {
				// Lock, so that there is no loop.
				updating = true;

				// Get current table.

				String p = tableCombo.getSelectedString();

				//Update column list.

				columnCombo.setStringArray(headerDictionary
						.getListOfColumnNames(p));

				//Labels.

				columnCombo.setPreferredSelected(valuesByPlane
						.get(currentPlane.Description));

				// Unlock.

				updating = false;
			}

			//Notify listeners.

			listener.broadcast(this, null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Texts.
	 */

	private static final String[]texts;

	private static int mode;

	static {
		// Decodes the texts.
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		setMode(71);
		char chunkLength = '\u000e';
		int position = -1;
		outer: while (true) {
			if (encodedLength == 0) break;
			int key = 79;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						key = 10;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 88;
							break;
						case 1:
							mask = 53;
							break;
						case 2:
							mask = 100;
							break;
						case 3:
							mask = 126;
							break;
						case 4:
							mask = 27;
							break;
						case 5:
							mask = 61;
							break;
						default:
							mask = 97;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		texts = decoded;
	}

	public static void setMode(int mode) {
		EnsembleSelectionWidget.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	public static int initialMode (){
		if (getMode ()==0){ return 11; }
		return 0;
	}
}
