/*
 * Fills each trace of a given ensemble with synthetic refraction data from a four-layer velocity
 * model. For each trace it reads source and receiver coordinates from the header, writes two delay
 * header values, and sums damped wavelets at the direct-wave time and at three head-wave times.
 * Model values are typed into a lazily built Swing editor of ten text fields.
 * getParametersFromWidget copies them into the parameters tree, and work reads them back before
 * generating. Names, labels and parameter keys are taken by index from a string table built once
 * at class load, and the filled ensemble is exposed as the worker's single output.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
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


/**
 * Acts as the ActionListener of its own text fields, so editing any field refreshes the stored
 * parameters.
 */
public class SyntheticWorker extends EnsembleWorker_Base implements java.awt.event.ActionListener {

	// output
	protected Ensemble outputEnsemble=null;
	protected Ensemble scratchEnsemble=new Ensemble();
	
	/**
	 * Stays null until editorWidget first runs; getParametersFromWidget checks it to tell whether
	 * the editor exists.
	 */
	protected LinearLayoutWidget editorPanel=null;
	/**
	 * Created and wired together in editorWidget, in the same order as the matching double fields
	 * below.
	 */
	protected JTextField startOffsetField, maxStartOffsetField,
	 					 velocity1Field, thickness2Field, velocity2Field, thickness3Field,
	 					 velocity3Field, velocity4Field, recordLengthField, maxDistanceField;
	
	/**
	 * Working model values; work reloads them from parameters before generating, and the delay
	 * helpers read them directly.
	 */
	protected double startOffset, maxStartOffset,
	 				 velocity1, thickness2, velocity2, thickness3, velocity3, velocity4,
	 				 recordLength, maxDistance;

	/**
	 * Filled once in the static block and read only by fixed index.
	 */
	private static final String[] lookupStrings;

	// the lookup strings are stored encoded and unpacked once at class load
	static {
		// Fixed at 54 slots; if both calls unpacked more parts in total, class initialisation
		// would fail with an index error.
		String[] table=new String[54];
		// The second call starts writing at the count returned by the first, so the two packed
		// groups fill one contiguous table.
		int count=unpackStrings(table, 0, "", 8, 118);
		unpackStrings(table, count, "", 2, 91);
		lookupStrings=table;
	}

	// each packed string holds length-prefixed parts; the first part's length is given
	private static int unpackStrings
	  (String[] table, int count, String packed, int firstLength, int key) {
		// After the first part, each part is preceded by one char whose code is that part's
		// length. For example, with firstLength 3, "abc" followed by char 2 and then "de" yields
		// "abc" and "de" and returns count+2.
		int length=firstLength;
		int pos=0;
		while (true) {
			// An empty packed string adds nothing and returns count unchanged.
			if (packed.length() == 0) break;
			table[count++]=decodeString(packed.substring(pos, pos+length), key);
			pos+=length;
			// Returning here means a trailing length char is never read past the end of the
			// string.
			if (pos>=packed.length()) return count;
			length=packed.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * XOR is its own inverse, so applying the same key and mask cycle again would restore the
	 * input. The result is interned, so equal strings share one instance.
	 */
	private static String decodeString(String part, int key) {
		char[] chars=part.toCharArray();
		for (int i=0;i<chars.length;i++) {
			int mask;
			switch (i%7) {
				case 0: mask=10; break;
				case 1: mask=38; break;
				case 2: mask=52; break;
				case 3: mask=66; break;
				case 4: mask=28; break;
				case 5: mask=42; break;
				default: mask=37; break;
			}
			// Each char is XORed with key^mask, where the mask repeats every seven positions.
			chars[i]=(char) (chars[i]^(key^mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Any failure while setting the descriptive fields is only reported to ExceptionMonitor, so
	 * construction never throws.
	 */
	public SyntheticWorker () {
		try 
		   {
			name=lookupStrings[47];
			description=lookupStrings[10];
			category=lookupStrings[53];
			modified=false;
			initialized=false;
		    } catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// -------------------------------------------------------------------------------

	/** 
	  * Returns the identifier of this worker.
	  */
	@Override
	public String uniqueID() {
		 	return lookupStrings[40];
		}

	// -------------------------------------------------------------------------------

	/** 
	 * Returns true if this worker has more ensembles to process, meaning that
	 * nextEnsemble() will return a valid Ensemble (not null). This worker never has any.
	 */
	@Override
	public boolean hasMoreEnsembles () {
		 	return false;
		}

	// -------------------------------------------------------------------------------

	/** 
	  * Returns the percentage of work this worker has finished.
	  */
	@Override
	public double percentDone () {
		 	return 0.0;
		}

	// -------------------------------------------------------------------------------

	/** 
	 * Returns the next Ensemble in the worker's stream. This worker always returns null.
	 */
	@Override
	public Ensemble nextEnsemble () {
		 	return null;
		}

	// -------------------------------------------------------------------------------

	@Override
	public void getParametersFromWidget () {
		 	try {
			     	// Returns before touching any field when no editor exists, so work can call
			     	// this safely without a widget.
			     	if (editorPanel==null) return;
				// Each call passes the field, a default and two bounds to
				// Tools_Widget.extractDouble.
				startOffset=Tools_Widget.extractDouble
				  (startOffsetField, 100.0, 10.0, 500.0);
				// The bounds for maxStartOffset are built from startOffset, so startOffset must be
				// read first. With startOffset 100, the values passed are 200, 110 and 1100.
				maxStartOffset=Tools_Widget.extractDouble
				  (maxStartOffsetField, startOffset+100.0, startOffset+10.0, startOffset+1000.0);
				parameters.double_put(lookupStrings[29], startOffset);
				parameters.double_put(lookupStrings[22], maxStartOffset);
				velocity1=Tools_Widget.extractDouble
				  (velocity1Field, 3000.0, 1000.0, 5000.0);
				parameters.double_put(lookupStrings[5], velocity1);
				// The values passed depend on velocity1, so the reads run from shallow to deep.
				// With velocity1 3000 they are 5000, 3500 and 8000, and velocity3 and velocity4
				// chain the same way.
				velocity2=Tools_Widget.extractDouble
				  (velocity2Field, velocity1+2000.0, velocity1+500.0, velocity1+5000.0);
				thickness2=Tools_Widget.extractDouble
				  (thickness2Field, 200.0, 100.0, 3000.0);
				parameters.double_put(lookupStrings[7], velocity2);
				parameters.double_put(lookupStrings[46], thickness2);
				velocity3=Tools_Widget.extractDouble
				  (velocity3Field, velocity2+2000.0, velocity2+500.0, velocity2+5000.0);
				thickness3=Tools_Widget.extractDouble
				  (thickness3Field, 200.0, 100.0, 3000.0);
				parameters.double_put(lookupStrings[6], velocity3);
				parameters.double_put(lookupStrings[20], thickness3);
				velocity4=Tools_Widget.extractDouble
				  (velocity4Field, velocity3+2000.0, velocity3+500.0, velocity3+5000.0);
				parameters.double_put(lookupStrings[49], velocity4);
				maxDistance=Tools_Widget.extractDouble
				  (maxDistanceField, 1000.0, 300.0, 2000.0);
				recordLength=Tools_Widget.extractDouble
				  (recordLengthField, 3000.0, 2000.0, 5000.0);
				parameters.double_put(lookupStrings[21], maxDistance);
				parameters.double_put(lookupStrings[48], recordLength);
		} catch(Exception e) { ExceptionMonitor.add(e); }
	
	}

	// -------------------------------------------------------------------------------

	/** 
	  * Returns true if this worker has an editor widget.
	  */
	@Override
	public boolean hasEditorWidget () {
		 	return true;
		}

	// -------------------------------------------------------------------------------

	/** 
	 * Returns the user interface to the worker. The widget is built on the first call
	 * and the same object is returned afterwards.
	 */
	@Override
	public JComponent editorWidget () throws java.lang.Exception {
		try {
			if (editorPanel==null) {
				// editorPanel is assigned first so that the getParametersFromWidget call at the
				// end of this block does not return early.
				editorPanel=LinearLayoutWidget.vert
				  (3, null);
				startOffsetField=new JTextField(lookupStrings[9]);
				maxStartOffsetField=new JTextField(lookupStrings[39]);
				velocity1Field=new JTextField(lookupStrings[42]);
				thickness2Field=new JTextField(lookupStrings[19]);
				velocity2Field=new JTextField(lookupStrings[11]);
				thickness3Field=new JTextField(lookupStrings[25]);
				velocity3Field=new JTextField(lookupStrings[44]);
				velocity4Field=new JTextField(lookupStrings[44]);
				recordLengthField=new JTextField(lookupStrings[44]);
				maxDistanceField=new JTextField(lookupStrings[44]);
				// Every field reports to actionPerformed.
				startOffsetField.addActionListener(this);
				maxStartOffsetField.addActionListener(this);
				velocity1Field.addActionListener(this);
				thickness2Field.addActionListener(this);
				velocity2Field.addActionListener(this);
				thickness3Field.addActionListener(this);
				velocity3Field.addActionListener(this);
				velocity4Field.addActionListener(this);
				recordLengthField.addActionListener(this);
				maxDistanceField.addActionListener(this);
				// Each field is passed to double_get with its own key and default only after it
				// exists and has its listener.
				parameters.double_get
				  (startOffsetField, lookupStrings[51], 100.0);
				parameters.double_get
				  (maxStartOffsetField, lookupStrings[14], 400.0);
				parameters.double_get
				  (recordLengthField, lookupStrings[1], 3000.0);
				parameters.double_get
				  (maxDistanceField, lookupStrings[27], 1500.0);
				parameters.double_get
				  (velocity1Field, lookupStrings[12], 3000.0);
				parameters.double_get
				  (velocity2Field, lookupStrings[34], 5000.0);
				parameters.double_get
				  (thickness2Field, lookupStrings[52], 500.0);
				parameters.double_get
				  (velocity3Field, lookupStrings[32], 7000.0);
				parameters.double_get
				  (thickness3Field, lookupStrings[36], 500.0);
				parameters.double_get
				  (velocity4Field, lookupStrings[3], 10000.0);
				// The grid's rows follow the order in which row is incremented, pairing one label
				// with one field per row.
				GridLayoutWidget
				  grid=editorPanel
				  .createGridLayoutWidget
				  (3, 0);
				int row=0;
				grid.addSimple
				  (row++, new JLabel(lookupStrings[16]),
				   startOffsetField);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[45]),
				   maxStartOffsetField);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[4]),
				   velocity1Field);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[50]),
				   thickness2Field);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[2]),
				   velocity2Field);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[26]),
				   thickness3Field);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[35]),
				   velocity3Field);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[28]),
				   velocity4Field);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[37]),
				   recordLengthField);
				grid.addSimple
				  (row++, new JLabel(lookupStrings[23]),
				   maxDistanceField);
				editorPanel.addStretch(10);
				// Pushes the values now shown in the fields into parameters, so they are stored as
				// soon as the editor is built.
				getParametersFromWidget();
			}
			return editorPanel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	// -------------------------------------------------------------------------------
	protected void work (Ensemble ensemble) throws Exception {
		 	// Fetched once and checked inside the trace loop.
		 	RefractionContext[] contexts=SyntheticSupport.refractionContexts();
			try {
			    outputEnsemble=ensemble;
			    // Copies any editor values into parameters first; the reads below then take each
			    // value back from parameters with the given default.
			    getParametersFromWidget();
			    startOffset=parameters
			      .double_get
			      (lookupStrings[29], 100.0);
			    maxStartOffset=parameters
			      .double_get
			      (lookupStrings[22], 400.0);
			    recordLength=parameters
			      .double_get
			      (lookupStrings[48], 3000.0);
			    maxDistance=parameters
			      .double_get
			      (lookupStrings[21], 1500.0);
			    velocity1=parameters
			      .double_get
			      (lookupStrings[5], 3000.0);
			    velocity2=parameters
			      .double_get
			      (lookupStrings[7], 5000.0);
			    thickness2=parameters
			      .double_get
			      (lookupStrings[46], 500.0);
			    velocity3=parameters
			      .double_get
			      (lookupStrings[6], 7000.0);
			    thickness3=parameters
			      .double_get
			      (lookupStrings[20], 500.0);
			    velocity4=parameters
			      .double_get
			      (lookupStrings[49], 10000.0);
			    // Samples are 4 ms apart, and all times below are in milliseconds.
			    double sampleInterval=4.0;
			    // Rounds the record length to a whole number of samples: 3000 / 4.0 + 0.5 gives
			    // 750.5, truncated to 750.
			    int baseNumSamp=(int)
			      (0.5+recordLength/sampleInterval);
			    float[] wave=
			      new float[baseNumSamp];
			    // Header entry indices are looked up once per ensemble from its dictionary, then
			    // reused for every trace.
			    int sourceXIndex=ensemble
			      .dictionary()
			      .getEntryIndex
			      (lookupStrings[41],
			       lookupStrings[31]);
			    int sourceYIndex=ensemble
			      .dictionary()
			      .getEntryIndex
			      (lookupStrings[15],
			       lookupStrings[38]);
			    int sourceDelayIndex=ensemble
			      .dictionary()
			      .getEntryIndex
			      (lookupStrings[15],
			       lookupStrings[24]);
				
			    int receiverXIndex=ensemble
			      .dictionary()
			      .getEntryIndex
			      (lookupStrings[17],
			       lookupStrings[13]);
			    int receiverYIndex=ensemble
			      .dictionary()
			      .getEntryIndex
			      (lookupStrings[30],
			       lookupStrings[0]);
			    int receiverDelayIndex=ensemble
			      .dictionary()
			      .getEntryIndex
			      (lookupStrings[30],
			       lookupStrings[43]);
				  
		        // One wave buffer serves all traces; it is cleared and refilled for each trace in
		        // turn.
		        for (int e=0;
				     e<ensemble.traceCount();
				     e++)
				    {
					EnsembleTrace
					  f=ensemble.trace(e);
					
					// nothing is generated when no refraction contexts are available
					if (contexts==null) return;
					
					// Cleared for each trace because addDampedWave adds into the buffer with +=,
					// so earlier traces would otherwise leak in.
					for (int y=0;
						 y<wave.length;
						 y++)
					   {
					    wave[y]=0.0f;
					   }
					
					double cx=f
					  .header()
					  .getDouble(sourceXIndex);
					  
		            double cy=f
					  .header()
					  .getDouble(sourceYIndex);
					
					double sy=f
					  .header()
					  .getDouble(receiverXIndex);
						
		            double sz=f
					  .header()
					  .getDouble(receiverYIndex);
				  
			    
		            // cx, cy hold source X and Y; sy, sz hold receiver X and Y. r is their
		            // horizontal distance, for example 1000 for a source at (0,0) and a receiver
		            // at (600,800).
		            double dx=sy-cx;
				
		            double dy=sz-cy;
					
		            double r=Math
					  .sqrt(dx*dx+dy*dy);

		            // Both ends use computeStartOffset, which returns startOffset whatever the
		            // coordinates.
		            double sourceOffset=
					  computeStartOffset
					  (cx, cy);
					
		            double receiverOffset=
					  computeStartOffset
					  (sy, sz);
					
		            // Each delay header value is the offset plus a constant 5000.0.
		            f.header()
					  .putDouble
					  (sourceDelayIndex,
					   5000.0+sourceOffset);

		            f.header()
					  .putDouble
					  (receiverDelayIndex,
					   5000.0+
					   receiverOffset);
					
			    // direct arrival
			    addDampedWave
					  (wave,
					   (float)
					   sampleInterval,
					   (float)
					   (1000*r/velocity1),
					   100.0f);
					
		            // The first head-wave time is the source and receiver delays plus the
		            // horizontal travel at velocity2. With offset 100, velocity1 3000 and
		            // velocity2 5000, each delay is about 26.7 ms, so r=1000 gives about 253.3 ms.
		            double sourceDelay=
					  computePairDelay
					  (sourceOffset);
					
		            double receiverDelay=
					  computePairDelay
					  (receiverOffset);
					
		            addDampedWave
					  (wave,
					   (float)
					   sampleInterval,
					   (float)
					   (sourceDelay
					    +
					    receiverDelay
					    +
					    1000*r/velocity2),
					   100.0f);
					
		            // The second head wave travels at velocity3, and its per-end delays also
		            // account for thickness2.
		            sourceDelay=
					  computeTripleDelay
					  (sourceOffset);
					
		            receiverDelay=
					  computeTripleDelay
					  (receiverOffset);
					
		            addDampedWave
					  (wave,
					   (float)
					   sampleInterval,
					   (float)
					   (sourceDelay
					    +
					    receiverDelay
					    +
					    1000*r/velocity3),
					   100.0f);
					
		            // The third head wave travels at velocity4, and its per-end delays account for
		            // both thickness2 and thickness3.
		            sourceDelay=
					  computeQuadDelay
					  (sourceOffset);
					
		            receiverDelay=
					  computeQuadDelay
					  (receiverOffset);
					
		            addDampedWave
					  (wave,
					   (float)
					   sampleInterval,
					   (float)
					   (sourceDelay
					    +
					    receiverDelay
					    +
					    1000*r/velocity4),
					   100.0f);
					
		            // Runs only after all four arrivals have been summed into wave; the sample
		            // start and interval are then set to match the 4 ms grid.
		            f.data()
					  .insertArray
					  (wave,
					   wave.length);
					
		            f.data()
					  .setFirstSampleCoord
					  (0.0f);

		            f.data()
					  .setSampleInterval
					  ((float)
					    sampleInterval);
						
		       } // end of for() e
			   
			    }
			   catch(Exception ex) 
			     {
			      ExceptionMonitor.add(ex);
			      success=false;
			      errorMessage=ex.getMessage();
		        }
	
	}

	// -------------------------------------------------------------------------------
	
	protected void addDampedWave
	  (float[] newWave, float newWaveSampInt, float newWaveLagTime, float scale)
	  {
		// Fetched on every call.
		RefractionContext[] contexts=SyntheticSupport.refractionContexts();
		try {
				 for (int i=0;i<newWave.length;i++)
				  {
				    // t is the distance in seconds between sample i and the arrival time. With a
				    // lag of 253.3 ms and a 4 ms interval, sample 63 (252 ms) has t = 0.0013.
				    float t=
					 (float) Math
					  .abs
					  (0.001*
					  (newWaveLagTime
					  - i*newWaveSampInt));
				    // cosine oscillation with exponential decay
				    float w = (float) (Math.cos(t/0.007f)*
				      Math.exp(-t/0.012f));
				    // At t=0 the wavelet value is 1, so the peak equals scale; further away, the
				    // exponential factor shrinks it.
				    float v=w*scale;
				    // Adds rather than assigns, so several arrivals can share one buffer.
				    newWave[i] += v;
				    // only the first sample is added when no refraction contexts are available
				    if (contexts==null) return;
		         }
			    }
			   catch(Exception ex) { ExceptionMonitor.add(ex); }
			  
	    }
		  
		// -------------------------------------------------------------------------------

		protected 
		double computeStartOffset
		(double x, double y) 
		  {
		    try {
		    	 // The coordinates are not used; every position gets the configured startOffset.
		    	 return startOffset;
			 }
		   catch(Exception ex)
		    { ExceptionMonitor.add(ex);
			  return 400.0;
		    }
	 }
	 
	// -------------------------------------------------------------------------------
	 
	protected 
	double computeTotalDelay
	(double offset) {
	    try {
			 // Sums the vertical travel time in ms through the first layer (given offset) and the
			 // two fixed-thickness layers.
			 return 1000*(offset/velocity1
				+thickness2/velocity2+thickness3/velocity3);
		 }
	   catch(Exception ex) 
	   { ExceptionMonitor.add(ex);
	   	 return 0.0;
	   }
	} 

	// -------------------------------------------------------------------------------
	 
	protected 
	double computePairDelay
	(double k) {
	    try {
			 // Per-end delay in ms for a head wave at velocity2 under a first layer of thickness
			 // k. With k=100, velocity1 3000 and velocity2 5000: sqrt(16e6)=4000, 4000/15e6 times
			 // 1e5 gives about 26.7. Math.sqrt returns NaN rather than throwing when velocity2 is
			 // below velocity1, so that case yields NaN, not 20.0.
			 return 1000.0*k*
			    Math.sqrt
				  (velocity2*velocity2-velocity1*velocity1)
				    /(velocity2*velocity1);
		} catch(Exception ex) 
	      { ExceptionMonitor.add(ex);
	        return 20.0;
          }
	}

	// -------------------------------------------------------------------------------
			
	protected 
	double computeTripleDelay
	(double l) {
	 try {   
		 // First-layer term for a head wave at velocity3. With l=100, velocity1 3000 and velocity3
		 // 7000 it is about 30.1 ms.
		 double i=1000.0*l*
				  Math.sqrt
					(velocity3*velocity3-velocity1*velocity1)/(velocity3*velocity1);
		 // Second-layer term; with thickness2 500, velocity2 5000 and velocity3 7000 it is about
		 // 70.0 ms, so each end adds about 100.1 ms.
		 double j=1000.0*thickness2*
				  Math.sqrt
					(velocity3*velocity3-velocity2*velocity2)/(velocity3*velocity2);
		 return i+j;
   	  } catch(Exception ex) 
	    { ExceptionMonitor.add(ex);
	      return 20.0;
	     }
    }

	// -------------------------------------------------------------------------------
	
	protected 
	double computeQuadDelay
	(double m) {
	try {   
		 // Each of the three terms uses one layer's thickness and that layer's velocity against
		 // velocity4; a negative difference under sqrt gives NaN, not the catch fallback.
		 double i=1000.0*m*
				  Math.sqrt
					(velocity4*velocity4-velocity1*velocity1)/(velocity4*velocity1);
		 double j=1000.0*thickness2*
				  Math.sqrt
					(velocity4*velocity4-velocity2*velocity2)/(velocity4*velocity2);
		 double k=1000.0*thickness3*
				  Math.sqrt
					(velocity4*velocity4-velocity3*velocity3)/(velocity4*velocity3);
		 return i+j+k;
     	  } catch(Exception ex) 
	     { ExceptionMonitor.add(ex); 
	       return 20.0;
	     }
    }
	// ---------------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
		 try {
			  // A JTextField fires this when Enter is pressed, so all ten values are re-read, not
			  // only the edited one, before listeners are notified.
			  getParametersFromWidget();
		   broadcast(this, lookupStrings[33]);
		   } 
		 catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

	// -------------------------------------------------------------------------------
	 
	public int outputCount () {
		 return 1;
		}

	public boolean outputValid 
      (int n) throws Exception {
		try {  
			 // Only index 0 exists, and it is valid once work has stored an ensemble.
			 if (n==0) return outputEnsemble!=null;
		  else return false;
		} catch (Exception ex) { throw ex; }
	
	}
	// -------------------------------------------------------------------------------
	 
	public String outputName (int n)
	  throws Exception {
		try {
			// Any index other than 0 gets the same fallback name.
			if (n==0) return lookupStrings[18];
		    else return lookupStrings[8];
			 }
		catch (Exception ex) { throw ex; }
	  }

	// -------------------------------------------------------------------------------
	 
	public void reloadEditorWidgetFromParams () {
			
	}    
	  
	// -------------------------------------------------------------------------------
	 
	@Override
	public Ensemble output (int n) throws Exception {
	 	try {
		    	// Returns the very ensemble passed to work, whose traces were filled in place.
		    	if (n==0) 
				   return outputEnsemble;
			else return null;
		}
		catch (Exception ex) { throw ex; }
	}
}
