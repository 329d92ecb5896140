/*
 * Drives a synthetic data source through a Swing parameter editor. editorWidget builds two tabs of
 * labelled text fields, a checkbox and a depth field, seeding them from the inherited parameter
 * tree, and storeParameters copies the clamped field values back into that tree. As a source
 * worker, prepareSource resets the shot counter; each hasMoreEnsembles call then asks a lazily
 * built SyntheticCreator to refill one reused Ensemble, which nextEnsemble hands out. work records
 * the ensemble it is given as the single output, and the listener methods keep the parameter tree
 * in step with edits.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SyntheticEnsembleWorker extends EnsembleWorker_Base
	implements ItemListener, ActionListener, DocumentListener {

	/**
	 * Filled by the static initializer; every label, parameter key, output name and broadcast tag
	 * in the class is looked up here by index.
	 */
	private static final String[] STRINGS;

	protected JTabbedPane tabbedPane = null;
	protected Ensemble resultEnsemble = null;		//set by work(), returned by output()
	protected Ensemble ensemble = new Ensemble();	//ensemble instantiated once but content changing per shot

	protected JLabel
		labelTraceCount = new JLabel(STRINGS[28]),
		labelSampleCount = new JLabel(STRINGS[34]),
		labelSampleRate = new JLabel(STRINGS[16]),
		labelXSpacing = new JLabel(STRINGS[22]),
		labelXMaxOffset = new JLabel(STRINGS[50]),
		labelYSpacing = new JLabel(STRINGS[51]),
		labelYMaxOffset = new JLabel(STRINGS[4]),
		labelZMin = new JLabel(STRINGS[54]),
		labelZMax = new JLabel(STRINGS[27]),
		labelVelocity1 = new JLabel(STRINGS[31]),
		labelVelocity2 = new JLabel(STRINGS[25]),
		labelVelocity3 = new JLabel(STRINGS[39]),
		labelTimeStart = new JLabel(STRINGS[18]),
		labelTimeEnd = new JLabel(STRINGS[23]),
		labelTimeStep = new JLabel(STRINGS[63]),
		labelTimeMax = new JLabel(STRINGS[14]),
		blankLabel = new JLabel(" ");

	/**
	 * The initial texts repeat the defaults used again in editorWidget and storeParameters, so a
	 * default changed in one place must be changed in all three to stay consistent.
	 */
	protected JTextField
		traceCountField = new JTextField(Integer.toString(1000)),
		sampleCountField = new JTextField(Integer.toString(2000)),
		sampleRateField = new JTextField(Integer.toString(500)),
		xSpacingField = new JTextField(Double.toString(100.0)),
		xMaxOffsetField = new JTextField(Double.toString(800.0)),
		ySpacingField = new JTextField(Double.toString(100.0)),
		yMaxOffsetField = new JTextField(Double.toString(800.0)),
		zMinField = new JTextField(Double.toString(100000.0)),
		zMaxField = new JTextField(Double.toString(100000.0)),
		velocity1Field = new JTextField(Double.toString(300.0)),
		velocity2Field = new JTextField(Double.toString(300.0)),
		velocity3Field = new JTextField(Double.toString(300.0)),
		timeStartField = new JTextField(Double.toString(3000.0)),
		timeEndField = new JTextField(Double.toString(5000.0)),
		timeStepField = new JTextField(Double.toString(7000.0)),
		timeMaxField = new JTextField(Double.toString(9000.0));

	protected long lastTime;
	protected int shotIndex = 0;	//current shot index (or 0-based number of ensembles output so far)

	protected JCheckBox useOptionCheckBox = new JCheckBox();
	/**
	 * Created anew on each editorWidget call and registered with this worker as its
	 * ActionListener, so pressing Enter in it stores and broadcasts.
	 */
	protected JTextField offsetField;
	/**
	 * Created on the first hasMoreEnsembles call and kept afterwards; percentDone reports 0 until
	 * it exists.
	 */
	protected SyntheticCreator creator;

	//decodes the string table: two segments, each a run of length-prefixed chunks XOR-ed with a key
	static {
		// The table has fixed room for 64 entries, matching the highest index used, 63.
		String[] strings = new String[64];
		int count = 0;
		String data = "";
		int key = 108;
		int chunkLength = 15;
		for( int segment = 0; segment < 2; segment++ ) {
			int length = data.length();
			// Starting at -1 lets the pos++ at the top of the loop land on 0 for the first chunk
			// and, later, step past each one-character length prefix.
			int pos = -1;
			while( true ) {
				if ( length == 0 ) break;
				pos++;
				char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
				for( int k = 0; k < chars.length; k++ ) {
					int mask;
					// The mask cycles through seven values by position within the chunk, so
					// character 0 and character 7 get the same mask.
					switch( k % 7 ) {
					case 0: mask = 13; break;
					case 1: mask = 37; break;
					case 2: mask = 76; break;
					case 3: mask = 71; break;
					case 4: mask = 33; break;
					case 5: mask = 42; break;
					default: mask = 17; break;
					}
					// Each character is XOR-ed with key ^ mask; XOR is its own inverse, so
					// applying the same pair again restores the input.
					chars[k] = (char) (chars[k] ^ (key ^ mask));
				}
				strings[count++] = new String(chars).intern();
				pos += chunkLength;
				if( pos >= length ) {
					break;
				}
				// The character just after a chunk holds the next chunk's length; for example,
				// after a 15-character chunk at 0..14, pos is 15, the length is read there, and
				// the next chunk starts at 16.
				chunkLength = data.charAt(pos);
			}
			// The second segment reuses the same loop with its own key and first-chunk length.
			data = "";
			key = 124;
			chunkLength = 13;
		}
		STRINGS = strings;
	}

	public SyntheticEnsembleWorker( ) {
		try {
			// Sets the inherited descriptive fields and marks the worker as taking no input while
			// sending broadcasts.
			name = STRINGS[61]; 
			version = STRINGS[41];
			description = STRINGS[45];
			acceptsInput = false;
			listening = false;
			sendsBroadcasts = true;
		} catch( Exception e ) {ExceptionMonitor.add(e );}
	}

	//unique implementation
	public String uniqueID() {
		return STRINGS[13];
	}

	//EnsembleWorker_Base implementation
	public boolean prepareSource( ) {
		try {
			// Resetting to 0 makes the next hasMoreEnsembles call rebuild geometry and velocity
			// model before producing any shot.
			shotIndex = 0;
			return true;
		} catch( Exception e ) {ExceptionMonitor.add(e );return false;}
	}

	//EnsembleWorker_Base implementation
	public boolean hasMoreEnsembles( ) {
		try {

			if( creator == null ) try {
				creator = new SyntheticCreator( );
			} catch( Exception e ) {throw wrapException(e );}
			// Geometry and velocity model are built once per run, on the first shot only, from
			// whatever the parameter tree holds at that moment.
			if( shotIndex == 0 ) try {
				creator.createGeometry( parameters );
				creator.setVelocityModel( parameters );
			} catch( Exception e ) {throw wrapException(e );}
			// Once every shot has been produced this returns false without touching the ensemble,
			// so the last shot's data stays in it.
			if( shotIndex >= creator.shotCount( ) ) {
				return false;
			}

			//fill the member ensemble with next shot data
			int ensembleID = 1000 + shotIndex;
			// IDs start at 1000, so the third shot (shotIndex 2) becomes ensemble 1002; clearing
			// first keeps traces from the previous shot out of the new one.
			ensemble.clearTraces( false );
			// Does nothing until the editor has been built, since storeParameters returns while
			// tabbedPane is null.
			storeParameters( false );
			creator.createEnsemble( ensemble, ensembleID, parameters.bool_get( STRINGS[59] ) );
			// Incremented only after a successful fill, so a failing shot is neither counted nor
			// skipped.
			++shotIndex;
			return true;
		} catch( Exception e ) {ExceptionMonitor.add(e );return false;}
	}

	//EnsembleWorker_Base implementation
	public Ensemble nextEnsemble( ) {
		try {
			// Always the same member object, refilled by each hasMoreEnsembles call, so a caller
			// must use it before asking for the next shot.
			return ensemble;
		} catch( Exception e ) {ExceptionMonitor.add(e );return null;}
	}

	//ItemListener implementation
	public void itemStateChanged( ItemEvent e ) {
		try {
			getParametersFromWidget( );
		} catch( Exception ex ) {ExceptionMonitor.add(ex );}
	}

	//EnsembleWorker_Base implementation
	public boolean hasEditorWidget( ) {
		return true;
	}

	//EnsembleWorker_Base implementation
	public JComponent editorWidget( ) throws Exception {
		// Fetched before the editor is built; a null result only bumps the shared
		// RefractionContext counter after the widget succeeds.
		RefractionContext[] contexts = RefractionArrays.contexts();
		JTabbedPane pane;
		try {

			// Each call pairs a field with a parameter key and the same default the field was
			// created with.
			parameters.int_get( traceCountField, STRINGS[8], 1000 );
			parameters.int_get( sampleCountField, STRINGS[48], 2000 );
			parameters.int_get( sampleRateField, STRINGS[60], 500 );
			parameters.double_get( xSpacingField, STRINGS[35], 100.0 );
			parameters.double_get( xMaxOffsetField, STRINGS[0], 800.0 );
			parameters.double_get( ySpacingField, STRINGS[9], 100.0 );
			parameters.double_get( yMaxOffsetField, STRINGS[6], 800.0);
			parameters.double_get( zMinField, STRINGS[42], 100000.0 );
			parameters.double_get( zMaxField, STRINGS[1], 100000.0);
			parameters.double_get( velocity1Field, STRINGS[5], 300.0);
			parameters.double_get( velocity2Field, STRINGS[20], 300.0 );
			parameters.double_get( velocity3Field, STRINGS[12], 300.0 );
			parameters.double_get( timeStartField, STRINGS[29], 3000.0 );
			parameters.double_get( timeEndField, STRINGS[32], 5000.0 );
			parameters.double_get( timeStepField, STRINGS[24], 7000.0 );
			parameters.double_get( timeMaxField, STRINGS[37], 9000.0 );

			// Rebuilt on every call, and its non-null value is what allows storeParameters to run.
			tabbedPane = new JTabbedPane( );

			GridLayoutWidget w = new GridLayoutWidget( 3, null );
			int counter = 0;
			w.addSimple(counter++, labelTraceCount, traceCountField );
			w.addSimple(counter++, labelSampleCount, sampleCountField );
			w.addSimple(counter++, labelSampleRate, sampleRateField );
			w.addSimple(counter++, labelXSpacing, xSpacingField );
			w.addSimple(counter++, labelXMaxOffset, xMaxOffsetField );
			w.addSimple(counter++, labelYSpacing, ySpacingField );
			w.addSimple(counter++, labelYMaxOffset, yMaxOffsetField );
			// A blank row separating the horizontal spacing and offset fields from the z range.
			w.addSimple(counter++, blankLabel, blankLabel );
			w.addSimple(counter++, labelZMin, zMinField );
			w.addSimple(counter++, labelZMax, zMaxField );
			tabbedPane.add( w, STRINGS[43] );

			LinearLayoutWidget w2 = LinearLayoutWidget.vert( 3, null );
			// The checkbox and shot depth are read from the tree rather than from fields created
			// with defaults, so they reflect any stored values.
			useOptionCheckBox.setSelected( parameters.bool_get( STRINGS[17] ) );
			double shotDepth =  parameters.double_get( STRINGS[30], 2000.0 );
			offsetField = new JTextField(Double.toString(shotDepth) );
			offsetField.addActionListener(this );
			w2.addHorzPair(useOptionCheckBox, 0, new JLabel( STRINGS[15] ), 10 );
			w2.addHorzPair(new JLabel( STRINGS[38] ), 0, offsetField, 10 );

			// The velocity and time grid is created inside w2, so adding w2 as the tab brings the
			// checkbox row, depth row and grid together.
			w = w2.createGridLayoutWidget( 0, null, 0 );
			counter = 0;
			w.addSimple(counter++, labelVelocity1, velocity1Field );
			w.addSimple(counter++, labelVelocity2, velocity2Field );
			w.addSimple(counter++, labelVelocity3, velocity3Field );
			w.addSimple(counter++, blankLabel, blankLabel );
			w.addSimple(counter++, labelTimeStart, timeStartField );
			w.addSimple(counter++, labelTimeEnd, timeEndField );
			w.addSimple(counter++, labelTimeStep, timeStepField );
			w.addSimple(counter++, labelTimeMax, timeMaxField );

			tabbedPane.add( w2, STRINGS[36] );
		
			pane = tabbedPane;

		} catch( Exception e ) {ExceptionMonitor.add(e );throw e;}
		// Reached only when the try block finished, because its catch rethrows after logging.
		if (contexts == null) {
			int count = RefractionContext.getCounter();
			RefractionContext.setCounter(++count);
		}
		return pane;
	}

	//EnsembleWorker_Base implementation
	//keep most recent parameters from widget
	public void getParametersFromWidget( ) {
		try {

			//store the tab panel contents in the parameter tree, but don't broadcast
			storeParameters(false);
		} catch( Exception e ) {ExceptionMonitor.add(e );}
	}

	public double percentDone( ) {
		if( creator != null ) {
			// Adding 0.01 keeps the divisor non-zero when there are no shots; with 10 shots and
			// shotIndex 5 this gives 500 / 10.01, about 49.95.
			return shotIndex * 100.0 / (0.01 + creator.shotCount( ) );
		}
		return 0;
	}
	
	//EnsembleWorker_Base implementation: must define work
	protected void work(Ensemble ensemble) throws Exception {
		try {

			// Recording the ensemble is all the work done; outputValid and output report it as
			// output 0.
			resultEnsemble = ensemble;
		} catch( Exception e ) {ExceptionMonitor.add(e );success = false;errorMessage = e.getMessage();} 
	}

	//EnsembleWorker_Base implementation: must define outputCount, outputName, and output( )
	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index ) throws Exception {
		try {

			switch (index) {
			case 0:
				// False until work has run with a non-null ensemble.
				return resultEnsemble!=null;
			default:
				return false;
			}
		} catch( Exception e ) {throw wrapException(e );}
	}

	public String outputName(int index) throws Exception {
		try {

			switch (index) {
			case 0:
				// Index 0 gets its own name; any other index gets one shared fallback name.
				return STRINGS[57];
			default:
				return STRINGS[26];
			}
		} catch( Exception e ) {throw wrapException(e );}
	}

	public Ensemble output( int io ) throws Exception {
		try {

			switch (io) {
			case 0:
				// The ensemble last passed to work, which can be the reused member ensemble and so
				// change with the next shot.
				return resultEnsemble;
			default:
				return null;
			}
		} catch( Exception e ) {throw wrapException(e );}
	}

	//EnsembleWorker_Base implementation
	public void reloadEditorWidgetFromParams( ) {
	}

	//ActionListener implementation
	@Override
	public void actionPerformed(java.awt.event.ActionEvent ev) {
		try {
			//store the editor contents, then broadcast
			getParametersFromWidget();
			// Unlike the document and item handlers, this one broadcasts after storing.
			broadcast(this,STRINGS[46]);
		} catch( Exception e ) {ExceptionMonitor.add(e );}
	}
	//INTERFACE implementation
	@Override
	public void insertUpdate(DocumentEvent ev) {
		// Each text edit stores the fields without broadcasting; the two handlers below do the
		// same.
		try { storeParameters(false);
		} catch( Exception e ) {
			ExceptionMonitor.add(e );
		}
	}
	//INTERFACE implementation
	@Override
	public void removeUpdate(DocumentEvent ev) {
		try { storeParameters(false);
		} catch( Exception e ) {
			ExceptionMonitor.add(e );
		}
	}
	//INTERFACE implementation
	@Override
	public void changedUpdate(DocumentEvent ev) {
		try { storeParameters(false);
		} catch( Exception e ) {
			ExceptionMonitor.add(e );
		}
	}

	//copies the editor fields into the parameter tree, optionally broadcasting the change
	public void storeParameters(boolean updateBroadcast) {
		try {
			// Before editorWidget has run the fields hold only their initial text, so nothing is
			// written and the tree keeps its values.
			if( tabbedPane == null ) {
				return;
			}

			// Each field is parsed with a fallback and a range of limits, so text that cannot be
			// parsed or is out of range never reaches the tree unbounded.
			int traceCount = Tools_Widget.extractInteger(traceCountField, 1000, 1, 1000000);
			int sampleCount = Tools_Widget.extractInteger(sampleCountField, 2000, 1, 3000000);
			int sampleRate = Tools_Widget.extractInteger(sampleRateField, 500, 1, 10000000);

			double xSpacing = Tools_Widget.extractDouble(xSpacingField, 100.0, 1.0, 1000);
			double xMaxOffset = Tools_Widget.extractDouble(xMaxOffsetField, 800.0, 1.0, 10000.0);
			double ySpacing = Tools_Widget.extractDouble(ySpacingField, 100.0, 1.0, 1000);
			double yMaxOffset = Tools_Widget.extractDouble(yMaxOffsetField, 800.0, 1.0, 10000.0);
			double zMin = Tools_Widget.extractDouble(zMinField, 100000.0, 0.0, Double.MAX_VALUE);
			double zMax = Tools_Widget.extractDouble(zMaxField, 100000.0, 0.0, Double.MAX_VALUE);
			double v1 = Tools_Widget.extractDouble(velocity1Field, 300.0, 1.0, 1.0E8);
			double v2 = Tools_Widget.extractDouble(velocity2Field, 300.0, 1.0, 1.0E8);
			double v3 = Tools_Widget.extractDouble(velocity3Field, 300.0, 1.0, 1.0E8);
			double time1 = Tools_Widget.extractDouble(timeStartField, 3000.0, 50.0, 1000000.0);
			// Each later time passes the previous time plus one as its lower limit, so with a
			// start of 3000 the end's limit is 3001, tying the four times to an increasing order.
			double time2 = Tools_Widget.extractDouble(timeEndField, 5000.0, time1 + 1, 1000000.0);
			double time3 = Tools_Widget.extractDouble(timeStepField, 7000.0, time2 + 1, 1000000.0);
			double time4 = Tools_Widget.extractDouble(timeMaxField, 9000.0, time3 + 1, 1000000.0);

			parameters.int_put( STRINGS[52], traceCount );
			parameters.int_put( STRINGS[62], sampleCount );
			parameters.int_put( STRINGS[44], sampleRate );
			parameters.double_put( STRINGS[49], xSpacing );
			parameters.double_put( STRINGS[21], xMaxOffset );
			parameters.double_put( STRINGS[56], ySpacing );
			parameters.double_put( STRINGS[40], yMaxOffset );
			parameters.double_put( STRINGS[55], zMin );
			parameters.double_put( STRINGS[58], zMax );

			// The checkbox value is stored under the same key hasMoreEnsembles reads when calling
			// createEnsemble.
			boolean usePrimaryReflectors = useOptionCheckBox.isSelected( );
			parameters.bool_put( STRINGS[59], usePrimaryReflectors);
			// Shot depth is limited to between 0 and 20000 and falls back to 2000 when the text
			// cannot be used.
			double shotDepth = Tools_Widget.extractDouble(offsetField, 2000, 0, 20000);

			try {
				parameters.double_put( STRINGS[7], shotDepth);
				parameters.double_put( STRINGS[2], v1 );
				parameters.double_put( STRINGS[10], v2 );
				parameters.double_put( STRINGS[11], v3 );
				parameters.double_put( STRINGS[19], time1 );
				parameters.double_put( STRINGS[3], time2 );
				parameters.double_put( STRINGS[53], time3 );
				parameters.double_put( STRINGS[47], time4 );

				// Broadcast happens only after every value is written, so listeners never see a
				// half-updated tree.
				if( updateBroadcast ) broadcast(this,STRINGS[33]);
			} catch( Exception e ) {throw wrapException(e );}
		} catch( Exception e ) {ExceptionMonitor.add(e );}
	}

	//returns the exception unchanged
	private static Exception wrapException(Exception e) {
        return e;
	}
}
