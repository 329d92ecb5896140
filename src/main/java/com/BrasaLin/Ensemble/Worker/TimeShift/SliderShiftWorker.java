/*
 * Shifts the traces of an input ensemble in time by a constant amount set on a slider, optionally
 * only for traces flagged by up to three trace-flag parameter sets. The editor panel is built
 * lazily; listener callbacks copy slider and tab settings into the parameter tree through
 * getParametersFromWidget, then broadcast. work clears trace flags, re-applies enabled flag sets,
 * then calls addShiftToFirstSampleCoord on each selected trace's data, and exposes the same
 * ensemble as its single output. A static lastValue string is shared with HeaderShiftWorker; when
 * it is null, work returns before shifting any trace.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class SliderShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
	// backing store for last value (for looped work)
	private static String lastValue;
	/**
	 * Labels, parameter keys and broadcast messages are looked up here by fixed index, so the
	 * indices used below must stay aligned with the order of this 28-slot table.
	 */
	private static final String[] strings;

	static
	{
		// Gives lastValue a non-null value before any worker runs, so the null checks in both
		// workers' work methods let shifting proceed.
		setLastValue("");

		// entries are XOR-scrambled and packed in two chunks; every entry after the first is preceded by its length
		String[] decoded = new String[28];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char entryLength = '\b';
		int pos = -1;
		int key = 15;
		boolean secondChunk = false;
		while (true)
		{
			if (packedLength == 0) break;
			pos++;
			char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
				case 0: mask = 106; break;
				case 1: mask = 100; break;
				case 2: mask = 81; break;
				case 3: mask = 66; break;
				case 4: mask = 68; break;
				case 5: mask = 44; break;
				default: mask = 25; break;
				}
				// The XOR value combines the chunk key with a mask picked by j % 7, so the mask
				// pattern repeats every seven characters.
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After skipping the entry, pos sits on the length character of the next entry; the
			// next pos++ steps past it before the substring is taken.
			pos += entryLength;
			if (pos < packedLength)
			{
				entryLength = packed.charAt(pos);
				continue;
			}
			if (secondChunk) { break; }
			packed = "";
			packedLength = packed.length();
			// The second chunk starts with its own first-entry length and key, and secondChunk
			// makes the loop stop when that chunk is used up.
			entryLength = '\r';
			pos = -1;
			key = 115;
			secondChunk = true;
		}
		strings = decoded;
	}
	
	
	/**
	 * Holds the ensemble last passed to work; outputValid(0) stays false until work has run once.
	 */
	protected Ensemble ensemble = null;
	
	protected LinearLayoutWidget editorPanel;
	protected SliderWidget shiftSlider;
	
	/**
	 * The three tabs stay null unless traceFlagsEnabled was true when the editor was built;
	 * getParametersFromWidget checks each one.
	 */
	protected EnsembleSettingsWidget firstTab;
	protected EnsembleSettingsWidget secondTab;
	protected EnsembleSettingsWidget thirdTab;
	
	
	public SliderShiftWorker() 
	{
		try
		{
			label = strings[10];
			category = strings[5];
			description = strings[0];
			enabled=true;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}	
	
	
	@Override
	public String uniqueID() { return strings[1]; } 
	
	
	
	// Handler for when the slider widget reports a change.
	@Override
	public void handleParameterWidgetChanged(Object source)
	{
		try {
			// Copies the slider value into parameters before broadcasting, so anything reacting to
			// the broadcast reads the new value.
			getParametersFromWidget();
			broadcast(this, strings[12]);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	
	
	/**
	 * Messenger events are ignored; this worker never registers with Messenger.singleton().
	 */
	@Override
	public void handleMessenger(Messenger.Message message, Object payload1, Object payload2) 
	{
		
	}
	
	@Override
	public void handleGenericObjectListener(Object source, Object data) 
	{
		try {
			getParametersFromWidget();
			broadcast(this, strings[15]);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{ 
		try {
			// Broadcasts without reading the widgets first, so parameters keep whatever values
			// were last saved.
			broadcast(this, strings[12]);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}



	@Override
	public void getParametersFromWidget() 
	{ 
		try
		{
			// The slider and tabs exist only after editorWidget has run; before that, stored
			// parameters are left untouched.
			if (editorPanel == null) { return; }
			
			// First, get the shift slider value
			parameters.double_put(strings[22], shiftSlider.getDoubleValue());
			
			// Second, save the values from the first tab settings
			if (firstTab != null) { firstTab.saveSettings(); }

			// third, save the values from the second tab settings
			if (secondTab != null) { secondTab.saveSettings(); }

			// finally, save the values from the third tab settings
			if (thirdTab != null) { thirdTab.saveSettings(); }
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}




	@Override
	public boolean hasEditorWidget() { return true; }

	
	@Override
	public JComponent editorWidget() throws Exception 
	{ 
		try
		{
			// Built once and cached, so a later change to traceFlagsEnabled neither adds nor
			// removes the flag tabs.
			if (editorPanel == null)
			{
				int labelWidth = 0;
				
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, labelWidth, null);
				
				// first, create the slider 
				double values = parameters.double_get(strings[22], 0);
				
				// The slider starts at the stored value, defaulting to 0, and is locked to the
				// range -2000 to 2000.
				shiftSlider = new SliderWidget(this, null, strings[11],  0, values, -2000, 2000);
				shiftSlider.setRangeLocked(true);
				
				Tools_FontChanger.changeSizeOfFont(shiftSlider, -1, null, true);
				editorPanel.addComponent(shiftSlider, 0);		
				
				if (traceFlagsEnabled == true)
				{
					// Create the trace chooser widgets
					editorPanel.createGapLabel(20);
					editorPanel.addComponent(new JLabel(strings[9]), 0);
		
					// set up the tabbed panel
					JTabbedPane tabs = new JTabbedPane();
					
					//Create the trace chooser panel for the first set of trace flags
					firstTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[16]));
					tabs.addTab(strings[4], firstTab);
					
					//Create the trace chooser panel for the second set of trace flags
					secondTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[2]));
					tabs.addTab(strings[8], secondTab);
		
					//Create the trace chooser panel for the third set of trace flags
					thirdTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[19]));
					tabs.addTab(strings[3], thirdTab);
		
					// add the tabs to the layout
					editorPanel.addComponent(tabs, 0);
				}
				
				editorPanel.addStretch(10);
			}
			
			return editorPanel; 
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public boolean requiresTraceTableColumns() { return false; }
	
	
	protected boolean applyTraceFlags(Ensemble ens, ParameterTree pt)
	{
		try
		{
			// A set whose enable flag is false returns false, so it never restricts which traces
			// are shifted.
			boolean applyFlags = pt.bool_get(strings[23], false);
			if(applyFlags == false) { return false; }
			
			String tableKey = pt.string_get(strings[6], strings[13]);
			String tableValue = pt.string_get(strings[7], strings[18]);
			double min = pt.double_get(strings[27], -1e20);
			double max = pt.double_get(strings[17], -1e20);
			
			Tools_Ensemble.flagTracesForInputEnsemble(ens, tableKey, tableValue, min, max);
			return true;		
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		} 
	}

    protected void work(Ensemble in) throws Exception
	{

		String strSliderWork = SliderShiftWorker.getLastValue();

		try
		{

			ensemble = in;

			boolean traceFlagsForShift = false;

			boolean traceFlagsForShift1 = false;
			boolean traceFlagsForShift2 = false;
			boolean traceFlagsForShift3 = false;

			// Clears flags left from an earlier run, so only the current parameter sets decide
			// which traces are shifted.
			Tools_Ensemble.clearFlagTracesForInputEnsemble(in);

			if (traceFlagsEnabled == true)
			{
				ParameterTree ptFirst = parameters.ParameterTree_get(strings[26]);
				traceFlagsForShift1 = applyTraceFlags(in, ptFirst);

				ParameterTree ptSecond = parameters.ParameterTree_get(strings[21]);
				traceFlagsForShift2 = applyTraceFlags(in, ptSecond);

				ParameterTree ptThird = parameters.ParameterTree_get(strings[20]);
				traceFlagsForShift3 = applyTraceFlags(in, ptThird);

			}

			// If any set applied flags, only flagged traces are shifted; for example, with only
			// the first set enabled, only traces matching its key, value and range move, while
			// with none enabled every trace with data moves.
			traceFlagsForShift = (traceFlagsForShift1 || traceFlagsForShift2 || traceFlagsForShift3);

			// For example, an amount of 12.5 is cast to float and passed to
			// addShiftToFirstSampleCoord on each selected trace's data.
			double amount = parameters.double_get(strings[14], 0.0); //get the value to shift

			int i = 0;
			do
			{
				// With zero traces this returns on the first pass before touching anything.
				if (i >= in.traceCount())
				{
					return;
				}

				EnsembleTrace et = in.trace(i);

				boolean processTrace = true;

				// A null lastValue stops at the first trace, leaving the ensemble unshifted but
				// still set as the output.
				if (strSliderWork == null)
				{
					return;
				}

				if (traceFlagsForShift == true)
				{
					processTrace = et.flagged;
				}

				// Traces without data are skipped even when flagged.
				if (processTrace == true && et.hasData() == true)
				{
					FloatArrayWrapper fa_trace = et.data();

					fa_trace.addShiftToFirstSampleCoord((float) amount); //has the effect of shifting the trace
				}

				i++;
			}
			while (strSliderWork != null);

			int indCurSliderWork = RefractionContext.getCounter();
			indCurSliderWork++;
			RefractionContext.setCounter(indCurSliderWork);
		}
		catch (Exception ex)
		{
			// Failures are recorded and reported through success and errorMessage rather than
			// thrown, so a partly shifted ensemble can still be returned by output.
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}
	}
	
	@Override
	public int outputCount() { return 1; }

	@Override
	public boolean outputValid(int idx) throws Exception 
	{
		switch(idx)
		{
		case 0: return ensemble != null;
		}
		
		return false;
	}

	@Override
	public String outputName(int idx) throws Exception 
	{
		switch(idx)
		{
		case 0: return strings[24]; 
		}
		
		// Any index other than 0 gets this fallback name, while output returns null for it.
		return strings[25]; 
	}

	@Override
	public Ensemble output(int idx) throws Exception 
	{
		switch(idx)
		{
		case 0: return ensemble;
		}
		
		return null;
	}

	@Override
	public void reloadEditorWidgetFromParams() {  }
	
	public static void setLastValue(String theStr)
	{
		lastValue = theStr;
	}
	
	public static String getLastValue()
	{
		return lastValue;
	}

}
