/*
 * Applies linear moveout to an ensemble at a velocity taken from the worker's parameter tree, and
 * offers a Swing editor with a velocity slider and check boxes. Widget events copy the control
 * values into parameters through getParametersFromWidget and then broadcast, so the owner can
 * react. work() reads those parameters, rejects a velocity near zero and hands the ensemble to
 * Tools_Ensemble. The ensemble field is shared: work stores its input there, and outputValid and
 * output(0) read it back.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener 
{
  /**
   * Null until work runs, so outputValid reports false for index 0 before the first call to work.
   */
  protected Ensemble ensemble = null;
  protected float[]  samples  = null;

  protected LinearLayoutWidget editorLayout;
  protected SliderWidget velocitySlider;
  protected JCheckBox enableCheckBox;
  protected JCheckBox extraCheckBox;
  protected JCheckBox zeroMeanCheckBox;

  /**
   * Filled once by the static initializer; parameter keys, labels, the worker ID and messages are
   * all looked up here by index.
   */
  private static final String[] strings;

  //=============================================================================
  // Decodes the string table (two encoded blocks, length-prefixed chunks)
  //=============================================================================
  static
  {
    // Holds 25 slots, and count is the index of the next decoded chunk.
    String[] decoded = new String[25];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    // Length of the first chunk only. After each chunk, the length of the next one is read from
    // the character that follows it.
    char chunkLength = '\u0017';
    int position = -1;
    int key = 52;
    boolean lastBlock = false;
    while (true)
    {
      if(encodedLength == 0) break;
      position++;
      // Because position starts at -1 and the increment comes first, each chunk begins one past
      // its length character. A first chunk of length 23 covers 0..22, its successor's length sits
      // at 23, and the next chunk starts at 24.
      char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
      for (int j = 0; j < chars.length; j++)
      {
        int mask;
        // The mask repeats every 7 characters of a chunk, and each character is XORed with key ^
        // mask. For j = 8, j % 7 is 1, so the mask is 90 and the character is XORed with 52 ^ 90 =
        // 110.
        switch (j % 7)
        {
          case 0:
            mask = 23;
            break;
          case 1:
            mask = 90;
            break;
          case 2:
            mask = 97;
            break;
          case 3:
            mask = 19;
            break;
          case 4:
            mask = 98;
            break;
          case 5:
            mask = 11;
            break;
          default:
            mask = 24;
            break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
      }
      // Interned so that equal decoded strings share one instance.
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < encodedLength)
      {
        chunkLength = encoded.charAt(position);
        continue;
      }
      // After the second block is used up the loop stops. After the first, it restarts on the
      // second block with its own first chunk length (29) and key (113).
      if (lastBlock)
        break;
      // continue with the second encoded block
      lastBlock = true;
      encoded = "";
      encodedLength = "".length();
      chunkLength = '\u001d';
      position = -1;
      key = 113;
    }
    strings = decoded;
  }

  /**
   * Exceptions are only logged, so construction itself never throws.
   */
  public LinearMoveoutWorker()
  { 
    try
    {
      name = strings[2];
      description = strings[17];
      category = strings[14];
      enabled = true;
    }
    catch (Exception e) { ExceptionMonitor.add(e); }
  }

  //=============================================================================
  // Worker unique ID
  //=============================================================================
  @Override 
  public String uniqueID()
  {
    return strings[7];
  }

  //=============================================================================
  // Refresh editor
  //=============================================================================
  public void handleParameterWidgetChanged(Object source)
  {
	  // The slider listener path: copy all widget values into parameters, then announce the
	  // change.
	  try
	  {
		  	getParametersFromWidget();
			broadcast( this, strings[19] );
	  }
	  catch (Exception e) { ExceptionMonitor.add(e); }
  }

  //=============================================================================
  // caught check box events
  //=============================================================================
  @Override
  public void actionPerformed(ActionEvent e) 
  {
    try
    {
    	// Both check boxes take the same path, storing every widget value rather than just the one
    	// that changed.
    	if(e.getSource() == extraCheckBox)
		{
			getParametersFromWidget();
			broadcast(this, strings[11] );
		}

    	if(e.getSource() == zeroMeanCheckBox)
		{
			getParametersFromWidget();
			broadcast(this, strings[11] );
		}
    }
    catch (Exception e2) { ExceptionMonitor.add(e2); }
  }

	//=============================================================================
	// getparams from editor widget
	//=============================================================================
	@Override
	public void getParametersFromWidget() 
	{
		try
		{
			// These guards stop the method from touching controls before an editor has been built.
			// Both builders create the check boxes together with the slider.
			if ( this.editorLayout == null )
        return;

			if ( this.velocitySlider == null )
        return; 

			ParameterTree tree = parameters;
			// The slider value and both check box states are written under their own keys,
			// overwriting any previous values.
			tree.double_put( strings[13], this.velocitySlider.getDoubleValue() );
			parameters.bool_put( strings[4], this.zeroMeanCheckBox.isSelected() );
			parameters.bool_put( strings[6], this.extraCheckBox.isSelected() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
        
    return;
	}


	//=============================================================================
	// hasEditorWidget
	//=============================================================================
	@Override 
	public boolean hasEditorWidget()
	{
		return true;
	}

	//=============================================================================
	// editorWidget
	//=============================================================================
	@Override 
	public JComponent editorWidget() throws Exception
	{
		try
		{
			// Built lazily and only once; later calls return the same layout.
			// buildExtendedEditorWidget checks the same field, so whichever builder runs first
			// decides which controls exist.
			if (this.editorLayout == null)
      {
        this.editorLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

        // Stored values seed the controls. When a key is absent the defaults are 2000 for the
        // velocity and false for both flags.
        double velocity = parameters.double_get( strings[2], 2000.0 );
        boolean zeroMean = parameters.bool_get( strings[15], false );
        boolean extraMute = parameters.bool_get( strings[10], false );

        // The slider starts at the stored velocity within a 100 to 30000 range, and this worker is
        // registered as its listener.
        this.velocitySlider = new SliderWidget(this, null, strings[21], 0, velocity, 100.0, 30000.0 );
        this.velocitySlider.setRangeLocked( false );
        
        this.extraCheckBox = new JCheckBox( strings[5] );     
        this.extraCheckBox.setSelected( extraMute );
        this.extraCheckBox.addActionListener( this );        
        this.editorLayout.addComponent( this.extraCheckBox, 0 );

        Tools_FontChanger.changeSizeOfFont( this.velocitySlider, -1, null, true );
        
        this.editorLayout.addComponent( this.velocitySlider, 0 );
        
        this.editorLayout.createGapLabel( 20 );
        
        this.editorLayout.addComponent( new JLabel( strings[1] ), 0 );
				
        this.zeroMeanCheckBox = new JCheckBox( strings[9] );     
        this.zeroMeanCheckBox.setSelected( zeroMean );
        this.zeroMeanCheckBox.addActionListener( this );        
        this.editorLayout.addComponent( this.zeroMeanCheckBox, 0 );
        
        this.editorLayout.addStretch( 10 );
      }
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// The exception is logged and then rethrown, so the caller still sees that the editor
			// failed.
			throw e;
		}
		return editorLayout;
	}
	
	//=============================================================================
	// buildExtendedEditorWidget
	//=============================================================================
	public JComponent buildExtendedEditorWidget( boolean showOptionalTools ) throws Exception
	{
		// Same layout as editorWidget, but with an extra enable check box at the top and with the
		// controls added in a different order.
		try
		{
			if (this.editorLayout == null)
      {
        this.editorLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );

        double velocity = parameters.double_get( strings[2], 2000.0 );
        boolean zeroMean = parameters.bool_get( strings[15], false );
        boolean extraMute = parameters.bool_get( strings[10], false );

        this.velocitySlider = new SliderWidget(this, null, strings[0], 0, velocity, 100.0, 30000.0 );
        this.velocitySlider.setRangeLocked( false );
        
        Tools_FontChanger.changeSizeOfFont( this.velocitySlider, -1, null, true );

        this.enableCheckBox = new JCheckBox( strings[22] );     
        // Always starts unchecked, whatever the parameters hold.
        this.enableCheckBox.setSelected( false );
        this.enableCheckBox.addActionListener( this );  
        
        this.extraCheckBox = new JCheckBox( strings[12] );     
        this.extraCheckBox.setSelected( extraMute );
        this.extraCheckBox.addActionListener( this );        
        
        this.editorLayout.addComponent( this.enableCheckBox, 0 );
        this.editorLayout.addComponent( this.extraCheckBox, 0 );
        this.editorLayout.addComponent( this.velocitySlider, 0 );

        this.editorLayout.addComponent( new JLabel( strings[3] ), 0 );
				
        this.zeroMeanCheckBox = new JCheckBox( strings[24] );     
        this.zeroMeanCheckBox.setSelected( zeroMean );
        this.zeroMeanCheckBox.addActionListener( this );    
        
        this.editorLayout.addComponent( this.zeroMeanCheckBox, 0 );
        
        this.editorLayout.addStretch( 10 );
      }
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		return editorLayout;
	}

	//=============================================================================
	// Main workhorse - expects another Ensemble object
	//=============================================================================
	protected void work(Ensemble inEnsemble) throws Exception
	{
		// The cache is fetched outside the try block, so an exception thrown here leaves work()
		// instead of being recorded in errorMessage.
		RefractionContext[] cachedContexts = MoveoutStackWorker.getCache();

		try
		{
			// Stored before any early return, so output(0) yields the input even when moveout is
			// skipped or fails.
			ensemble = inEnsemble;
			boolean missingMIOnly = parameters.bool_get( strings[10], false );
			// The flag defaults to true. When it is false the method returns without changing
			// success, and the ensemble passes through untouched by this worker.
			boolean mute = parameters.bool_get( strings[18], true );

			if(!mute) return;

			double velocity = parameters.double_get( strings[2], 0.0 );
			boolean zeroMean = parameters.bool_get( strings[15], false );

			// A missing velocity key gives 0.0, which fails this test, as does a value like
			// 0.0005. In that case success becomes false and nothing is applied.
			if(Math.abs(velocity) < 0.001)
			{
				success = false;
				errorMessage = strings[8];
				return;
			}

			boolean worked = false;

			if(zeroMean)
			{ 
				worked = Tools_Ensemble.applyLinearMoveout_ZeroMean(inEnsemble, velocity, missingMIOnly );

				if(cachedContexts == null)
				{ 
          int x = RefractionContext.getCounter();
          ++x;
          RefractionContext.setCounter( x );
					worked = Tools_Ensemble.applyLinearMoveout( inEnsemble, velocity, missingMIOnly );
				}
			}
			else
				worked = Tools_Ensemble.applyLinearMoveout(inEnsemble, velocity, missingMIOnly );

			// The ensemble is still offered as output after a failed moveout; only success and
			// errorMessage signal the problem.
			if(!worked) 
			{
				success = false;
				errorMessage = strings[23];
			}
		}
		catch (Exception e)
		{
			// Failures are logged and reported through success and errorMessage, not rethrown.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	//=============================================================================
	// outputCount
	//=============================================================================
	public int outputCount()
	{
		// Exactly one output, at index 0.
		return 1;
	}

	//=============================================================================
	// outputValid
	//=============================================================================
	public boolean outputValid(int index) throws Exception 
	{
		try
		{
			// Only index 0 exists, and it is valid once work has stored an ensemble.
			if(index != 0) return false;
			return (ensemble != null);
		}
		catch (Exception e) 
		{ 
			throw e; 
		}
	}

	//=============================================================================
	// outputName
	//=============================================================================
	public String outputName(int index) throws Exception 
	{
		try
		{
			if(index == 0) return strings[16];
		}
		catch (Exception e) 
		{ 
			throw e; 
		}

		// Any index other than 0 gets this fallback name.
		return strings[20];
	}

	//=============================================================================
	// output
	//=============================================================================
	@Override 
	public Ensemble output(int index) throws Exception 
	{
		try
		{
			// Returns the object that was passed to work; any other index gets null.
			if(index == 0) return ensemble;
		}
		catch (Exception e) 
		{ 
			throw e; 
		}
		return null;
	}

	//=============================================================================
	// reloadEditorWidgetFromParams
	//=============================================================================
	public void reloadEditorWidgetFromParams() 
	{		
		// Does nothing, so an editor that has already been built keeps its controls even if the
		// parameters change elsewhere.
		return;
	}
}
