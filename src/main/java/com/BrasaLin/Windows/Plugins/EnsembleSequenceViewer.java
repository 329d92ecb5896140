/*
 * Shows a split pane: on the left, a display of seismic traces with controls for start trace and
 * trace count; on the right, a SequenceWidget whose worker processes those traces. Edits to the
 * fields, slider moves and the button call refreshEnsemble, which reads the chosen traces into
 * rawEnsemble, computes amplitude attributes, copies them into processedEnsemble, runs the worker
 * on the copy and shows the result. The file and the worker report back through
 * handleGenericObjectListener: a file event resets the controls through updateFileState, and a
 * worker event reprocesses the raw traces without reading the file again. The suppressEvents flag
 * keeps slider changes from causing reloads while the controls are being reset.
 */
package com.BrasaLin.Windows.Plugins;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.TextFieldInt;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleArrangement;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Shared.ParameterPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EnsembleSequenceViewer extends JSplitPane          implements ItemListener, ChangeListener, ActionListener, GenericObjectListener.Listener
{
  protected ParameterPanel              optionsPanel                    = new ParameterPanel();
  protected EnsembleDisplay             ensembleView                    = new EnsembleDisplay( 1 );
  protected SequenceWidget              sequenceView;
  protected ISeismicFile                seismicFile;
  protected TextFieldInt                startField                      = new TextFieldInt();
  protected TextFieldInt                countField                      = new TextFieldInt();
  protected JSlider                     traceSlider                     = new JSlider();
  /**
   * Starts true, so slider changes made during setup do nothing until updateFileState finds a
   * usable file.
   */
  protected boolean                     suppressEvents                  = true;
  protected JButton                     actionButton;
  /**
   * Holds the zero-based trace indexes for one load; its 400 slots match the upper bound that
   * updateFileState sets on countField.
   */
  protected long[]                        traceNumbers                    = new long[ 400 ];
  protected Ensemble                    rawEnsemble                     = new Ensemble();
  protected Ensemble                    processedEnsemble               = new Ensemble();
  /**
   * Trace count of the current file, stored by updateFileState and used to bound the start field.
   */
  protected long                          maxTraces;
  
  public EnsembleSequenceViewer( ISeismicFile seismicFile_Input )
  { super( JSplitPane.HORIZONTAL_SPLIT );
    try{
      seismicFile                    = seismicFile_Input;
      // Registers as a listener on the file so later file changes reach
      // handleGenericObjectListener; a resize weight of 1.0 gives extra width to the trace
      // display.
      seismicFile.getListenerController().addListener( this );
      setLeftComponent( createLeftPanel());
      setRightComponent( createRightPanel());
      setResizeWeight( 1.0 );
      ensembleView.setArrangement( EnsembleArrangement.UniformSpacing );
      ensembleView.setTraceSpacing( 1 );
      ensembleView.updateLayout();
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  protected JComponent createLeftPanel()
  { try{
      JPanel            panel = new JPanel();
      panel.setLayout( new BorderLayout());
      panel.add( ensembleView, strings[ 9 ]);
      panel.add( createControlPanel(), strings[ 8 ]);
      return panel;
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
    return null;
  }
  
  protected JComponent createControlPanel()
  { try{
      LinearLayoutWidget        panel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
      panel.createLabel( strings[ 4 ], 0, 0 );
      countField.setPreferredSize( new Dimension( 75, 15 ));
      panel.addComponent( countField, 0 );
      panel.createLabel( strings[ 3 ], 0, 0 );
      startField.setPreferredSize( new Dimension( 75, 15 ));
      panel.addComponent( startField, 0 );
      // Both fields send their actions to actionPerformed, but only the start field also moves the
      // slider there.
      countField.addActionListener( this );
      startField.addActionListener( this );
      panel.addComponent( traceSlider, 10 );
      traceSlider.addChangeListener( this );
      actionButton = panel.createButton( strings[ 5 ], this, 0 );
      return panel;
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
    return null;
  }
  
  protected JComponent createRightPanel()
  { try{
      sequenceView = new SequenceWidget         ( strings[ 6 ], EnsembleWorker_Sequence.SequenceType.Interactive );
      // The worker's events reach handleGenericObjectListener, where they trigger reprocessing and
      // redrawing.
      sequenceView.getWorker().addListener( this );
      return sequenceView;
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
    return null;
  }
  
  protected void refreshEnsemble()
  { String      key = getCurrentKey();
    try{
      // An unusable file is handed to updateFileState, which disables the controls instead of
      // loading anything.
      if ( !seismicFile.isFileOK())
      { updateFileState();
      }
      else
      { int         traceNumber = startField.getInt( 1 );
             int            numberOfTraces = countField.getInt( 100 );
                for( int position = 0; position < numberOfTraces; position++ )
                { traceNumbers[ position ] = traceNumber +         position - 1;
                  if ( key != null ) return;
                }
       // Clears the previous window's attributes and traces so nothing stale remains after the new
       // load.
       rawEnsemble.clearDictionary();
       rawEnsemble.clearTraces( false );
       seismicFile.populateEnsemble( rawEnsemble, traceNumbers, numberOfTraces, true, true );
       // The amplitude attributes are computed on the raw traces, before processing.
       Tools_Ensemble.computeAverageAmplitude( rawEnsemble, strings[ 1 ]);
       Tools_Ensemble.computeMaximumAmplitude( rawEnsemble, strings[ 7 ]);
       // processEnsemble can replace processedEnsemble with the worker's returned object, so the
       // display receives the field only after that call.
       processEnsemble();
       ensembleView.setEnsemble( 0, processedEnsemble );
       ensembleView.updateScaling();
       ensembleView.refreshDisplay();
      }
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  /**
   * Rebuilds from rawEnsemble each time, so repeated worker changes never stack on earlier output;
   * the worker's return value becomes the new processedEnsemble.
   */
  protected void processEnsemble()
  { try{
      processedEnsemble.clearTraces( true );
      rawEnsemble.copyToOtherEnsemble( processedEnsemble );
      processedEnsemble = sequenceView.getWorker().work( processedEnsemble );
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  public void updateFileState()
  { try{
      // Set first so that the slider updates below cannot trigger refreshEnsemble; it is cleared
      // only for a usable file, so an unusable file leaves slider events ignored.
      suppressEvents                 = true;
      clearState();
      countField.setEnabled( seismicFile.isFileOK());
      startField.setEnabled( seismicFile.isFileOK());
      traceSlider.setEnabled( seismicFile.isFileOK());
      actionButton.setEnabled( seismicFile.isFileOK());
      if ( !seismicFile.isFileOK())
      { return;
      }
        int             maxTraces;
        // The long trace count is narrowed to int, so counts above Integer.MAX_VALUE would wrap.
        maxTraces                      = ( int ) seismicFile.traceCount();
        this.maxTraces                 = maxTraces;
        startField.setRange( 1, maxTraces );
        countField.setRange( 10, 400 );
        startField.setText( "" );
        traceSlider.setValue( 1 );
        traceSlider.setMaximum( maxTraces );
        // Events are turned back on before the reload, so later slider moves update the view.
        suppressEvents                 = false;
        refreshEnsemble();
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  protected void clearState(){}
  
  protected void showMessage( Object message )
  { try{
      // Shows a modal error dialog whose text and title come from the strings table.
      JOptionPane.showMessageDialog( null, strings[ 0 ], strings[ 2 ], JOptionPane.ERROR_MESSAGE );
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  public void actionPerformed( ActionEvent event )
  { try{
      label_50: while( true)
      { if ( event.getSource() == startField )
        { int         traceNumber;
          traceNumber = Tools_Widget.extractInteger( startField, 1, 1, ( int ) maxTraces - 2 );
          traceSlider.setValue( traceNumber );
        }
        refreshEnsemble();  break label_50;
      }
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  public void stateChanged( ChangeEvent event )
  { try{
      label_50: while( true)
      { Object         object = event.getSource();
      // Slider moves copy the value into the start field and reload the traces, but only while
      // suppressEvents is false.
      if    ( object != traceSlider )  break label_50;
        if ( suppressEvents )  break label_50;
          int          traceNumber;
          traceNumber = traceSlider.getValue();
          startField.setText( Integer.toString( traceNumber ));
          refreshEnsemble();    break label_50;
      }
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  /*  GenericObjectListener.Listener methods  */
  
  public void handleGenericObjectListener( Object sender, Object genericObject )
  { try{
      label_52: while( true)
      { if ( sender == seismicFile )
         { updateFileState();  break label_52;
         }
        if ( sender != sequenceView.getWorker())   break label_52;
        if ( sequenceView.getWorker().modified )
        { processEnsemble();
          ensembleView.refreshDisplay();
        }
        if ( sequenceView.getWorker().errorOccurred() )
        { showMessage( genericObject );   break label_52;
        }
        break label_52;
      }
    }
    catch( Exception e ) { ExceptionMonitor.add( e ); }
  }
  
  /*  ItemListener interfaces  */
  
  public void itemStateChanged( ItemEvent event )
  {
  }
  /**
   * Shared by every instance; the static initializer sets it to null, and refreshEnsemble reads
   * it.
   */
  private static String                 currentKey;
  private static final String[] strings;
  
  public static void setCurrentKey( String name ) { currentKey                 = name; }
  public static String getCurrentKey() { return currentKey; }
  
  static { String[]       strings_                = new String[ 10 ];
     int            string_offset          = 0;
     String         string_text            = "";
     int            string_length          = string_text.length();
     char           string_delimiter       = 52;
     setCurrentKey(null);
    int            string_key             = 58;
    boolean        string_lastSegment     = false;
    int            string_charOffset      = -1;
    while( true)
    { if( string_length == 0) break;
      string_charOffset++;
      char[]         string_buffer          = string_text.substring( string_charOffset,          string_charOffset + string_delimiter ).toCharArray();
      for( int string_chunkOffset = 0; string_chunkOffset < string_buffer.length; string_chunkOffset++ )
      { char           mask;
        switch( string_chunkOffset% 7)
        { case 0:  mask = 67;          break;
          case 1:  mask =  5;           break;
          case 2:  mask = 45;          break;
          case 3:  mask = 70;          break;
          case 4:  mask = 76;          break;
          case 5:  mask = 119;  break;
          default: mask =  1;   break;
        }
        string_buffer[ string_chunkOffset] = ( char) ( string_buffer[                 string_chunkOffset] ^ ( string_key ^ mask ));
      }
      strings_[ string_offset++]
                              = new String( string_buffer ).intern();
      // Advances past the chunk; a character found there gives the next length, otherwise the loop
      // switches segments or stops.
      if( ( string_charOffset += string_delimiter )
        < string_length )
      { string_delimiter = string_text.charAt( string_charOffset );
      }
      else if ( !string_lastSegment )
      { // second encoded segment uses its own key
        string_text = "";  string_length = string_text.length();
        string_delimiter = 5;
        string_charOffset = -1;
        string_key = 22;
        string_lastSegment = true;
      }
      else break;
    }
  strings = strings_; }
}
