package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

/** Replaces each sample of the input ensemble with its signed square root.
 */
public class SquareRootWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{	
	protected Ensemble ensemble = null;
	protected float[] samples = null;
    protected LinearLayoutWidget editorLayout;
    
    // Encoded string table, decoded at class load
    private static final String[] strings;
    
    static
    {	String[] decoded = new String[7];
    	int count = 0;
    	String packed = "";
    	int packedLength = packed.length();
    	int chunkLength = 9;
    	int key = 18;
    	int position = -1;
    	boolean lastPart = false;
    	while ( true )
    	{	if ( packedLength == 0 ) break;
    		position++;
    		char[] chars = packed.substring(position, position + chunkLength).toCharArray();
    		for ( int index = 0; index < chars.length; index++ )
    		{	int mask;
    			switch ( index % 7 )
    			{	case 0: mask = 29; break;
    				case 1: mask = 9; break;
    				case 2: mask = 116; break;
    				case 3: mask = 28; break;
    				case 4: mask = 70; break;
    				case 5: mask = 55; break;
    				default: mask = 19; break;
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
    		if ( lastPart ) break;
    		
    		// Second packed part uses another key
    		lastPart = true;
    		packed = "";
    		packedLength = packed.length();
    		chunkLength = 7;
    		key = 77;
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
    public SquareRootWorker()
    {
    	try
        {	this.name = strings[6];
    		this.category = strings[3];
    		this.description = strings[0];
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
    public String uniqueID() { return strings[4]; }
    
    
    // ---------------------------------------
 	// handleParameterWidgetChanged
 	// ---------------------------------------
    /** Handle case where a parameter widget has been changed. 
     * @param widget Widget which has been changed.
     */
    public void handleParameterWidgetChanged(Object widget)
    {
    	try
        {	
    		this.broadcast(this, strings[1]);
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
    	return false;
    }
    
    
    // ---------------------------------------
 	// editorWidget
 	// ---------------------------------------
    public JComponent editorWidget() throws Exception
	{	try
		{	if ( this.editorLayout == null )
			{	this.editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			}
		}
		catch(Exception e)
		{	ExceptionMonitor.add(e);
			throw e;
		}
		
		return this.editorLayout;
	}
    
    
    // ---------------------------------------
 	// getParametersFromWidget
 	// ---------------------------------------
    public void getParametersFromWidget()
    {
    }
	
	
    // ---------------------------------------
 	// work
 	// ---------------------------------------
    protected void work(Ensemble inputEnsemble)throws Exception
	{
    	boolean cancelled = AmplitudeCancelFlag.isCancelled();
    	try
		{   // Save ensemble
			this.ensemble = inputEnsemble;
			
			// Go through traces in ensemble
			EnsembleTrace currentTrace;
			FloatArrayWrapper inputData;
			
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
				inputData.copyToArray(this.samples);
				
				
				// Go through this trace
				for ( int currentSampleNum = 0; currentSampleNum < this.samples.length; currentSampleNum++ )
				{						
					// Apply square root if greater than 0, else apply negative
					// square root
					if ( this.samples[ currentSampleNum ] > 0.0f )
					{	this.samples[ currentSampleNum ] = (float) Math.sqrt( this.samples[ currentSampleNum ] );
					}
					if ( this.samples[ currentSampleNum ] < 0.0f )
					{	this.samples[ currentSampleNum ] = 0.0f - (float) Math.sqrt( 0.0f - this.samples[ currentSampleNum ] );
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
    	{	if ( outputNum == 0 ) return strings[5];
    	}
    	catch(Exception e)
    	{	throw e; }
    	return strings[2]; 
    }
	
	
	// ---------------------------------------
 	// output
 	// ---------------------------------------
	/** Returns output ensemble associated with specified channel number. */
	public Ensemble output(int channelNum) throws Exception
	{	try
    	{	if ( channelNum == 0 ) return this.ensemble;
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
