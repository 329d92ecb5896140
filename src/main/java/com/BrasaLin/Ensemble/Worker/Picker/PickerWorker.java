/*
 * Configures and runs a processing step that attaches a pick vector, and optionally duration and
 * offset picks, to an Ensemble, then exposes that ensemble as its single output. A tabbed editor
 * is built lazily and shows values held in the inherited parameters tree. Widget events copy those
 * values back through updateParameters, which then broadcasts a change message. The pick button
 * broadcasts a different message and stores nothing. work reads the same parameter keys without
 * touching any widget, so it runs whether or not the editor was ever built, and every label and
 * key comes from a static table filled in the class initializer.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	// Parameters.
	
	protected Ensemble ensemble = null; // Output data.
	/**
	 * Shadowed inside editorWidget by a local double of the same name; the two are unrelated.
	 */
	protected float[] samples = null;
	
	// GUI.
	
	protected JTabbedPane tabs;
	protected SliderWidget pickSizeSlider;
	protected JTextField pickNameField;
	protected JButton pickButton;
	protected JCheckBox optionCheckBox;
	
	protected JCheckBox secondPickCheckBox;
	protected JTextField secondPickField;
	protected JCheckBox offsetCheckBox;
	protected JTextField offsetField;
	
	protected JCheckBox flagCheckBox;
	protected JTextField minValueField;
	protected JTextField maxValueField;
	
	/**
	 * Copies of the flag and range settings, refreshed from the parameters tree at the end of each
	 * successful updateParameters pass; until then they keep these defaults.
	 */
	public boolean flagEnabled =  false;
	public double minValue = 0.0;
	public double maxValue = 0.0;
	
	protected String name;
		
	//==============================================================
	// Constructor.
	//==============================================================
	
	public PickerWorker() 
	{
		super();
		
		// strings is already populated here because the static initializer runs when the class is
		// initialized, before any constructor.
		name = strings[37];
		
		try { 
			enabled = true; 
			label = strings[19]; 
			category = strings[40]; 
			description = strings[11]; 
			visible = true; 
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//==============================================================
	// Return a unique id for the worker.
	//==============================================================

	public String uniqueID() { return strings[29]; }
	
	//==============================================================
	// Respond to change in parameters from user.
	//==============================================================

	public void handleParameterWidgetChanged(Object obj)
	{
		// Called back by pickSizeSlider, which receives this object as its listener; storing the
		// values also broadcasts them.
		try {
			// Update parameters.
		
			updateParameters(true);
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//==============================================================
	// Set the parameters of the class from values on the GUI.	
	//==============================================================

	public void getParametersFromWidget()
	{
		try {
			// Before the editor exists there are no widgets to read, so the parameters tree is
			// left as it is.
			if (tabs == null) return;
			
			// Update parameters.
			
			updateParameters(false);
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//==============================================================
	// Create a GUI widget to assign parameters to the method.
	//==============================================================
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception
	{
		// A non-null key matters only in the new-studio branch below, where it switches the pick
		// button to the same label used outside that mode.
		String hostEnv = PickerWorker4.getEditorKey();
		boolean newStudio = false;
		
		try {
			// The editor is built once and cached in tabs; later calls return the same component,
			// and its widgets are then the live source for updateParameters.
			if (tabs == null) {
				RefractionContext ctx = RefractionContext.getInstance();
				// This flag decides whether the Options tab is built. Without it,
				// secondPickCheckBox, secondPickField, offsetCheckBox, offsetField and
				// optionCheckBox stay null, which is why updateParameters null-checks them.
				newStudio = ctx.isNewStudio();
				
				tabs = new JTabbedPane();
				
				// Add pick tab.

				LinearLayoutWidget layout = LinearLayoutWidget.vert(3, null);
				tabs.addTab(strings[27], layout);
				
				JLabel l;
					
				l = new JLabel(strings[28]);
				l.setBorder(BorderFactory.createRaisedBevelBorder());
				layout.addComponent(l, 0);
				
				// Pick size.
				
				double samples = parameters.double_get(strings[51], 20.0);
				// The slider starts at the stored pick size (default 20.0) and runs from 0.1 to
				// 100.0. work clamps the value to the same range, so a stored value outside it is
				// corrected there.
				pickSizeSlider = new SliderWidget(this, null, strings[47], 0, samples, 0.1, 100.0);
				pickSizeSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(pickSizeSlider, -1, null, true);
				layout.addComponent(pickSizeSlider, 0);
				
				// Pick name.
				
				pickNameField = new JTextField(strings[12]);
				pickNameField.addActionListener(this);
				// Disabled because work always uses the fixed name strings[12], the same text this
				// field is created with.
				pickNameField.setEnabled(false);
				
				LinearLayoutWidget layout2 = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[42], 0);
				
				LinearLayoutWidget layout3 = layout2.createLinearLayoutWidget
					(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
					
				layout3.addComponent(new JLabel(strings[30]), 0);
				layout3.addComponent(pickNameField, 10);
				
				// Create pick.
				
				String pickButtonText = "";
				
				// Label choice: new studio with a null host key uses strings[13]; any other case
				// uses strings[4].
				if (newStudio) {
					pickButtonText = strings[13];
					if (hostEnv != null) { pickButtonText = strings[4]; }
				} else {
					pickButtonText = strings[4];
				}
				
				pickButton = layout.createButton(pickButtonText, this, 0);
				
				if (newStudio) {
					// Options tab.
					
					layout = LinearLayoutWidget.vert(3, null);
					tabs.addTab(strings[16], layout);
					
					secondPickCheckBox = new JCheckBox(strings[5]);
					// Options widgets start from stored parameters; the duration field shows 200.0
					// when nothing is stored, the same default work uses.
					boolean durationSet = parameters.bool_get(strings[44], false);
					secondPickCheckBox.setSelected(durationSet);
					secondPickCheckBox.addActionListener(this);
					
					double duration = parameters.double_get(strings[7], 200.0);
					secondPickField = new JTextField(Double.toString(duration));
					secondPickField.addActionListener(this);
					
					layout2 = layout.createLinearLayoutWidget
						(LinearLayoutWidget.Direction.Horizontal, 0, strings[14], 0);
						
					layout2.addComponent(new JLabel(strings[22]), 0);
					layout2.addComponent(secondPickField, 10);
					layout2.addComponent(secondPickCheckBox, 0);
					
					// Offset picks.
					
					offsetCheckBox = new JCheckBox(strings[9]);
					offsetCheckBox.addActionListener(this);
					
					boolean offsetSet = parameters.bool_get(strings[49], false);
					offsetCheckBox.setSelected(offsetSet);
					
					offsetField = new JTextField();
					offsetField.addActionListener(this);
					// Stays at the table default unless an offset value has been stored, in which
					// case it shows that number.
					offsetField.setText(strings[10]);
					
					if (parameters.double_exists(strings[31])) {
						double offsetOutput = parameters.double_get(strings[31], 100.0);
						offsetField.setText(Double.toString(offsetOutput));
					}
					
					layout2 = layout.createLinearLayoutWidget
						(LinearLayoutWidget.Direction.Horizontal, 0, strings[17], 0);
						
					layout2.addComponent(offsetCheckBox, 0);
					layout2.addComponent(offsetField, 10);
					
					// The offset value can be edited only while its check box is selected;
					// updateParameters repeats this after every change so the two stay in step.
					offsetField.setEditable(offsetCheckBox.isSelected());
					offsetField.setEnabled(offsetCheckBox.isSelected());
					
					// Pick options.
					
					layout2 = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[38], 0);
	
					optionCheckBox = new JCheckBox(strings[46]);
					boolean optionValue = parameters.bool_get(strings[25], false);
					optionCheckBox.setSelected(optionValue);
					optionCheckBox.addActionListener(this);
					
					layout2.addComponent(optionCheckBox, 0);
					layout2.addComponent(new JLabel(strings[6]), 0);
				}
				
				// Flag and range tab.
				
				layout = LinearLayoutWidget.vert(3, null);
				tabs.addTab(strings[53], layout);
				
				GridLayoutWidget gw = layout.createGridLayoutWidget(0, strings[50], 0);
				int row = 0;
				
				flagCheckBox = new JCheckBox(strings[54]);
				flagCheckBox.setSelected(parameters.bool_get(strings[21], false));
				gw.addComponent(flagCheckBox, row++, 1, 1.0, 10.0);
			
				// The range fields read their stored values as strings, while updateParameters
				// writes them back as doubles under the same keys.
				minValueField = new JTextField(parameters.string_get(strings[41], ""));
				maxValueField = new JTextField(parameters.string_get(strings[26], strings[48]));
				
				gw.addSimple(row++, new JLabel(strings[0]), minValueField);
				gw.addSimple(row++, new JLabel(strings[43]), maxValueField);
				layout.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); throw ex; }
		
		return tabs;
	}
	
	//==============================================================
	// Flag a refresh request in the parameters.	
	//==============================================================

	public void requestRefresh()
	{
		try {
			// Only sets a flag in the parameters tree; nothing here reads it back.
			parameters.bool_put(strings[8], true);
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//==============================================================
	// Update parameters.
	//==============================================================
	
	protected void updateParameters(boolean doBroadcast)
	{
		// Each widget group sits in its own try, and wrapException returns the same exception, so
		// the first failure jumps to the outer catch. It is logged there, and the later groups and
		// the broadcast are skipped for that pass.
		try {
			if (tabs == null) return;
			
			// Pick tab.
		
			try {
				parameters.double_put(strings[51], pickSizeSlider.getDoubleValue());
				// optionCheckBox exists only when the Options tab was built, so this key is
				// written only in new-studio mode.
				if (optionCheckBox != null) parameters.bool_put(strings[25], optionCheckBox.isSelected());
				
			} catch (Exception ex) { throw wrapException(ex); }
	
			// Options tab.
				
			try {
				if (secondPickCheckBox != null) parameters.bool_put(strings[44], secondPickCheckBox.isSelected());
					
			} catch (Exception ex) { throw wrapException(ex); }
				
			try {
				if (secondPickField != null) {
					
					// The field text is parsed with a default of 200.0 and bounds 1.0 and 1000.0
					// passed in.
					double duration = Tools_Widget.extractDouble(secondPickField, 200.0, 1.0, 1000.0);
					parameters.double_put(strings[7], duration);
				}
			} catch (Exception ex) { throw wrapException(ex); }
			
			try {
				if (offsetCheckBox != null) {
					
					parameters.bool_put(strings[49], offsetCheckBox.isSelected());
					
					// offsetField is always built in the same branch as offsetCheckBox, so it is
					// non-null whenever this block runs.
					double offsetLimit = Tools_Widget.extractDouble(offsetField, 100.0, 0.0, 200000.0);
					parameters.double_put(strings[31], offsetLimit);
					
					offsetField.setEditable(offsetCheckBox.isSelected());
					offsetField.setEnabled(offsetCheckBox.isSelected());
				}
			} catch (Exception ex) { throw wrapException(ex); }
			
			// Flag and range tab.
			
			try {
				// flagCheckBox and the range fields are built in both modes, so this group needs
				// no null checks.
				parameters.bool_put(strings[21], flagCheckBox.isSelected());
				
				parameters.double_put(strings[41], Tools_Widget.extractDouble(minValueField, 0.0, 0.0, 1000000.0));
				parameters.double_put(strings[26], Tools_Widget.extractDouble(maxValueField, 0.0, 0.0, 1000000.0));
		
				// Values are read back from the tree rather than from the widgets, so the public
				// fields match exactly what was stored.
				flagEnabled = parameters.bool_get(strings[21], false);
				minValue = parameters.double_get(strings[41], 0.0);
				maxValue = parameters.double_get(strings[26], 1000000.0);
				
				// Calls from getParametersFromWidget pass false and store silently; calls from
				// widget events pass true and notify listeners.
				if (doBroadcast) broadcast(this, strings[39]);
								
			} catch (Exception ex) { throw wrapException(ex); }
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//==============================================================
	// Return the primary new column name.
	//==============================================================
	
	public String getColumnName()
	{
		try {
			return strings[34];
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); return ""; }
	}
	
	//==============================================================	
	// Process GUI events.
	//==============================================================
	
	public void itemStateChanged(ItemEvent e)
	{
		try {
			// Update parameters.
			
			updateParameters(true);
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void actionPerformed(ActionEvent e)
	{
		try {
			// The pick button sends its own message without storing anything; every other
			// registered widget stores all parameters and broadcasts the change message.
			if (pickButton == e.getSource()) {
				
				broadcast(this, strings[20]);
				
			} else {	
				// Update parameters.
				
				updateParameters(true);
			}
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//==============================================================
	// Execute the processing pipeline.
	//==============================================================
	
	protected void work(Ensemble ensemble_LOCAL) throws Exception
	{
		try {
			RefractionContext ctx = RefractionContext.getInstance();
			boolean newStudio = ctx.isNewStudio();
			
			this.ensemble = ensemble_LOCAL;
			
			// Get parameters.
			
			ParameterTree tree = parameters;
			// The option and strings[1] flags are read here, but their results are not kept.
			tree.bool_get(strings[25], false);
			
			double pickSize = parameters.double_get(strings[51], 20.0);
			// Clamps to the slider range of 0.1 to 100.0.
			pickSize = Math.max(pickSize, 0.1);
			pickSize = Math.min(pickSize, 100.0);
			
			String pickName = strings[12];
			
			parameters.bool_get(strings[1], false);
			
			boolean durationOutput = parameters.bool_get(strings[44], false);
			double duration = parameters.double_get(strings[7], 200.0);
			
			// Create pickVector.
			
			pickSize *= 0.01f;
			
			try {
				// The duration flag and value are passed to the pick vector too; when the flag is
				// set, a separate duration pick with the same name is added as well.
				EnsembleHelper.addPickVector
					(ensemble_LOCAL, pickName, (float)pickSize, durationOutput, 0.0f, (float)duration);
					
				if (durationOutput) {
					EnsembleHelper.addDurationPick(ensemble_LOCAL, pickName, (float)duration);
				}
				
			} catch (Exception ex) { throw wrapException(ex); }
			
			// Offset pick.
			
			boolean offsetOutput = parameters.bool_get(strings[49], false);
			
			// The offset pick is added only when its flag is stored as true, using the stored
			// limit (default 100.0).
			if (offsetOutput) {
				
				double offsetLimit = parameters.double_get(strings[31], 100.0);
				EnsembleHelper.addOffsetPick(ensemble_LOCAL, pickName, 0.0f, (float)offsetLimit);
			}
			
			// Register the pick with the ensemble's pick plot data.
			
			try {
				ensemble_LOCAL.pickPlotData().addRequiredPick(pickName);
				
				// Outside new-studio mode the pick is also given a plot style: red, size 9, filled
				// oval.
				if (newStudio == false) {
					ensemble_LOCAL.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
				}
				
			} catch (Exception ex) { throw wrapException(ex); }
			
			// Exit.
			
			producesPick = true;
			producedPickName = pickName;
			
		} catch (Exception ex) {
			// Failures are not rethrown; they are reported through success and errorMessage.
			// ensemble may already be assigned at this point, so output 0 can still be reported as
			// valid.
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}
	
	//==============================================================
	// Return the number of output data classes expected from the worker.
	//==============================================================

	public int outputCount() { return 1; }
	
	//==============================================================
	// Return true if a specified output is valid.
	//==============================================================
	
	public boolean outputValid(int n) throws Exception
	{
		try {
			switch (n) {
			case 0:
				// Valid only after work has assigned the ensemble field; every other index is
				// invalid.
				return (ensemble != null);
			default:
				return false;
			}
		} catch (Exception ex) { throw wrapException(ex); }
	}
	
	//==============================================================
	// Return the name of a specified output.
	//==============================================================
	
	public String outputName(int n) throws Exception
	{
		try {
			switch (n) {
			case 0:
				// Any index other than 0 falls through the switch and gets the name in
				// strings[45].
				return strings[2];
			}
		} catch (Exception ex) { throw wrapException(ex); }
		
		return strings[45];
	}
	
	//==============================================================
	// Return a specified output.
	//==============================================================

	public Ensemble output(int n) throws Exception
	{
		try {
			switch (n) {
			case 0:
				// Returns the same ensemble object that work modified in place; other indices give
				// null.
				return ensemble;
			default:
				return null;
			}
		} catch (Exception ex) { throw wrapException(ex); }
	}
	
	//==============================================================
	// Reload state of editor from parameters.	
	//==============================================================

	public void reloadEditorWidgetFromParams()
	{
	}
	/**
	 * Filled once by the static initializer below. Every label, parameter key and message in the
	 * class indexes into this table, so its order must not change.
	 */
	private static String[] strings;
	
	private static java.lang.Exception wrapException(java.lang.Exception ex)
	{
		// Returns its argument unchanged, so each throw wrapException(ex) rethrows the original
		// exception to the enclosing catch.
		return ex;
	}
	
	// Decode the string table: two encoded blocks of length-prefixed chunks, each XOR-ed with a key.
	static {
		String[] strings = new String[55];
		int i = 0;

		String x = "";
		
		// offset starts one before the first chunk because substring pre-increments it. After a
		// chunk, offset points at the character that holds the next chunk's length, and the next
		// pre-increment skips past it.
		int offset = -1, limit = "".length(), size = 10;
		int key = 107;
		boolean secondBlock = false;
		
		while (true) {
			if (limit == 0) break;
			String y = x.substring(++offset, offset + size);
			char[] charArray = y.toCharArray();
			
			for (int m = 0; m < charArray.length; m++) {
				int nk;
				
				// The per-character mask combines the block key with a value that cycles every
				// seven positions, so the same character decodes differently depending on where it
				// sits in its chunk.
				switch (m % 7) {
				case 0:
					nk = 110;
					break;
				case 1:
					nk = 74;
					break;
				case 2:
					nk = 5;
					break;
				case 3:
					nk = 86;
					break;
				case 4:
					nk = 30;
					break;
				case 5:
					nk = 123;
					break;
				default:
					nk = 73;
					break;
				}
				
				charArray[m] = (char) (charArray[m] ^ (key ^ nk));
			}
			
			String z = new String(charArray);
			z = z.intern();
			strings[i++] = z;
			
			// When more input remains, the character at offset gives the length of the next chunk.
			if ((offset += size) < limit) {
				size = x.charAt(offset);
				continue;
			}
			
			// After the second block finishes, the loop ends. Otherwise the state is reset for the
			// second block, with a new key and a new first-chunk size.
			if (secondBlock) break;
			
			x = "";
			limit = "".length();
			size = 6;
			offset = -1;
			key = 109;
			secondBlock = true;
		}

		// The table is assigned only after the loop finishes, so no instance sees a partly filled
		// array.
		PickerWorker.strings = strings;
	}
	
}
