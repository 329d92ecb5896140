/*
 * Filters an ensemble's traces by azimuth, using start and end limits kept in the worker's
 * parameters. A two-slider editor panel is built lazily, and any slider, item or action event
 * copies the slider values back into the parameters and broadcasts a change. work converts the
 * stored degree limits to radians, hands them to an AzimuthSelector and asks the ensemble to
 * filter itself, exposing that ensemble as the single output. Errors go to ExceptionMonitor, and a
 * failing work also clears success and records the message.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;

/*===============================================

A class for filtering traces by azimuth.

===============================================*/

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener
	{
	/**
	 * Set by work; while it is still null, outputValid reports false for index 0.
	 */
	protected Ensemble ensemble=null;
	protected LinearLayoutWidget layoutWidget;
	/**
	 * Created only in editorWidget, so they stay null until the editor panel has been requested.
	 */
	protected com.SoldeBex.Windows.Parameter.SliderWidget startSlider,endSlider;
	/**
	 * One selector is reused across runs, and each work call resets its limits.
	 */
	protected AzimuthSelector selector=new AzimuthSelector();
	public AzimuthFilterWorker() {
		try {
			String[] strings=STRINGS;
			name=strings[10];
			label=strings[11];
			description=strings[4];
			enabled=true;
		} catch (Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
	@Override
	public String uniqueID()
		{
		return STRINGS[7];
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
	 * Copies both slider values into the parameters; notify true also broadcasts a change, while
	 * false stores them silently for callers that only pull values.
	 */
	protected void storeParameters(boolean notify) {
		try {
			parameters.double_put(STRINGS[0],startSlider.getDoubleValue());
			parameters.double_put(STRINGS[5],endSlider.getDoubleValue());
			if(notify)broadcast(this,STRINGS[3]);
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}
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
			// Without an editor the sliders are null, so returning here leaves the stored
			// parameters as they were instead of throwing inside storeParameters.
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
		try {
			if(layoutWidget==null)
				{
				layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
				// Falls back to 0 and 45 when the keys are absent.
				double startVal=parameters.double_get(STRINGS[6],0),endVal=parameters.double_get(STRINGS[12],45.);
				startSlider=new SliderWidget(this,null,STRINGS[2],0,startVal,0,360.);
				startSlider.setRangeLocked(false);
				endSlider=new SliderWidget(this,null,STRINGS[9],0,endVal,0.,180.);
				endSlider.setRangeLocked(true);
				layoutWidget.addComponent(startSlider,0);
				layoutWidget.addComponent(endSlider,0);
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
		try {
			ensemble=inputEnsemble;
			
			// For example, stored limits of 90 and 45 reach the selector as about 1.5708 and
			// 0.7854 radians; with nothing stored, the range 0 to 45 becomes 0 to about 0.7854.
			double min=parameters.double_get(STRINGS[0],0)*Math.PI/180.;	// get limits in degrees
			double max=parameters.double_get(STRINGS[5],45.)*Math.PI/180.;
			selector.setLimits(min,max,true);
			// The call's result is not kept; output later returns this same ensemble object.
			ensemble.filterAzimuth(selector);
		} catch(Exception e) {
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
			// ensemble was assigned before the step that failed, so output 0 can still report
			// valid after an error.
			success=false;errorMessage=e.getMessage();
			}
		}
	public int outputCount()
		{
		return 1;
		}
	public boolean outputValid(int index) throws Exception
		{
		// Only index 0 exists, matching outputCount, and it is valid once work has stored an
		// ensemble.
		if(index!=0) return false;
		return (ensemble!=null);
		}
	public String outputName(int index) throws Exception
		{
		if(index==0) return STRINGS[1];
		return STRINGS[8];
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
	 * Fills the 13-entry table used by the constructor, uniqueID, the parameter keys and the
	 * output names; it runs once when the class loads.
	 */
	static
		{
		String[] decoded=new String[13];
		int count=0;
		String data="";
		int dataLength=data.length();
		int segmentLength=5;
		int pos=-1;
		int seed=15;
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
					case 0: mask=11; break;
					case 1: mask=23; break;
					case 2: mask=109; break;
					case 3: mask=119; break;
					case 4: mask=74; break;
					case 5: mask=50; break;
					default: mask=49; break;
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
			segmentLength=14;
			pos=-1;
			seed=71;
			lastBlock=true;
			}
		STRINGS=decoded;
		}
	/*ENCRYPTED_STRINGS_END*/
	}
