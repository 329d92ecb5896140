/*
 * Builds a vertical settings panel for one ensemble entry: an enabled checkbox above a grid
 * holding a type combo, a worker combo, two numeric text fields and a button, all seeded from a
 * ParameterTree at construction. The worker combo's list depends on the selected type. It comes
 * either from the trace table's columns or from RefractionContext.getColumnNames, chosen by the
 * type and by a mode read from EnsembleSelectionWidget. Edits reach saveAndBroadcast, through
 * actionPerformed for the text fields and checkbox or through handleGenericObjectListener for the
 * combos. That method writes the current values into the same ParameterTree and then notifies the
 * listener's subscribers. Exceptions in each method are handed to ExceptionMonitor instead of
 * propagating.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

//=====================================================================================================
public class EnsembleSettingsWidget
	extends LinearLayoutWidget
	implements
		ActionListener,
		GenericObjectListener.Listener{
	// Members
	protected GenericObjectListener listener;
	/**
	 * Both value fields are read through Tools_Widget.extractDouble with default 0.0 and limits
	 * -1.0E20 and 1.0E20 when saved, so their text is never stored as typed.
	 */
	protected JTextField firstValueField;
	protected JTextField secondValueField;
	/**
	 * Its selection decides which names fill workerCombo; a change is delivered to
	 * handleGenericObjectListener, which rebuilds the worker list.
	 */
	protected ComboStringListWrapper typeCombo;
	protected ComboStringListWrapper workerCombo;
	protected JButton actionButton;
	protected JCheckBox enabledCheckBox;

	/**
	 * The constructor reads from this tree, and saveSettings and setEnabledOption write back to
	 * it, so it must be non-null before any of them runs or their calls end in ExceptionMonitor.
	 */
	protected ParameterTree parameters;

	/** Returns the listener. */
	public GenericObjectListener listener(){
		// Subscribers added to this listener receive this widget as source and null as data after
		// each save.
		return listener;
	}
		
	//.................................................................................................
	public EnsembleSettingsWidget(int columnCount, String preferredSelected, ParameterTree params) {
		super(Direction.Vertical, columnCount, preferredSelected);
		// Mode is read once here for the first fill of the worker list;
		// handleGenericObjectListener reads it again through getMode on every event.
		int mode = EnsembleSelectionWidget.initialMode();
		listener = new GenericObjectListener();
// These components are built before the try block, so they exist even if layout or parameter
// loading below fails.
firstValueField = new JTextField("");
secondValueField = new JTextField("");
typeCombo = new ComboStringListWrapper(strings[5]);
workerCombo = new ComboStringListWrapper(strings[18]);
actionButton = new JButton(strings[9]);
		try{
			RefractionContext context = RefractionContext.getInstance();
			parameters = params;

			// Enabled checkbox
			enabledCheckBox = new JCheckBox(strings[8]);
			addComponent(enabledCheckBox, 0);
	
			// Input grid
			GridLayoutWidget gridLayout = createGridLayoutWidget(columnCount, 0);
			// gridCol advances once per row, so the five label/component pairs land at positions 0
			// through 4 in this order.
			int gridCol = 0;
			gridLayout.addSimple(gridCol++, new JLabel(strings[1]),     typeCombo);
			gridLayout.addSimple(gridCol++, new JLabel(strings[22]),    workerCombo);
			gridLayout.addSimple(gridCol++, new JLabel(strings[17]),    firstValueField);
			gridLayout.addSimple(gridCol++, new JLabel(strings[19]),    secondValueField);
			gridLayout.addSimple(gridCol++, new JLabel(" "),              actionButton);

			// Set listeners
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			// Listeners are attached before the values are filled in, so setting the combo lists
			// and selections below may already trigger a save and broadcast.
			typeCombo.listener().addListener(this);
			workerCombo.listener().addListener(this);
			firstValueField.addActionListener(this);
			secondValueField.addActionListener(this);
			enabledCheckBox.addActionListener(this);

			// Fill in the values
			ArrayList<String> selectableTypes = new ArrayList<String>();
			selectableTypes.add(strings[23]);
			selectableTypes.add(strings[21]);
			selectableTypes.add(strings[24]);
			// The type list always has these three entries; setPreferredSelected then picks the
			// name stored in the parameters or the given default.
			typeCombo.setStringArray(selectableTypes);
			typeCombo.setPreferredSelected(parameters.string_get(strings[6], strings[12]));

			// Fill in the workers and select that saved in the parameters
			String typeName = typeCombo.getSelectedString();
			ArrayList<String> workerNames;
			if(typeName.equalsIgnoreCase(strings[24])){
				workerNames = context.getTraceData().traceTable().columns();
				if(mode != 0){
					workerNames = context.getColumnNames(typeName, false);
				}
			}
			else{
				workerNames = context.getColumnNames(typeName, false);
			}
			workerCombo.setStringArray(workerNames);
			// The worker selection is restored only after its list is set, so the stored name is
			// matched against the new entries.
			workerCombo.setPreferredSelected(parameters.string_get(strings[2], strings[13]));

			firstValueField.setText(parameters.string_get(strings[16], ""));
			secondValueField.setText(parameters.string_get(strings[0], strings[14]));
			// The checkbox stays unchecked when the key is absent.
			enabledCheckBox.setSelected(parameters.bool_get(strings[4], false));
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	public void setEnabledOption(boolean option){
		try{
			// JCheckBox.setSelected fires no ActionEvent, so this stores the state without calling
			// actionPerformed and without broadcasting.
			this.enabledCheckBox.setSelected(option);
			parameters.bool_put(strings[4], enabledCheckBox.isSelected());
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	public void saveSettings(){
		try{
			// Only the two numbers are checked before storing; the combo selections and checkbox
			// state are written as they are.
			parameters.string_put(strings[20], typeCombo.getSelectedString());
			parameters.string_put(strings[3], workerCombo.getSelectedString());

			parameters.double_put(strings[11], Tools_Widget.extractDouble(firstValueField, 0.0, -1.0E20, 1.0E20));
			parameters.double_put(strings[15], Tools_Widget.extractDouble(secondValueField, 0.0, -1.0E20, 1.0E20));
			parameters.bool_put(strings[10], enabledCheckBox.isSelected());}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	protected void saveAndBroadcast(){
		try{
			// Saving comes first so that listeners reading the ParameterTree during the broadcast
			// see the new values.
			saveSettings();
			listener.broadcast(this, null);
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	@Override
	public void actionPerformed(ActionEvent evt){
		try{
			// The event is not inspected: any action from the two text fields or the checkbox
			// saves every value and broadcasts.
			saveAndBroadcast();}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	public void handleGenericObjectListener(Object source, Object data){
		// This read sits outside the try, so an exception from getMode is not caught by this
		// method.
		int mode = EnsembleSelectionWidget.getMode();
		try{
			RefractionContext context = RefractionContext.getInstance();
			// Only a type change rebuilds the worker list; events from workerCombo go straight to
			// saving.
			if(source == typeCombo){
				// Fill in the workers
				String typeName = typeCombo.getSelectedString();
				ArrayList<String> workerNames;
				// Here the trace columns are kept only when mode is nonzero; with mode 0 the list
				// comes from getColumnNames instead.
				if(typeName.equalsIgnoreCase(strings[7])){
					workerNames = context.getTraceData().traceTable().columns();
					if(mode == 0){
						workerNames = context.getColumnNames(typeName, false);
					}
				}
				else{
					workerNames = context.getColumnNames(typeName, false);
				}
				// The new list replaces the old one without restoring a preferred worker from the
				// parameters.
				workerCombo.setStringArray(workerNames);
			}
			// Runs for both combos after any list refresh, so the stored worker reflects the
			// refreshed selection.
			saveAndBroadcast();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}
	//.................................................................................................
	static private final String strings[];
	// Decodes the string table from two encoded blocks
	static {
		// Fills a fixed 25-slot table from two blocks. Each entry is a run of chars whose length
		// is given by the char just before it, the first run's length being preset. Each char is
		// XORed with xorKey and one of seven constants picked by its position modulo 7.
		String[] decoded = new String[25];
		int decodedIndex = 0;
		int x, bytesLen, location = -1;
		String encodedString = "";
		int keyCharAsInt, xorKey = 93;
		boolean lastBlock = false;
		bytesLen = "".length(); keyCharAsInt = 7;
		while(true){
			if(bytesLen == 0) break;
			location++;
			char[] byteArray = encodedString.substring(location, location + keyCharAsInt).toCharArray();
			for(x=0; x < byteArray.length; x++){switch(x % 7){case 0: byteArray[x] = (char)(xorKey ^ 78 ^ byteArray[x]); break; case 1: byteArray[x] = (char)(xorKey ^ 27 ^ byteArray[x]); break; case 2: byteArray[x] = (char)(xorKey ^ 43 ^ byteArray[x]); break; case 3: byteArray[x] = (char)(xorKey ^ 60 ^ byteArray[x]); break; case 4: byteArray[x] = (char)(xorKey ^ 45 ^ byteArray[x]); break; case 5: byteArray[x] = (char)(xorKey ^ 46 ^ byteArray[x]); break; default: byteArray[x] = (char)(xorKey ^ 9 ^ byteArray[x]); }}
			decoded[decodedIndex++] = new String(byteArray).intern();
			location += keyCharAsInt;
			// When chars remain, the one at location gives the next run's length; location is
			// stepped past it at the top of the loop.
			if(location < bytesLen){keyCharAsInt = encodedString.charAt(location); continue;}
			// After the second block the loop ends; otherwise the state resets for the second
			// block with its own key and first run length.
			if(lastBlock) break;
			// Switch to the second encoded block
			encodedString = ""; bytesLen = "".length(); keyCharAsInt = 4; location = -1; xorKey = 92; lastBlock = true;
		} strings = decoded;}
};
//=====================================================================================================
