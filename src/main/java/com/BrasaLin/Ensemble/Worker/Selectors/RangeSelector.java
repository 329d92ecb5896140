package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RangeSelector extends EnsembleWorker_Base
	implements	GenericObjectListener.Listener,
	ActionListener,
	IParameterWidgetListener,
	ItemListener
	{
	
	//----------------------------------------------------------------------------------------------
	// data
	
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget editorLayout;
	
	// gui
	protected JTextField keyField;
	protected JTextField valueField;
	protected JTextField minField;
	protected JTextField maxField;
	
	private static boolean skipping = false;
	
	// encoded strings, decoded once at class load
	private static final String[] strings;
	
	// per-position xor mask used by the string decoder
	private static final int[] DECODE_MASK = { 26, 60, 121, 85, 106, 39, 92 };
	
	static
		{
		String[] decoded = new String[22];
		int count = 0;
		count = decodeChunks( "", '\u0006', 47, decoded, count );
		decodeChunks( "", '\u0005', 4, decoded, count );
		strings = decoded;
		}
	
	// each chunk is preceded by its length (the first length is given); chars are xored with key and mask
	private static int decodeChunks( String blob, int firstLength, int key, String[] out, int count )
		{
		int length = blob.length();
		int chunkLength = firstLength;
		int pos = -1;
		while ( true )
			{
			if ( length == 0 ) break;
			pos++;
			char[] chars = blob.substring( pos, pos + chunkLength ).toCharArray();
			for ( int k = 0; k < chars.length; k++ )
				chars[k] = (char) ( chars[k] ^ ( key ^ DECODE_MASK[k % 7] ) );
			out[count++] = new String( chars ).intern();
			pos += chunkLength;
			if ( pos >= length ) return count;
			chunkLength = blob.charAt( pos );
			}
		return count;
		}
	
	//----------------------------------------------------------------------------------------------
	// construction
	
	public RangeSelector()
		{
		try
			{
			// basic worker stuff
			label = strings[13];
			description = strings[4];
			category = strings[16];
			active = false;
			}
		catch	(	Exception	e )	{ ExceptionMonitor.add( e ); }
		}
	
	@Override
	public String uniqueID()
		{
		return strings[17];
		}
	
	//----------------------------------------------------------------------------------------------
	// parameter widget change listener
	
	public void handleParameterWidgetChanged( Object parameter )
		{
		try { storeParameters( true ); }
		catch	(	Exception	e		)	{ ExceptionMonitor.add( e ); }
		}
	
	//----------------------------------------------------------------------------------------------
	// support functions
	
	protected void storeParameters( boolean broadcastChange )
		{
		try
			{
			double min = Tools_Widget.extractDouble( minField, 0, -1.0e20, 1.0e20 );
			double max = Tools_Widget.extractDouble( maxField, 0, -1.0e20, 1.0e20 );
			try
				{
				parameters.string_put( strings[11],	keyField.getText() );
				parameters.string_put( strings[12],	valueField.getText() );
				parameters.double_put( strings[2],	min );
				parameters.double_put( strings[18],	max );
				if ( broadcastChange ) broadcast( this, strings[21] );
				}
			catch	(	Exception	e		) { throw e; }
			}
		catch	(	Exception	e		)	{ ExceptionMonitor.add( e ); }
		}
	
	//----------------------------------------------------------------------------------------------
	// generic object listener
	
	public void handleGenericObjectListener( Object source, Object message ) {}
	
	//----------------------------------------------------------------------------------------------
	// item listener
	
	@Override
	public void itemStateChanged( ItemEvent	e )
		{
		try { storeParameters( true ); }
		catch	(	Exception	f		)	{ ExceptionMonitor.add( f ); }
		}
	
	//----------------------------------------------------------------------------------------------
	// action listener
	
	@Override
	public void actionPerformed( ActionEvent	e )
		{
		try { storeParameters( true ); }
		catch	(	Exception	f		)	{ ExceptionMonitor.add( f ); }
		}
	
	//----------------------------------------------------------------------------------------------
	// parameter widget listener
	
	@Override
	public void getParametersFromWidget()
		{
		try
			{
			// get out if there's no widget to get parameters from!
			if ( editorLayout == null ) return;
			
			storeParameters( false );
			}
		catch	(	Exception	e	)	{ ExceptionMonitor.add( e ); }
		}
	
	//----------------------------------------------------------------------------------------------
	// parameter widget listener
	
	@Override
	public boolean hasEditorWidget()	{ return true; }
	@Override
	public JComponent editorWidget() throws Exception
		{
		try
			{
			// get out if we've already created the widget
			if ( editorLayout == null )
				{
				// ensure the widget for this module
				editorLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
				
				// extract the parameters
				String key		= parameters.string_get( strings[14],	"" );
				String value	= parameters.string_get( strings[0],	"" );
				double min		= parameters.double_get( strings[8],	0.0 );
				double max		= parameters.double_get( strings[1],	1000.0 );
				parameters.bool_get	( strings[3],	true );
				
				// assemble fields
				keyField	= new JTextField( key );
				valueField	= new JTextField( value );
				keyField.addActionListener( this );
				valueField.addActionListener( this );
				minField	= new JTextField( Double.toString(min) );
				maxField	= new JTextField( Double.toString(max) );
				minField.addActionListener( this );
				maxField.addActionListener( this );
				
				// create grid layout for entry of the 4 key parameters
				GridLayoutWidget lay = editorLayout.createGridLayoutWidget( 3, 0 );
				lay.addSimple( 0,new JLabel(strings[19]),				keyField	);
				lay.addSimple( 1,new JLabel(strings[15]),				valueField	);
				lay.addSimple( 2,new JLabel(strings[9]),				minField	);
				lay.addSimple( 3,new JLabel(strings[10]),				maxField	);
				editorLayout.addStretch( 10 );
				Tools_FontChanger.changeSizeOfFont( editorLayout, -2, null, true );
				}
			return editorLayout;
			}
		catch	(	Exception	e	)
			{
			ExceptionMonitor.add( e );
			throw e;
			}
		}
	
	//----------------------------------------------------------------------------------------------
	// functions
	
	protected void work( Ensemble ensemble ) throws Exception
		{
		boolean skipping = isSkipping();
		
		try
			{
			this.ensemble = ensemble;
			
			// extract the parameters
			String	key		= parameters.string_get( strings[14],	"" );
			String	value	= parameters.string_get( strings[0],	"" );
			double	min		= parameters.double_get( strings[8],	0.0 );
			double	max		= parameters.double_get( strings[1],	1000.0 );
			parameters.bool_get	( strings[6],	true );
			
			// verify the key-value entry exists
			if ( !this.ensemble.dictionary().containsEntry( key, value ) )
				{
				success = false;
				errorMessage = strings[7];
				return;
				}
			
			// loop over the collection in reverse order and exclude any meeting the criteria
			int index = this.ensemble.dictionary().getEntryIndex( key, value );
			for ( int t=ensemble.traceCount()-1; t >= 0; t-- )
				{
				// pull the value and check against min and max
				double v = ensemble.trace(t).header().getDouble( index );
				if ( skipping ) break;
				if ( v < min || v > max )
					this.ensemble.removeTrace( t );
				}
			}
		catch	(	Exception	e	)
			{
			ExceptionMonitor.add( e );
			success = false;
			errorMessage = e.getMessage();
			}
		}
	
	
	//----------------------------------------------------------------------------------------------
	// output
	
	public int outputCount()								{ return 1; }
	public boolean outputValid( int	index	) throws Exception
		{
		try
			{
			if ( index != 0 ) return false;
			return ensemble != null;
			}
		catch	(	Exception	e	)	{ throw e; }
		}
	public String outputName( int	index	) throws Exception
		{
		try
			{
			if ( index == 0 ) return strings[5];
			return strings[20];
			}
		catch	(	Exception	e	)	{ throw e; }
		}
	@Override
	public Ensemble output( int	index	) throws Exception
		{
		try
			{
			if ( index == 0 ) return ensemble;
			return null;
			}
		catch	(	Exception	e	)	{ throw e; }
		}
	
	public void reloadEditorWidgetFromParams() {}
	
	public static void setSkipping( boolean b )
	    {
	    skipping = b;
	    }
	
	public static boolean isSkipping()
	    {
	    return skipping;
	    }
	
	public static boolean isEnabled()
	    {
	    if (!isSkipping())
	        return true;
	    return false;
	    }
}
