/*
 * Clips each data-bearing trace in an ensemble to plus or minus a factor times that trace's mean
 * absolute value. For example, a factor of 3 limits a trace whose mean absolute value is 2 to the
 * range -6 to 6. work and the editor read the factor from the inherited parameters store, and both
 * fall back to 3.0 when it is absent. The lazily built slider feeds that store through
 * getParametersFromWidget, and a widget change stores the value and then broadcasts. work keeps
 * the input ensemble, edits its traces through their data wrappers with one reusable buffer, and
 * hands the same ensemble back as the single output.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/** Clip as a multiple of mean absolute value. */
public class MeanAbsClipWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{	
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	/**
	 * Set by work to the input ensemble and returned by output(0); outputValid(0) reports true
	 * once it is non-null.
	 */
	protected Ensemble ensemble = null;
	/**
	 * Scratch buffer reused across traces and across work calls; it is reallocated only when a
	 * trace's length differs from the buffer's.
	 */
	protected float[] samples = null;
    /**
     * Built on the first editorWidget call and null until then, which getParametersFromWidget uses
     * to tell that no slider exists yet.
     */
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget factorSlider;
    
    // Encoded string table, decoded at class load
    private static final String[] strings;
    
    /**
     * Fills the string table once by slicing the packed text into chunks and XORing each character
     * with the key combined with a mask chosen by the character's position modulo 7. The character
     * after each chunk gives the next chunk's length; when the first part runs out, the loop
     * repeats once with the second part and its own key and starting length.
     */
    static
    {	String[] decoded = new String[9];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	int chunkLength = 7;
    	int key = 63;
    	int position = -1;
    	boolean lastPart = false;
    	while ( true )
    	{	if ( packedLength == 0 ) break;
    		// Steps past the length character read after the previous chunk, or from -1 to 0 at
    		// the start, so the slice begins on the chunk's first data character.
    		position++;
    		char[] chars = packed.substring(position, position + chunkLength).toCharArray();
    		for ( int index = 0; index < chars.length; index++ )
    		{	int mask;
    			switch ( index % 7 )
    			{	case 0: mask = 105; break;
    				case 1: mask = 70; break;
    				case 2: mask = 57; break;
    				case 3: mask = 7; break;
    				case 4: mask = 69; break;
    				case 5: mask = 43; break;
    				default: mask = 30; break;
    			}
    			chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
    		}
    		decoded[count++] = new String(chars).intern();
    		
    		// Each chunk is followed by the length of the next one
    		position += chunkLength;
    		if ( position < packedLength )
    		{	chunkLength = packed.charAt(position);
    			continue;
    		}
    		// Stops after the second part; otherwise it falls through to switch to the second
    		// part.
    		if ( lastPart ) break;
    		
    		// Second packed part uses another key
    		lastPart = true;
    		packed = "";
    		packedLength = packed.length();
    		chunkLength = 6;
    		key = 17;
    		position = -1;
    	}
    	strings = decoded;
    }
    
	// //////////////////////////////////////////////////////////
	// --------------------- OPERATION ----------------------
    // //////////////////////////////////////////////////////////
	
	
    // ---------------------------------------
 	// constructor
 	// ---------------------------------------
    public MeanAbsClipWorker()
    {
    	// Name, category and description come from the decoded table; a failure here is logged and
    	// leaves the fields as they were.
    	try
        {	this.name = strings[0];
    		this.category = strings[8];
    		this.description = strings[6];
    		this.enabled = true;
        } 
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
	
	
    // ---------------------------------------
 	// uniqueID
 	// ---------------------------------------
    public String uniqueID() { return strings[1]; }
    
    
    // ---------------------------------------
 	// factor
 	// ---------------------------------------
    public void setFactor(double factor)
    {
    	try
        {	factor = Math.max(1.0, factor);
        	this.parameters.double_put( strings[7], factor );
        } 
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    
    // ---------------------------------------
 	// handleParameterWidgetChanged
 	// ---------------------------------------
    /** Handle case where a parameter widget has been changed. 
     * @param widget Widget which has been changed.
     */
    public void handleParameterWidgetChanged(Object widget)
    {
    	try
        {	this.getParametersFromWidget();
    		this.broadcast(this, strings[3]);
        } 
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    
    // ---------------------------------------
 	// getParametersFromWidget
 	// ---------------------------------------
    public void getParametersFromWidget()
    {
    	try
        {	if ( this.editorLayout == null ) return;
    		this.parameters.double_put( strings[5], this.factorSlider.getDoubleValue() );
        } 
    	catch(Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
    }
    
    
    // ---------------------------------------
 	// hasEditorWidget
 	// ---------------------------------------
    public boolean hasEditorWidget()
    {
    	return true;
    }
    
    
    // ---------------------------------------
 	// editorWidget
 	// ---------------------------------------
    public JComponent editorWidget() throws Exception
	{	try
		{	if ( this.editorLayout == null )
			{	this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		
				// Starts the slider at the stored factor, or at 3.0 when none is stored, the same
				// default work uses.
				double factor = this.parameters.double_get( strings[5], 3.0 );
				// The slider spans 1.0 to 10.0 and registers this worker as its listener.
				this.factorSlider = new SliderWidget(this, null, strings[5], 0, factor, 1.0, 10.0);
				this.factorSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(this.factorSlider, -1, null, true);
				this.editorLayout.addComponent(this.factorSlider, 0);
				this.editorLayout.addStretch(10);
			}
			
			return this.editorLayout;
		}
		catch(Exception e)
		{	ExceptionMonitor.add(e);
			// The exception is logged and then rethrown, so the caller still sees the failure.
			throw e;
		}
	}
	
    
    // ---------------------------------------
 	// work
 	// ---------------------------------------
    protected void work(Ensemble inputEnsemble)throws Exception
	{
    	// The cancel flag is read once, before any trace is touched; a cancellation set while the
    	// loop runs is not seen until the next work call.
    	boolean cancelled = AmplitudeCancelFlag.isCancelled();
    	try
		{   // Save ensemble
			// Saved before any processing, so even a cancelled or failed run leaves outputValid(0)
			// true and output(0) returning this ensemble.
			this.ensemble = inputEnsemble;
			
			// Go through traces in ensemble
			EnsembleTrace currentTrace;
			FloatArrayWrapper inputData;
			
			// Get truncation factor
			double factor = this.parameters.double_get( strings[5], 3.0 );
			
			for ( int traceNum = 0; traceNum < inputEnsemble.traceCount(); traceNum++ )
			{	currentTrace = inputEnsemble.trace(traceNum);
				if ( cancelled ) return;
			
				/////////////////////
				// Ignore trace without data
				
				if ( ! currentTrace.hasData() ) continue;
				
				
				
				
				/////////////////////
				// Get input data
		
				inputData = currentTrace.data();
				if ( this.samples == null ) this.samples = new float[ inputData.length() ];
				if ( this.samples.length != inputData.length() ) this.samples = new float[ inputData.length() ];
				// Clipping works on this copy; the trace changes only when insertArray writes the
				// buffer back.
				inputData.copyToArray(this.samples);
				
				
				// Compute this trace's mean absolute value
				double mav = 0.0;
				for ( int currentSampleNum = 0; currentSampleNum < this.samples.length; currentSampleNum++ )
				{	
					mav += Math.abs( this.samples[ currentSampleNum ] );
				}
				// The added 0.01 keeps an empty trace from dividing by zero (0 / 0.01 = 0) and
				// slightly shrinks the mean: samples 1, -3, 2, -2 give 8 / 4.01, about 1.995,
				// rather than 2.
				mav /= 0.01 + this.samples.length;
				
				// The bounds are symmetric around zero. With factor 3 and the mean above, samples
				// are held to about -5.985 through 5.985, so 7 becomes 5.985 and -1 is unchanged;
				// a trace of all zeros gets both bounds at 0 and stays zero.
				double high = factor * mav;
				double low = 0.0 - ( factor * mav );
				
				// Go through this trace
				for ( int currentSampleNum = 0; currentSampleNum < this.samples.length; currentSampleNum++ )
				{						
					// Clip samples to the range [low, high]
					if ( this.samples[ currentSampleNum ] > (float) high )
					{	this.samples[ currentSampleNum ] = (float) high;
					}
					// Comparisons use the float-cast bounds, so a sample is replaced only when it
					// lies outside the bounds as stored in float precision.
					if ( this.samples[ currentSampleNum ] < (float) low )
					{	this.samples[ currentSampleNum ] = (float) low;
					}
				}
						
				// Put samples back in trace
				inputData.insertArray(this.samples, this.samples.length);		
			}
			
			
			
			
			/////////////////////
			// Work done!
			
			
		}
		catch (Exception e)
		{	ExceptionMonitor.add(e);
			// The failure is reported through these fields instead of being thrown, and traces
			// processed before the failing one keep their clipped data.
			this.success = false;
			this.errorMessage = e.getMessage();
		}
	}
    
		
	// ---------------------------------------
 	// outputCount
 	// ---------------------------------------
	/** Determines number of output ensembles that this tool creates. */
	public int outputCount() { return 1; }
	
	
	// ---------------------------------------
 	// outputValid
 	// ---------------------------------------
	/** Returns if specified output ensemble is valid (i.e. if it has been
     * computed).
     * @param outputNum Output ensemble number.
     * @return True if output ensemble is valid, otherwise returns false.
     */
	public boolean outputValid(int outputNum) throws Exception
    {	try
    	{	if ( outputNum != 0 ) return false;
    		return this.ensemble != null;
    	}
    	catch(Exception e)
    	{	throw e; }
    }

	
	// ---------------------------------------
 	// outputName
 	// ---------------------------------------
	/** Returns name of output ensemble. */
	public String outputName(int outputNum) throws Exception
    {	try
    	{	if ( outputNum == 0 ) return strings[2];
    	}
    	catch(Exception e)
    	{	throw e; }
    	// Any index other than 0 gets this second name.
    	return strings[4]; 
    }
	
	
	// ---------------------------------------
 	// output
 	// ---------------------------------------
	/** Returns output ensemble associated with specified channel number. */
	public Ensemble output(int channelNum) throws Exception
	{	try
    	{	if ( channelNum == 0 ) return this.ensemble;
			// Only channel 0 exists, matching outputCount.
			return null;
    	}
    	catch(Exception e)
    	{	throw e; }
	}
	
	
    // ---------------------------------------
 	// reloadEditorWidgetFromParams
 	// ---------------------------------------
    public void reloadEditorWidgetFromParams()
    {
    }
	
	
    
}
