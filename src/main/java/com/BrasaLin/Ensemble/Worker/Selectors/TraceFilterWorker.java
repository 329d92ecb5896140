/*
 * Removes from an ensemble the traces whose boolean header entry, looked up by a key and a value
 * string, equals a match setting. The editor offers two text fields and a two-choice combo box.
 * Pressing Enter in a field or changing the selection calls storeParameters, which writes the
 * three settings to parameters and broadcasts a change. work reads the key, value and match flag
 * and fails with an error message when the dictionary has no such entry. Otherwise it walks the
 * traces from last to first, removing matches from the input ensemble itself, which then becomes
 * the single output. Labels, parameter keys and messages all come from the STRINGS table.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/*===============================================

A class for filtering traces using the values in a 
trace header.

Filter parameters: key string
Filter parameters: value string

K=key
V=value

	===============================================*/

public class TraceFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
	{
	/**
	 * The ensemble last given to work, filtered in place. It is set before the dictionary check,
	 * so it is still available as output when that check fails.
	 */
	protected Ensemble ensemble=null;
	protected LinearLayoutWidget layoutWidget;
	protected JTextField keyField,valueField;
	protected JComboBox<String> matchCombo;
	/**
	 * Starts disabled; the name, label and description come from the STRINGS table.
	 */
	public TraceFilterWorker() {try {
			String[] strings=STRINGS;
			name=strings[0];
			label=strings[8];
			description=strings[12];
			enabled=false;
		} catch(Exception e) {com.SoldeBex.Shared.ExceptionMonitor.add(e);}
	}
	@Override
	public String uniqueID()
		{
		return STRINGS[5];
		}
	public void handleParameterWidgetChanged(Object sender)
		{
		try {
			storeParameters(true);
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		}
	/**
	 * Shared by the three listener methods and by getParametersFromWidget. Only the listener paths
	 * pass true, so a plain read-back of the widgets sends no broadcast. Combo index 0 is stored
	 * as true and index 1 as false.
	 */
	protected void storeParameters(boolean notify) {
		try {
			parameters.string_put(STRINGS[6],keyField.getText());
			parameters.string_put(STRINGS[9],valueField.getText());
			parameters.bool_put(STRINGS[2],(matchCombo.getSelectedIndex()==0));
			if(notify) broadcast(this,STRINGS[18]);
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	/**
	 * Generic object notifications cause no action here.
	 */
	public void handleGenericObjectListener(Object source,Object id) {}
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			storeParameters(true);
		} catch(Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			storeParameters(true);
		} catch(Exception ex) {
			com.SoldeBex.Shared.ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void getParametersFromWidget() {
		try {
			// Before the editor exists the text fields and combo box are null, so there is nothing
			// to read.
			if(layoutWidget==null) return;
			storeParameters(false);
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	@Override
	public JComponent editorWidget() throws Exception {
		// Read before the widgets are built so the initial combo selection can follow the range
		// selector's skipping state.
		boolean isSkipping = RangeSelector.isSkipping();
		try {
			// The panel is built on the first call only; later calls return the same instance.
			if(layoutWidget==null)
				{
				layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				JLabel skipLabel=new JLabel(STRINGS[19]);
				skipLabel.setForeground(Color.red);
				skipLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				layoutWidget.addComponent(skipLabel,0);
				String key=parameters.string_get(STRINGS[15],"");
				String val=parameters.string_get(STRINGS[14],"");
				boolean match=parameters.bool_get(STRINGS[11],true);
				keyField=new JTextField(key);
				valueField=new JTextField(val);
				// Typed text is picked up when Enter is pressed, through actionPerformed.
				keyField.addActionListener(this);
				valueField.addActionListener(this);
				GridLayoutWidget gridWidget=layoutWidget.createGridLayoutWidget(3,0);
				gridWidget.addSimple(0,new JLabel(STRINGS[7]),keyField);
				gridWidget.addSimple(1,new JLabel(STRINGS[1]),valueField);
				matchCombo=new JComboBox<String>();
				matchCombo.addItem(STRINGS[16]);
				matchCombo.addItem(STRINGS[17]);
				// A stored true flag selects the first choice and false selects the second, but
				// while RangeSelector reports skipping the second choice is shown either way.
				if(match) {
					matchCombo.setSelectedIndex(0);
					if(isSkipping) {
						matchCombo.setSelectedIndex(1);
					}
				} else {
					matchCombo.setSelectedIndex(1);
				}
				// The item listener is attached only after the initial selection, so setting that
				// selection does not run storeParameters or broadcast.
				matchCombo.addItemListener(this);
				layoutWidget.addHorzPair(new JLabel(STRINGS[10]),0,matchCombo,10);
				layoutWidget.addStretch(10);
				com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(layoutWidget,-2,null,true);
				}
			return layoutWidget;
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			throw e;
		}
	}
	protected void work(Ensemble inputEnsemble) throws Exception
		{
		boolean isSkipping=RangeSelector.isSkipping();
		try {
			ensemble=inputEnsemble;
			String K=parameters.string_get(STRINGS[15],"");	// key
			String V=parameters.string_get(STRINGS[14],"");	// value
			boolean match=parameters.bool_get(STRINGS[11],true);
			
			// Without the entry there is no header column to test, so the worker reports failure
			// and leaves all traces in place.
			if(!ensemble.dictionary().containsEntry(K,V)) {
				success=false;
				errorMessage=STRINGS[4];
				return;
				}
			int index=ensemble.dictionary().getEntryIndex(K,V);
			// Walking backwards keeps the indices of traces not yet visited valid after
			// removeTrace shifts later ones down. Example: with traces 0 to 3, removing 3 and then
			// 1 leaves 0 and 2 at their indices for their turns.
			for(int i=ensemble.traceCount()-1;i>=0;i--) {
				boolean containsValue=ensemble.trace(i).header().getBool(index);
				if(isSkipping) return;
				// With match true the traces whose entry is set are dropped; with match false
				// those where it is clear are dropped.
				if(containsValue==match) ensemble.removeTrace(i);
			}
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			success=false;errorMessage=e.getMessage();
			}
		}
	public int outputCount()
		{
		return 1;
		}
	public boolean outputValid(int index) throws Exception
		{
		if(index!=0) return false;
		return (ensemble!=null);
		}
	public String outputName(int index) throws Exception
		{
		// Index 0 gets the filtered output's name; any other index gets a separate string.
		if(index==0) return STRINGS[13];
		return STRINGS[3];
		}
	
	@Override
	public Ensemble output(int index) throws Exception
		{
		if(index==0) return ensemble;
		return null;
		}
	public void reloadEditorWidgetFromParams()
		{
		}
	/*ENCRYPTED_STRINGS_START*/
	private static final String[] STRINGS;
	/**
	 * Fills the 20-entry STRINGS table once at class load, before any constructor or method reads
	 * it; each entry is interned.
	 */
	static
		{
		String[] decoded=new String[20];
		int count=0;
		String data="";
		int dataLength=data.length();
		int segmentLength=5;
		int pos=-1;
		int seed=110;
		boolean lastBlock=false;
		// segments are length-prefixed; each char is XORed with the seed and a 7-entry mask
		while(true)
			{
			if(dataLength == 0) break;
			pos++;
			char[] chars=data.substring(pos,pos+segmentLength).toCharArray();
			for(int index=0;index<chars.length;index++)
				{
				int mask;
				switch(index%7)
					{
					case 0: mask=118; break;
					case 1: mask=92; break;
					case 2: mask=24; break;
					case 3: mask=86; break;
					case 4: mask=70; break;
					case 5: mask=39; break;
					default: mask=107; break;
					}
				chars[index]=(char)(chars[index]^(seed^mask));
				}
			decoded[count++]=new String(chars).intern();
			if((pos+=segmentLength)<dataLength)
				{
				segmentLength=data.charAt(pos);
				continue;
				}
			if(lastBlock) break;
			data="";
			dataLength=data.length();
			segmentLength=8;
			pos=-1;
			seed=31;
			lastBlock=true;
			}
		STRINGS=decoded;
		}
	/*ENCRYPTED_STRINGS_END*/
	}
