/*
 * Fills every trace of an incoming ensemble with a synthetic 400-sample record made of damped
 * cosine wavelets, one at the direct arrival and one at the refracted arrival when that comes
 * first. Three text fields in a lazily built editor panel are copied into the worker's parameters
 * by applyWidgetValues. work re-reads those parameters before modelling. Each trace's shot and
 * geophone time headers and its offset distance place the two arrivals. The input ensemble is
 * changed in place, kept in a field and offered as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticWaveletWorker extends EnsembleWorker_Base implements ActionListener
{
	
	@Override
	public 		String		   	uniqueID()		{ return(STRINGS[5]); }
	
	/**
	 * Set by work to its input, so outputValid and output only see an ensemble after work has run.
	 */
	protected	Ensemble		ensemble = null;
	/**
	 * Null until editorWidget first runs; applyWidgetValues uses this to tell whether the text
	 * fields exist yet.
	 */
	protected	LinearLayoutWidget editorPanel = null;
	
	protected JTextField auxiliaryField;
	protected JTextField delayField;
	protected JTextField shearVelocityField;
	protected JTextField baseVelocityField;
	
	private static final String[] STRINGS;
	
	static {
		// Two unpackStrings runs fill one table; the second starts at the count returned by the
		// first, so its entries follow without overlap.
		String[] strings = new String[19];
		int count = unpackStrings("", 5, 98, strings, 0);
		unpackStrings("", 7, 108, strings, count);
		STRINGS = strings;
	}
	
	// splits a packed literal into length-prefixed chunks, decodes each chunk and stores it from index count on
	private static int unpackStrings(String packed, int firstLength, int key, String[] target, int count){
		int length = firstLength;
		int pos = 0;
		while (true){
			if (packed.length() == 0) break;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int k=0;k<chars.length;k++){
				int mask;
				// Each character is XORed with the key XOR a mask that cycles with the character's
				// position modulo 7.
				switch (k % 7){
					case 0: mask = 116; break;
					case 1: mask = 37; break;
					case 2: mask = 60; break;
					case 3: mask = 12; break;
					case 4: mask = 17; break;
					case 5: mask = 16; break;
					default: mask = 126; break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) return count;
			// After each chunk the next character gives the length of the following chunk, which
			// is why pos is advanced one past it.
			length = packed.charAt(pos);
			pos++;
		}
		return count;
	}
	
	/**
	 * JTextField fires this when Enter is pressed in any of the three fields, so edits are stored
	 * and then broadcast.
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		try{
			
			applyWidgetValues(true);
			
		}catch ( Exception E ){ ExceptionMonitor.add(E); }
	}
	
	
	/**
	 * Stores field values silently, with no broadcast.
	 */
	@Override
	public void getParametersFromWidget(){
		try{

			applyWidgetValues(false);
			
		}catch ( Exception E ){ ExceptionMonitor.add(E); }
	}
	
	public void applyWidgetValues(boolean sendCallback){
		try{
			
			// The fields are only created inside editorWidget, so before that there is nothing to
			// read and parameters stay as they were.
			if (this.editorPanel==null) return;
			
			parameters.double_put(STRINGS[3],Tools_Widget.extractDouble(this.delayField,50.0,-9000.0,9000.0) );
			parameters.double_put(STRINGS[7],Tools_Widget.extractDouble(this.shearVelocityField,2500.0,600.0,9000.0) );
			parameters.double_put(STRINGS[12],Tools_Widget.extractDouble(this.baseVelocityField,6000.0,1000.0,25000.0) );
			
			if (sendCallback) broadcast(this, STRINGS[15]);
			
		}catch ( Exception E ){ ExceptionMonitor.add(E); }
	}
	
	@Override
	public boolean hasEditorWidget(){
		return(true);
	}
	
	/**
	 * Builds the panel once and returns the cached one on later calls. Fields are seeded from
	 * parameters, this object is registered as their listener, and the parsed values are then
	 * written back into parameters.
	 */
	@Override
	public JComponent editorWidget() throws Exception
	{
		try{
			
			if (editorPanel==null){ 
				
				editorPanel = LinearLayoutWidget.vert( 3,null );
				
				double shearVelocity = parameters.double_get(STRINGS[8],2400.0);
				double baseVelocity = parameters.double_get(STRINGS[13],6000.0);
				double delay = parameters.double_get(STRINGS[14],0.0);
				
				
				this.delayField = new JTextField( Double.toString(delay) );
				this.shearVelocityField = new JTextField( Double.toString(shearVelocity) );
				this.baseVelocityField = new JTextField( Double.toString(baseVelocity) );
				
				this.delayField.addActionListener(this);
				this.shearVelocityField.addActionListener(this);
				this.baseVelocityField.addActionListener(this);
				
	           
				{
					GridLayoutWidget B = this.editorPanel.createGridLayoutWidget(3, STRINGS[2], 0);
					
					int n=0;
					B.addSimple(n++,new JLabel(STRINGS[6]), this.delayField);
					B.addSimple(n++,new JLabel(STRINGS[7]), this.shearVelocityField);
					B.addSimple(n++,new JLabel(STRINGS[12]), this.baseVelocityField);
				}
				
				this.editorPanel.addStretch(10);
				
				getParametersFromWidget();
				
			}
			
			return(this.editorPanel);
			
		}catch(Exception e){ ExceptionMonitor.add(e); throw e; }
	}
	
	
	public void reloadEditorWidgetFromParams(){
		
		
	}
	
	
	/**
	 * Fills the descriptive fields from the string table and marks the worker enabled, active and
	 * visible.
	 */
	public SyntheticWaveletWorker(){ super();
		try{
			String[] strings = STRINGS;
			name = strings[0];
			category = strings[4];
			description = strings[11];
			enabled=true;
			passive = false;
			hidden = false;
		}catch ( Exception E ){ ExceptionMonitor.add(E); }
	}
	
	

	
	
	protected void work(Ensemble input) throws Exception{
		RefractionContext CC[] = RefractionArrays.getContexts();
		try{
			
			
			ensemble = input;
			
			// An empty ensemble leaves the stored ensemble set but writes no samples.
			if (ensemble.traceCount()<1) return;
			
			// Field edits not yet confirmed with Enter are picked up here before the parameters
			// are read.
			applyWidgetValues(false);
			
			double shearVelocity = parameters.double_get(STRINGS[7],2400.0);
			double baseVelocity = parameters.double_get(STRINGS[12],6000.0);
			double delay = parameters.double_get(STRINGS[3],0.0);
			
			
			// Slowness term for the delay-time legs, e.g. base 6000 and shear 2500 give
			// sqrt(36e6-6.25e6)/(6000*2500) ≈ 5454.4/15e6 ≈ 3.64e-4 per unit of header time.
			double slownessBase = Math.sqrt(baseVelocity*baseVelocity - shearVelocity*shearVelocity)/(baseVelocity*shearVelocity);
			
			//header entry indices
			int shotT_index = ensemble.dictionary().getEntryIndex(STRINGS[1], STRINGS[3]);
		    int geophoneT_index = ensemble.dictionary().getEntryIndex(STRINGS[10], STRINGS[3]);
		    int offsetDistX_index = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[18]);
		    
			
			int nsamp = 400;
			// The time axis uses t*0.001*dt, so 400 samples at 4 span 0 to 1.596.
			float dt = 4.0f;
			
			float[] data = new float[nsamp];
			
			
			
			for (int i=0;i<ensemble.traceCount();i++){
				EnsembleTrace TT = ensemble.trace(i);
				
				//get trace data
				double timeShot = TT.header().getDouble(shotT_index);
				double timeRec = TT.header().getDouble(geophoneT_index);
				double traceDist = TT.header().getDouble(offsetDistX_index);
				
				// Header times are reduced by the delay and kept at least 1, e.g. 30 with delay 50
				// becomes 1.
				timeShot = Math.max(1,timeShot-delay);
				timeRec = Math.max(1,timeRec-delay);
				
				double xRaySx = timeShot*slownessBase;
				double xRayRx = timeRec*slownessBase;
				
				// Example: offset 100 at shear 2500 gives 0.04, which falls on sample 10
				// (10*0.004).
				double arrivalTimeDirect = traceDist/shearVelocity;
				double arrivalTimeRef = (traceDist/baseVelocity)+xRaySx+xRayRx;
				
				if (CC==null) return;
				
				//fill trace
				for (int t=0;t<nsamp;t++){
					// The same buffer serves every trace, so each sample is zeroed before the
					// wavelets are summed into it.
					data[t] = 0;
					
					if (true){
						
						// Wavelet is 3*cos(|dt|/0.007)*exp(-|dt|/0.012), peaking at 3 where the
						// sample time equals the arrival.
						float time = (float)Math.abs(arrivalTimeDirect - t*0.001*dt);
						float timeScaled = time/0.007f;
						float timeScaledAbs = time/0.012f;
						float I = (float)(Math.cos(timeScaled)*Math.exp(0.0-timeScaledAbs));
						
						data[t]+=(3.0f*I);
						
					}
					// c is -1 only when the refracted time is strictly earlier, so equal or later
					// refractions add no second wavelet.
					int c = arrivalTimeRef < arrivalTimeDirect ? -1 : (arrivalTimeRef == arrivalTimeDirect ? 0 : 1);
					if (CC==null) return;
					
					
					if (c<0)
					{
						
						float time = (float)Math.abs(arrivalTimeRef - t*0.001*dt);
					
						if (true){
							float timeScaled = time/0.007f;
							float timeScaledAbs = time/0.012f;
							float I = (float)(Math.cos(timeScaled)*Math.exp(0.0-timeScaledAbs));
							data[t]+=(3.0f*I);
						}
						
					}
					
					
					
					
					if (CC==null) return;
				}
				TT.data().insertArray(data, nsamp);
				// The trace axis starts at 0 with interval dt, matching the times used to place
				// the wavelets.
				TT.data().setFirstSampleCoord(0.0f);
				TT.data().setSampleInterval(dt);
				
				if (CC==null) return;
			}
			
			
			
		}catch ( Exception E ){
			ExceptionMonitor.add(E);
			// Failures are recorded on the worker rather than rethrown, so callers must check
			// success.
			this.success = false;
			this.errorMessage = E.getMessage();
		}
		
	}
	
	public int outputCount(){
		return(1);
	}
	
	
	
	
	/**
	 * Only index 0 exists; it is valid once work has stored an ensemble.
	 */
	public boolean outputValid(int index)  throws Exception
	{
		try{
			
			if (index==0){
				return (ensemble!=null);
			}
			
		}catch(Exception e) { throw(e); }
		return(false);
	}
	

	
	public String outputName(int index)  throws Exception
	{
		try{
			
			if (index==0){
				return(STRINGS[17]);
			}
			
		}catch(Exception e) { throw(e); }
		// Any index other than 0 gets a fallback name.
		return(STRINGS[9]);
	}
	
	
	@Override
	public Ensemble output(int index)  throws Exception
	{
		try{
			
			if (index==0){
				// Returns the same ensemble work received, now holding the synthetic samples;
				// every other index gives null.
				return(ensemble);
			}
			
		}catch(Exception e) { throw(e); }
		return(null);
	}
	
	

	
	
}
