/*
 * Shows a plot of point layers queried from the project database and turns mouse picks on that
 * plot into callbacks and broadcasts. The current plane decides four things: which columns fill
 * the field combo, which layers redraw builds, which mouse handler updateEventHandlers installs,
 * and how handleGenericObjectListener dispatches a pick. Handlers report back through
 * handleGenericObjectListener, which notifies the weakly held PickListeners and, for clicks marked
 * broadcast, the Messenger. redraw rebuilds primaryPlane, secondaryPlane and hasBasemap, and the
 * handlers and dispatcher then read them. For that reason redraw ends by reinstalling the
 * handlers, and setPickPlane runs reloadFieldNames, redraw and updateEventHandlers in that order.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.LayerEntry;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PickerPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventHandler_Base;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickerHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonDrawHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RegionHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PickingWidget2 extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener, Messenger.Listener
{
	/**
	 * Callbacks fired from handleGenericObjectListener. Which method is called depends on the
	 * current plane and on which handler raised the event.
	 */
	public static interface PickListener
	{
		void onEnsembleChanged(final Ensemble ens);
		
		void onBinSelected(int bin);
		
		void onCellSelected(int x,int y);
		
		void onShotSelected(int shotIndex);
		void onPointSelected(int traceIndex,int pointIndex);
		
		void onWorldRangeStart(double worldX,double worldY);
		void onWorldPointAdded(double worldX,double worldY);
		
		void onReceiverSelected(int receiverIndex);
		
		void onWorldRangeEnd(double worldX,double worldY);
		void onWorldPointRemoved(double worldX,double worldY);
	}
	
	protected JButton				redrawButton;

	/**
	 * Listeners are held through WeakReference, so a listener whose owner is collected yields null
	 * and is skipped by every notification loop. Its entry stays in the list.
	 */
	protected ArrayList<WeakReference<PickListener>>	listeners;
	
	protected PlotPanel				plotPanel;
	
	/**
	 * Starts as Shot in the constructor and changes only through setPickPlane.
	 */
	protected PickPlaneEnum			plane;
	
	protected JButton				reloadButton;
	protected ComboStringListWrapper	fieldsCombo;
	/**
	 * Stays null when the plane has no column source, or when the lookup failed. redraw then keeps
	 * its fixed default field, and onHeaderChanged returns early.
	 */
	protected ArrayList<String>		fieldNames;
	
	protected JCheckBox				showExtraPointsCheck;
	protected JCheckBox				secondaryCheck;
	protected JCheckBox				includeCheck;
	protected JCheckBox				filterCheck;
	protected JCheckBox				pickEnableCheck;
	
	protected JComboBox<String>		modeCombo;
	
	/**
	 * Set to true while setPickPlane empties and refills modeCombo, so itemStateChanged ignores
	 * the item events that refilling fires. The constructor also leaves it true, so mode changes
	 * do not reinstall handlers until setPickPlane has run once.
	 */
	protected boolean				updatingModes;
	protected JButton				broadcastButton;
	
	/**
	 * Rebuilt by each redraw and set to null first. Depending on the plane and secondaryCheck,
	 * either layer can stay null, and the picker and click handling read whichever object is
	 * current.
	 */
	protected PointLayer			primaryPlane;
	protected PointLayer			secondaryPlane;
	
	/**
	 * Computed in redraw. It gates the polygon layer, the basemap axis direction, the secondary
	 * background layers for Shot and Receiver, and the Bin and Sparse click handling.
	 */
	protected boolean				hasBasemap;

	/**
	 * The handlers are created lazily by updateEventHandlers, which registers this widget as their
	 * listener once and reuses them afterwards. eventHandler is supplied from outside through
	 * setPointHandler.
	 */
	protected ClickHandler			pickHandler;
	protected PickerHandler			pickPickerHandler;
	protected PolygonDrawHandler	polygonHandler;
	protected RegionHandler			pickRegionHandler;
	protected EventHandler_Base		eventHandler;
	
	/**
	 * Added to the canvas by every successful redraw after the plane layers. It carries the
	 * marker, the highlighted ensemble, the axis columns and the overlay, highlight and label
	 * flags.
	 */
	protected PickerPaintable		pickerPaintable;
	/**
	 * Filled in place by Sparse clicks. The same object is handed to listeners and returned by
	 * getEnsemble.
	 */
	protected Ensemble				ensemble;
	
	/**
	 * Extra paintables registered through addItem. Each redraw puts them on the canvas before any
	 * of its own layers.
	 */
	protected ArrayList<LayerEntry>	layers;
	
	/**
	 * Labels, column names and format strings looked up by index throughout the class. The code
	 * uses indexes 0 to 43, which fits the 44 slots allocated below.
	 */
	private static final String[]	STRINGS;
	
	// Decodes the string table used by this widget.
	static {
		String[] decoded	= new String[44];
		int count			= 0;
		String data			= "";
		int dataLength		= "".length();
		char chunkLength	= '\r';
		int position		= -1;
		outer: while( true ){
			if( dataLength == 0 ) break;
			int key			= 95;
			position++;
			String chunk	= data.substring( position, position + chunkLength );
			int stage		= -1;
			while( true ){
				char[] chars	= chunk.toCharArray();
				for( int i = 0; i < chars.length; i++ ){
					int mask;
					switch( i % 7 ){
						case 0:
							mask	= 115;
							break;
						case 1:
							mask	= 32;
							break;
						case 2:
							mask	= 27;
							break;
						case 3:
							mask	= 85;
							break;
						case 4:
							mask	= 6;
							break;
						case 5:
							mask	= 5;
							break;
						default:
							mask	= 75;
							break;
					}
					chars[i]	= (char)( chars[i] ^ ( key ^ mask ) );
				}
				String value	= new String( chars ).intern();
				switch( stage ){
					case 0:
						decoded[count++]	= value;
						if( ( position += chunkLength ) < dataLength ){
							chunkLength	= data.charAt( position );
							break;
						}
						break outer;
					default:
						decoded[count++]	= value;
						if( ( position += chunkLength ) < dataLength ){
							chunkLength	= data.charAt( position );
							continue outer;
						}
						data		= "";
						dataLength	= "".length();
						chunkLength	= ';';
						position	= -1;
						break;
				}
				key			= 85;
				position++;
				chunk		= data.substring( position, position + chunkLength );
				stage		= 0;
			}
		}
		STRINGS	= decoded;
	}
	
	/**
	 * Returns the live ensemble that Sparse picks overwrite, so callers see later changes to it.
	 */
	public Ensemble getEnsemble(){
		return ensemble;
	}
	
	/**
	 * Builds the controls, then loads field names, draws, installs handlers and registers with the
	 * Messenger, in that order. If any step throws, the rest is skipped and the exception goes to
	 * ExceptionMonitor. The given listener is wrapped even when it is null, and an empty reference
	 * like that is skipped during notification.
	 */
	public PickingWidget2( PickListener _listener ){
		super( Direction.Vertical, 0, null );
		
		listeners						= new ArrayList<WeakReference<PickListener>>();
		plane							= PickPlaneEnum.Shot;
		fieldsCombo						= new ComboStringListWrapper( STRINGS[26] );
		fieldNames						= null;
		showExtraPointsCheck			= new JCheckBox( STRINGS[22] );
		secondaryCheck					= new JCheckBox( STRINGS[2] );
		includeCheck					= new JCheckBox( STRINGS[37] );
		filterCheck						= new JCheckBox( STRINGS[8] );
		pickEnableCheck					= new JCheckBox( STRINGS[39] );
		// Starts with two modes, at index 0 and index 1. setPickPlane later replaces them with a
		// list specific to the plane.
		modeCombo						= new JComboBox();
		updatingModes					= true;
		primaryPlane					= null;
		secondaryPlane					= null;
		hasBasemap						= false;
		eventHandler					= null;
		pickerPaintable					= new PickerPaintable();
		ensemble						= new Ensemble();
		layers							= new ArrayList<LayerEntry>();
		
		try{
			
			listeners.add( new WeakReference<PickListener>( _listener ) );
			
		    LinearLayoutWidget check	= LinearLayoutWidget.horz( 0, null );
		    check.addComponent( showExtraPointsCheck, 0 );
		    check.addComponent( secondaryCheck, 0 );
		    check.addComponent( filterCheck, 0 );
		    check.addComponent( includeCheck, 10 );
		    // The filter, label, secondary and include checks start selected. pickEnableCheck
		    // below starts unselected, so the PickerHandler begins disabled.
		    filterCheck.setSelected( true );
		    filterCheck.addActionListener( this );
			showExtraPointsCheck.setSelected( true );
			showExtraPointsCheck.addActionListener( this );
			secondaryCheck.setSelected( true );
			secondaryCheck.addActionListener( this );
			includeCheck.setSelected( true );
			includeCheck.addActionListener( this );
			
		    GridLayoutWidget cmd		= createGridLayoutWidget( 0, 0 );
		    int col						= 0;
		    // Grid column 0 holds the redraw button above the checkbox row, column 1 the reload
		    // button above the field combo, and column 2 the broadcast button above the mode
		    // combo.
		    redrawButton				= cmd.createButton( STRINGS[4], this, col, 0 );
		    cmd.addComponent( check, col, 1, 0.0, 0.0 );
		    col++;
		    reloadButton				= cmd.createButton( STRINGS[18], this, col, 0 );
		    cmd.addComponent( fieldsCombo, col, 1, 0.0, 10.0, 1, 2 );
		    col++;
	        // Selecting a field notifies handleGenericObjectListener with fieldsCombo as the
	        // source, which redraws.
	        fieldsCombo.listener().addListener( this );
		    broadcastButton				= cmd.createButton( STRINGS[29], this, col, 0 );
		    cmd.addComponent( modeCombo, col, 1, 0.0, 10.0, 1, 2 );
		    col++;
		    modeCombo.addItem( STRINGS[17] );
		    modeCombo.addItem( STRINGS[20] );
		    modeCombo.setSelectedIndex( 0 );
		    modeCombo.addItemListener( this );
		    
			plotPanel					= new PlotPanel( true );
			plotPanel.setFlipped( false, false );
			plotPanel.setAutoScale( true, true );
			pickEnableCheck.setSelected( false );
			pickEnableCheck.addActionListener( this );
			addComponent( pickEnableCheck, 0 );
			Tools_FontChanger.changeSizeOfFont( this, -2, null, true );
			addComponent( plotPanel, 10 );
			// The field list must load before redraw, because redraw takes its title and label
			// column from the combo whenever fieldNames is not null.
			reloadFieldNames();
			redraw( true );
			updateEventHandlers();
			Messenger.singleton().addListener( this );
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * The handler is added first in the canvas handler chain by every updateEventHandlers call.
	 * Passing null removes it at that call.
	 */
	public void setPointHandler( EventHandler_Base _handler ){
		try{
			
			eventHandler	= _handler;
			updateEventHandlers();
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Only sets a flag and does not repaint, so the change shows on the next paint of the panel.
	 */
	public void setOverlayVisible( boolean _visible ){
		try{
			
    		pickerPaintable.overlayVisible	= _visible;
    		
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Only messages that change the project polygon, the project version or the shot and receiver
	 * geometry cause a redraw. redraw(false) also resets the view.
	 */
	public void handleMessenger( Messenger.Message _message, Object _sender, Object _parameter ){
		try{
			
			boolean shouldRedraw	= _message == Messenger.Message.ProjectPolygonModified
					|| _message == Messenger.Message.ProjectVersionChanged
					|| _message == Messenger.Message.ReceiverGeometryChanged
					|| _message == Messenger.Message.ShotGeometryChanged
					|| _message == Messenger.Message.ShotKilled
					|| _message == Messenger.Message.ReceiverKilled;
			
			if( shouldRedraw ){
				redraw( false );
			}
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Any exception here is discarded without being reported.
	 */
	public void resetView(){
		try{
			
			getCanvas().reset();
			
		}catch( Exception e ){}
	}
	
	public void refreshView(){
		try{
			
			getCanvas().refresh();
			
		}catch( Exception e ){}
	}
	
	/**
	 * Null is ignored, but duplicates are not checked, so a listener added twice is notified
	 * twice.
	 */
	public void addListener2( PickListener _listener ){
		try{
			
			if( _listener != null ){
				listeners.add( new WeakReference<PickListener>( _listener ) );
			}
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Returns null after reporting a failure. Callers then fail inside their own try blocks and
	 * report that failure too.
	 */
	protected DatabaseConnection getDatabase(){
		try{
		
			return RefractionContext.getInstance().getDatabase();
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
			return null;
		}
	}
	
	/**
	 * Builds one point layer from a query on _planeTableName. With _select given, it makes a
	 * selectable filled-square layer labelled by that column. With _select null, it makes a
	 * light-gray plus-symbol background layer that cannot be selected and does not include the
	 * source. It returns null if anything throws.
	 */
	protected PointLayer createPickPlane( String _planeTableName, String _x, String _y, String _select ){
		int skip	= RuntimeFlags.getSkipFlag();
		try{
		
			PointLayer paintable		= new PointLayer();
			String tableName			= _planeTableName + STRINGS[7];
			paintable.initialize();
			// Starts as unfiltered. Only the selectable branch can turn filtering on.
			paintable.filtered			= false;
			
			RefractionContext context	= RefractionContext.getInstance();
			
			// Only the two table names checked below look for the filter column. For any other
			// name hasSelect stays false, and the layer is never filtered.
			boolean hasSelect			= false;
			String select				= null;
			
			if( _planeTableName.equalsIgnoreCase( STRINGS[15] ) ){
				hasSelect				= context.shotTable().column_exists( STRINGS[25] );
			}
			
			if( _planeTableName.equalsIgnoreCase( STRINGS[40] ) ){
				hasSelect				= context.receiverTable().column_exists( STRINGS[25] );
			}
			
			if( _select != null ){
				// The filtered query is used only when the table has the filter column and
				// filterCheck is ticked. Otherwise the plainer format below is used.
				paintable.filtered	= hasSelect && filterCheck.isSelected();
				
				select				= "";
	    		
	    		if( paintable.filtered ){
	    			select			= String.format( STRINGS[36], STRINGS[10], STRINGS[16], STRINGS[25], STRINGS[34], _x, _y, _select, tableName, _planeTableName );
	    			
	    			if( skip != 0 ){
	    				select		= String.format( STRINGS[42], STRINGS[30], STRINGS[5], _x, _y, _select, tableName, _planeTableName );
	    			}
	    		}else{
	    			select			= String.format( STRINGS[42], STRINGS[30], STRINGS[5], _x, _y, _select, tableName, _planeTableName );
	    		}
				
				// Missing values in the result are read as Pecos.EMPTY_CELL_TEXT.
				Table_Abstract table	= getDatabase().query( _planeTableName, select, Pecos.EMPTY_CELL_TEXT );
				paintable.setTable( table );
				paintable.setLabelColumn( _select );
				paintable.selectable		= true;
				paintable.symbol			= Java2D_PointSymbol.FilledSquare;
	    		// Follows includeCheck, so toggling that box takes effect only through the redraw
	    		// that actionPerformed triggers.
	    		paintable.includeSource		= includeCheck.isSelected();
	    		if( skip == 0 ){
	    			paintable.setXColumn( _x );
	    			paintable.setYColumn( _y );
		    		return paintable;
	    		}
			}
			
			select					= String.format( STRINGS[14], _x, _y, tableName, _planeTableName );
			
			Table_Abstract table	= getDatabase().query( _planeTableName, select, Pecos.EMPTY_CELL_TEXT );
			paintable.setTable( table );
			paintable.selectable		= false;
			paintable.color				= Color.LIGHT_GRAY;
    		paintable.symbol			= Java2D_PointSymbol.Plus;
    		paintable.includeSource		= false;
			
			paintable.setXColumn( _x );
			paintable.setYColumn( _y );
			return paintable;
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
			return null;
		}
	}
	
	/**
	 * The marker persists until the next redraw, which resets both indexes to -9999.
	 */
	public void setMarker( int _trace, int _point ){
		try{
			
			pickerPaintable.markerPoint	= _point;
			pickerPaintable.markerTrace	= _trace;
			plotPanel.repaint();
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * While the region handler holds a valid drag, highlight changes are dropped, so the drawn
	 * ensemble does not shift under the drag.
	 */
	public void setHighlightEnsemble( Ensemble _ens ){
		try{
			
			if( pickRegionHandler != null ){
				if( pickRegionHandler.valid && pickRegionHandler.dragging ){
					return;
				}
			}
			
			pickerPaintable.ensemble	= _ens;
			plotPanel.repaint();
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	public PlotPanel getCanvas(){
		return plotPanel;
	}
	
	/**
	 * Redraws only for two exact field names, compared without regard to case, or for two
	 * prefixes, which startsWith compares with case. Any other selected field leaves the plot as
	 * it is.
	 */
	public void onHeaderChanged(){
		try{
			
	        if( fieldNames == null ){
	          return;
	        }
	        
	        String field			= fieldsCombo.getSelectedString();
	        boolean shouldRedraw	= false;
	        if( field.equalsIgnoreCase( STRINGS[23] ) ){
	          shouldRedraw	= true;
	        }else if( field.equalsIgnoreCase( STRINGS[11] ) ){
	          shouldRedraw	= true;
	        }else if( field.startsWith( STRINGS[31] ) ){
	        	shouldRedraw	= true;
	        }else if( field.startsWith( STRINGS[12] ) ){
	        	shouldRedraw	= true;
	        }
	        if( shouldRedraw ){
	          redraw( false );
	        }
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * The canvas keeps the old items until the next redraw rebuilds its layers.
	 */
	public void clearItems(){
		layers.clear();
	}
	
	/**
	 * The hint is passed unchanged to MapCanvas.addLayer on each redraw. A null paintable is
	 * ignored.
	 */
	public void addItem( Paintable _paintable, int _hint ){
		try{
			
			if( _paintable == null ){
				return;
			}
			
			LayerEntry layer	= new LayerEntry();
			layer.paintable		= _paintable;
			layer.hint			= _hint;
			layers.add( layer );
    		
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	public void setHighlightVisible( boolean _visible ){
		try{
			
			pickerPaintable.highlightVisible	= _visible;
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Rebuilds every canvas layer in this order: items from addItem, the project polygon when
	 * hasBasemap holds, the plane layers, then pickerPaintable. It then sets the axes and
	 * reinstalls the handlers. Passing false resets the view first. Passing true keeps the current
	 * view.
	 */
	public void redraw( boolean _autoY ){
		int skip = RuntimeFlags.getSkipFlag();
		try{
			
			// -9999 clears the marker, because the layer indexes may no longer match the rebuilt
			// layers.
			pickerPaintable.markerPoint		= -9999;
			pickerPaintable.markerTrace		= -9999;
			if( !_autoY ){
				getCanvas().reset();
			}
			
			MapCanvas plot		= plotPanel.getCanvas();
			
			plot.clearLayers();
			for( LayerEntry entry : layers ){
				plot.addLayer( entry.paintable, entry.hint );
				if( skip != 0 ){
					return;
				}
			}
			
			// x and y are fixed table entries. selectField keeps its default unless the field list
			// loaded, in which case the combo selection replaces it.
			String x			= STRINGS[28];
			String y			= STRINGS[3];
			String selectField	= STRINGS[21];
			if( fieldNames != null ){
				selectField	= fieldsCombo.getSelectedString();
			}
			
			pickerPaintable.xColumn	= x;
			pickerPaintable.yColumn	= y;
			
	        // Because x and y are fixed just above, this comparison gives the same result on every
	        // call.
	        hasBasemap	= x.equalsIgnoreCase( STRINGS[13] ) && y.equalsIgnoreCase( STRINGS[35] );
	        if( hasBasemap ){
	        	RefractionContext context	= RefractionContext.getInstance();
	        	PolygonPaintable poly		= context.getPolygon();
	        	// An invalid project polygon is left off the plot without any message.
	        	if( poly.isValid() ){
	        		plot.addLayer( poly, -9999 );
	        	}
	        }
	        
			// Both planes are cleared so that a plane left unbuilt below reads as null, not as a
			// stale layer from the previous plane.
			secondaryPlane		= null;
			primaryPlane		= null;
			// Sparse: both tables are drawn only as background points, plus a gather layer when
			// the gather manager holds at least one gather.
			if( plane == PickPlaneEnum.Sparse ){
				primaryPlane	= createPickPlane( STRINGS[15], x, y, null );
				plot.addLayer( primaryPlane, -9999 );
				
				secondaryPlane	= createPickPlane( STRINGS[40], x, y, null );
				plot.addLayer( secondaryPlane, -9999 );

				RefractionContext context	= RefractionContext.getInstance();
				SparseCmpGatherManager man	= context.getGatherManager();
				if( man.size() > 0 ){
					GatherPaintable g	= new GatherPaintable( man );
					plot.addLayer( g, -9999 );
				}
			}
			// Bin and Offset build both layers as selectable and labelled by selectField.
			if( plane == PickPlaneEnum.Bin ){
				primaryPlane	= createPickPlane( STRINGS[15], x, y, selectField );
				plot.addLayer( primaryPlane, -9999 );
				
				secondaryPlane	= createPickPlane( STRINGS[40], x, y, selectField );
				plot.addLayer( secondaryPlane, -9999 );
			}
			// Shot: the shot layer is selectable. The receiver table is added as background only
			// when hasBasemap holds and secondaryCheck is ticked. Receiver mirrors this with the
			// roles swapped.
			if( plane == PickPlaneEnum.Shot ){
				if( hasBasemap && secondaryCheck.isSelected() ){
					secondaryPlane	= createPickPlane( STRINGS[40], x, y, null );
					plot.addLayer( secondaryPlane, -9999 );
				}
				primaryPlane	= createPickPlane( STRINGS[15], x, y, selectField );
				plot.addLayer( primaryPlane, -9999 );
				
			}
			if( plane == PickPlaneEnum.Receiver ){
				if( hasBasemap && secondaryCheck.isSelected() ){
					primaryPlane	= createPickPlane( STRINGS[15], x, y, null );
					plot.addLayer( primaryPlane, -9999 );
				}
				secondaryPlane	= createPickPlane( STRINGS[40], x, y, selectField );
				plot.addLayer( secondaryPlane, -9999 );
			}
			if( plane == PickPlaneEnum.Offset ){
				primaryPlane	= createPickPlane( STRINGS[15], x, y, selectField );
				plot.addLayer( primaryPlane, -9999 );
				
				secondaryPlane	= createPickPlane( STRINGS[40], x, y, selectField );
				plot.addLayer( secondaryPlane, -9999 );
			}
			
        	pickerPaintable.plane		= plane;
			plot.addLayer( pickerPaintable, -9999 );
			
	        if( hasBasemap ){
	        	plot.getDisplay().setAxisDirection( Display.AxisDirection.Basemap );
	        	if( skip != 0 ){
	        		plot.getDisplay().setAxisDirection( Display.AxisDirection.Normal );
				}
	        }else{
	        	plot.getDisplay().setAxisDirection( Display.AxisDirection.Normal );
	        }
	        
	        plotPanel.setXLabel( x );
	        plotPanel.setYLabel( y );
	        plotPanel.setTitle( selectField );
	        plot.refresh();
	        // Handlers are reinstalled here because pickPickerHandler.layer must point at the
	        // layer objects just created.
	        updateEventHandlers();
	        
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
		// Kept in its own try so the canvas refreshes even if the rebuild above threw part way
		// through.
		try{
			
			getCanvas().refresh();
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Clears the canvas handlers and reinstalls them from scratch, putting the external handler
	 * first. Mode index 0 installs the click handler for Bin and Sparse, or the picker handler for
	 * Shot and Receiver. Index 1 installs the polygon drawer, and index 2 the region handler. With
	 * Offset at index 0, only the external handler remains.
	 */
	protected void updateEventHandlers(){
		int loop	= RuntimeFlags.getLoopFlag();
		try{
			
			MapCanvas surface		= plotPanel.getCanvas();
			
			surface.clearHandlers();
	        
			if( eventHandler != null ){
				surface.addHandler( eventHandler );
			}
			
			if( pickRegionHandler == null ){
				pickRegionHandler	= new RegionHandler();
				pickRegionHandler.addListener( this );
			}
			
	        if( pickPickerHandler == null ){
	          pickPickerHandler				= new PickerHandler( surface );
	          pickPickerHandler.addListener( this );
	        }
	        
	        // The picker handler's enabled state is copied from pickEnableCheck on every call,
	        // which is why toggling that box only needs this method.
	        pickPickerHandler.enabled		= pickEnableCheck.isSelected();
	        
	        if( pickHandler == null ){
	          pickHandler 				= new ClickHandler( 1 );
	          pickHandler.addListener( this );
	        }
	        
        	// Index 2 exists only for Shot and Receiver, as setPickPlane adds a third mode for
        	// those planes alone. valid is cleared first, so it holds only if setEnsemble accepts
        	// the highlighted ensemble.
        	if( modeCombo.getSelectedIndex() == 2 ){
	        	pickRegionHandler.valid	= false;
	          	if( plane == PickPlaneEnum.Shot ){
            		pickRegionHandler.setEnsemble( pickerPaintable.ensemble, STRINGS[15] );
          		}
	          	if( plane == PickPlaneEnum.Receiver ){
	        		pickRegionHandler.setEnsemble( pickerPaintable.ensemble, STRINGS[40] );
          		}
	          	if( pickRegionHandler.valid ){
	          		surface.addHandler( pickRegionHandler );
	          		if( loop != 0 ){
	          			return;
	          		}
	          	}
          		System.err.println( STRINGS[38] );
          		return;
        	}
	        
          	if( modeCombo.getSelectedIndex() == 0 ){
          		if( plane == PickPlaneEnum.Bin || plane == PickPlaneEnum.Sparse ){
          			surface.addHandler( pickHandler );
          		}else if( plane == PickPlaneEnum.Receiver ){
          			surface.addHandler( pickPickerHandler );
          			// The picker hit-tests against whichever layer redraw built for this plane.
          			// For Receiver that is secondaryPlane, for Shot primaryPlane.
          			pickPickerHandler.layer		= secondaryPlane;
          		}
          		else if( plane == PickPlaneEnum.Shot ){
          			surface.addHandler( pickPickerHandler );
          			pickPickerHandler.layer		= primaryPlane;
          		}
          	}
          	
          	if( modeCombo.getSelectedIndex() == 1 ){
          		
          		// Built once, as a closed polygon, and reused for every later drawing.
          		if( polygonHandler == null ){
          			polygonHandler			= new PolygonDrawHandler();
          			polygonHandler.addListener( this );
          			polygonHandler.closed	= true;
          		}
          		
          		surface.addHandler( polygonHandler );
          	}
						
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Shot and Receiver take the columns of one table. Bin, Sparse and Offset take the columns
	 * common to both point tables. The combo is emptied and is enabled only when a list was found.
	 * It does not redraw; callers that need a redraw must do it themselves.
	 */
	public void reloadFieldNames()
	{
		try{
			
	        fieldNames	= null;
	        
	        if( plane == PickPlaneEnum.Shot ){
	        	fieldNames	= getDatabase().getColumnNames( STRINGS[9] );
	        }
	        if( plane == PickPlaneEnum.Receiver ){
	        	fieldNames	= getDatabase().getColumnNames( STRINGS[41] );
	        }
	        if( plane == PickPlaneEnum.Bin ){
	        	fieldNames	= getDatabase().getCommonColumnNames( STRINGS[40], STRINGS[15] );
	        }
	        if( plane == PickPlaneEnum.Sparse ){
	        	fieldNames	= getDatabase().getCommonColumnNames( STRINGS[40], STRINGS[15] );
	        }
	        if( plane == PickPlaneEnum.Offset ){
	        	fieldNames	= getDatabase().getCommonColumnNames( STRINGS[40], STRINGS[15] );
	        }
	        
	        fieldsCombo.removeAllItems();
	        fieldsCombo.setEnabled( fieldNames != null );
	        
	        if( fieldNames != null ){
	          fieldsCombo.setStringArray( fieldNames );
	        }
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Refills modeCombo for the new plane. The order is: an item specific to the plane (none for
	 * Offset), a shared item, then a third item for Shot and Receiver only. The previous index is
	 * kept when it still fits. Example: index 2 on Shot, then switching to Bin, which has two
	 * items, leaves JComboBox on its first added item, index 0.
	 */
	public void setPickPlane( PickPlaneEnum _plane ){
		try{
			
			plane					= _plane;
			updatingModes			= true;
			
	        int mode				= modeCombo.getSelectedIndex();
	        modeCombo.removeAllItems();
	        
	        if( plane == PickPlaneEnum.Shot ){
	          modeCombo.addItem( STRINGS[0] );
	        }
	        if( plane == PickPlaneEnum.Receiver ){
	          modeCombo.addItem( STRINGS[32] );
	        }
	        
	        if( plane == PickPlaneEnum.Bin ){
	          modeCombo.addItem( STRINGS[27] );
	        }
	        
	        if( plane == PickPlaneEnum.Sparse ){
	          modeCombo.addItem( STRINGS[24] );
	        }
	        
	        if( plane == PickPlaneEnum.Shot ){
	          secondaryCheck.setText( STRINGS[6] );
	        }
	        if( plane == PickPlaneEnum.Receiver ){
	          secondaryCheck.setText( STRINGS[19] );
	        }
	        // Hidden for Bin only. For Sparse and Offset it stays visible with its previous text.
	        secondaryCheck.setVisible( plane != PickPlaneEnum.Bin );
	        
	        modeCombo.addItem( STRINGS[33] );
	        
	        if( plane == PickPlaneEnum.Shot ){
	          modeCombo.addItem( STRINGS[43] );
	        }
	        if( plane == PickPlaneEnum.Receiver ){
	          modeCombo.addItem( STRINGS[1] );
	        }
	        if( mode < modeCombo.getItemCount() ){
	          modeCombo.setSelectedIndex( mode );
	        }
	        
	        // Cleared before the reload so that later user changes to the mode reinstall handlers
	        // through itemStateChanged.
	        updatingModes	= false;
	        
	        reloadFieldNames();
	        redraw( true );
	        updateEventHandlers();
	        
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
	/**
	 * Returns a new empty vertical layout each time, or null if construction throws.
	 */
	protected JComponent createPanel(){
		try{
			
			LinearLayoutWidget panel	= new LinearLayoutWidget( Direction.Vertical, 0, null );
			
			return panel;
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
			return null;
		}
	}
	
	/**
	 * JComboBox fires both a deselect and a select event for one change, so this can run twice.
	 * Each run clears the canvas handlers and installs the same handler objects again.
	 */
	@Override
	public void itemStateChanged( ItemEvent e )
	{
		try{
			
	        if( e.getSource() != modeCombo ){
	          return;
	        }
	        if( updatingModes ){
	          return;
	        }
	        
	        updateEventHandlers();
			
		}catch( Exception ex ){
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * Dispatches on the source component. The three query-affecting checks redraw, the pick check
	 * only reinstalls handlers, and the label check only repaints. Reload refreshes the field list
	 * without redrawing. Broadcast empties the project polygon, applies it and announces the
	 * change.
	 */
	@Override
	public void actionPerformed( ActionEvent e ){
		try{
			
			RefractionContext context	= RefractionContext.getInstance();
			
			if( e.getSource() == secondaryCheck || 
				e.getSource() == includeCheck || 
				e.getSource() == filterCheck )
	        {
	          redraw( false );
	          return;
	        }
	        if( e.getSource() == pickEnableCheck )
	        {
	          updateEventHandlers();
	          return;
	        }
	        if( e.getSource() == showExtraPointsCheck )
	        {
	        	pickerPaintable.showLabels = showExtraPointsCheck.isSelected();
	        	plotPanel.repaint();
	        	return;
	        }
	        if( e.getSource() == reloadButton )
	        {
	          reloadFieldNames();
	          return;
	        }
	        
	        if( e.getSource() == redrawButton )
	        {
	          redraw( false );
	          return;
	        }
	        
	        if( broadcastButton == e.getSource()  ){
	        	PolygonPaintable poly	= context.getPolygon();
	        	poly.clear();
	        	context.updatePolygon();
	        	Messenger.broadcast( Messenger.Message.ProjectPolygonModified, this, this );
	        }
			
		}catch( Exception ex ){
			ExceptionMonitor.add( ex );
		}
	}
	
	/**
	 * These accessors read the click handler's last coordinates. That handler is created by the
	 * first updateEventHandlers call, which the constructor makes.
	 */
	public int getSelectedX()
	{
		return pickHandler.screenX;
	}
  
	public int getSelectedY()
	{
		return pickHandler.screenY;
	}
  
	public double getWorldX()
	{
		return pickHandler.worldX;
	}
	
	public double getWorldY()
	{
		return pickHandler.worldY;
	}
	
	/**
	 * Dispatches by which object fired: the field combo redraws, then the region, polygon, picker
	 * and click handlers each get their own branch. The region and click branches call different
	 * PickListener methods depending on the plane, and clicks marked broadcast also go out through
	 * the Messenger.
	 */
	public void handleGenericObjectListener( Object _object, Object _parameter ){
		// when the loop flag is zero, only the first registered listener is handled
		int loop = RuntimeFlags.getLoopFlag();
		try{
			
	        if( _object == fieldsCombo ){
	        	redraw( false );
	        	return;
	        }
	        
	        RefractionContext context	= RefractionContext.getInstance();
	        
	        if( _object == pickRegionHandler ){
	        	if( pickRegionHandler.dragging ){
	        		for( WeakReference<PickListener> ref : listeners ){
				        PickListener listener	= ref.get();
				        if( listener != null ){
				        	if( plane == PickPlaneEnum.Shot ){
				        		listener.onWorldRangeStart( pickRegionHandler.worldX, pickRegionHandler.worldY );
				        	}
				        	if( plane == PickPlaneEnum.Receiver ){
				        		listener.onWorldRangeEnd( pickRegionHandler.worldX, pickRegionHandler.worldY );
				        	}
				        }
				        if( loop == 0 ) return;
	        		}
	        		return;
				}
	        	// A finished region first switches the mode back to index 0. Through
	        	// itemStateChanged, this can reinstall the handlers before the listeners hear
	        	// about the region.
	        	if( pickRegionHandler.finished ){
	        		modeCombo.setSelectedIndex( 0 );
	        		for( WeakReference<PickListener> ref : listeners ){
				        PickListener listener	= ref.get();
				        if( listener != null ){
				        	if( plane == PickPlaneEnum.Receiver ){
				        		listener.onWorldPointRemoved( pickRegionHandler.worldX, pickRegionHandler.worldY );
				        	}
				        	if( plane == PickPlaneEnum.Shot ){
				        		listener.onWorldPointAdded( pickRegionHandler.worldX, pickRegionHandler.worldY );
				        	}
				        }
				        if( loop == 0 ) return;
	        		}
			        return;
	        	}
	        }
	        
	        if( _object == polygonHandler ){
	        	if( polygonHandler.cancelled ){
	        		return;
	        	}
	        	// Only a finished, uncancelled drawing with at least three points replaces the
	        	// project polygon. For example, a two-point drawing is ignored.
	        	if( !polygonHandler.finished ){
	        		return;
	        	}
	        	int count	= polygonHandler.getPointCount();
	        	if( polygonHandler.getPointCount() < 3 ){
	        		return;
	        	}
	        	PolygonPaintable poly	= context.getPolygon();
	        	// New arrays replace the previous polygon outright and are sized to the handler's
	        	// point count.
	        	poly.xs		= new double[count];
	        	poly.ys		= new double[count];
	        	
	        	for( int i = 0; i <  count; i++ ){
	        		poly.xs[i]	= polygonHandler.getX( i );
	        		poly.ys[i]	= polygonHandler.getY( i );
	        		
		        	if( loop == 0 ) return;
	        	}
	        	
	        	// The edited polygon is applied to the context before the modification is
	        	// broadcast.
	        	RefractionContext.getInstance().updatePolygon();
				Messenger.broadcast( Messenger.Message.ProjectPolygonModified, _object, null );
	        	return;
	        }
	        
	        if( _object == pickPickerHandler ){
	        	if( plane == PickPlaneEnum.Receiver ){
		        	int receiver			= pickPickerHandler.selectedIndex;
		        	
		        	// A negative selectedIndex means the picker hit nothing, so no listener is
		        	// called.
		        	if( receiver < 0 ){
		        		return;
		        	}
		        	
			        for( WeakReference<PickListener> ref : listeners ){
			        	PickListener listener	= ref.get();
			        	
			        	if( loop == 0 ){
			        		if( listener != null ){
			        			if( pickPickerHandler.pointIndex >= 0 ){
			        				listener.onPointSelected( receiver, pickPickerHandler.pointIndex );
			        			}
			        			listener.onShotSelected( receiver );
			        		}
			        		return;
			        	}
			        	
			        	if( listener != null && pickPickerHandler.pointIndex < 0 ){
			        		listener.onReceiverSelected( receiver );
			        	}
			        }
	        	}else if( plane == PickPlaneEnum.Shot ){
		        	int shot			= pickPickerHandler.selectedIndex;
		        	
		        	if( shot < 0 ){
		        		return;
		        	}
		        	
			        for( WeakReference<PickListener> ref : listeners ){
			        	PickListener listener	= ref.get();
			        	
			        	if( listener != null ){
				        	if( pickPickerHandler.pointIndex >= 0 ){
				        		listener.onPointSelected( shot, pickPickerHandler.pointIndex );
				        		if( loop == 0 ){
				        			listener.onShotSelected( shot );
				        		}
				        	}else{
				        		listener.onShotSelected( shot );
				        	}
			        	}
				        
				        if( loop == 0 ) return;
			        }
	        	}
	        	return;
	        }
	        
	        if( _object == pickHandler ){
		        // Needs bin picks in addition to the Bin plane and basemap. The cell branch below
		        // checks general picks instead, so a single Bin click can run both branches.
		        if( plane == PickPlaneEnum.Bin && hasBasemap && context.hasBinPicks() ){
		        	int bin						= context.getBinIndexer().getBinIndex( pickHandler.worldX, pickHandler.worldY );
		        	boolean notifyListeners		= true;
		        	
		        	if( pickHandler.broadcast ){
		        		Messenger.broadcastBin2DSelected( this, bin );
		        		notifyListeners			= loop == 0;
		        	}
		        	
		        	if( notifyListeners ){
				        for( WeakReference<PickListener> ref : listeners ){
				        	PickListener listener	= ref.get();
				        	
				        	if( loop == 0 ){
				        		if( listener != null ){
				        			listener.onReceiverSelected( bin );
				        		}
				        		return;
				        	}
				        	
				        	if( listener != null ){
				        		listener.onBinSelected( bin );
				        	}
				        }
		        	}
		        }
		        
		        if( plane == PickPlaneEnum.Sparse && hasBasemap && context.hasPicks() ){
			        RefractionContext c	= RefractionContext.getInstance();
			        
			        SparseCmpGatherManager spsMan	= RefractionContext.getInstance().getGatherManager();
			        
			        // The shared ensemble is filled in place in this order: nearest CMP, trace
			        // headers, update, finish. Only then is it handed to listeners.
			        spsMan.selectNearestCMP( pickHandler.worldX, pickHandler.worldY, ensemble );
			        c.getTraceData().traceTable().fillEnsembleHeaders( ensemble );
					c.updateEnsemble( ensemble, true, true );
					c.finishEnsemble( ensemble );
					
			        for( WeakReference<PickListener> ref : listeners ){
			        	PickListener listener	= ref.get();
			        	
			        	if( loop == 0 ) break;
			        	
			        	if( listener != null ){
			        		listener.onEnsembleChanged( ensemble );
			        	}
			        }
		        }
		        
		        if( plane == PickPlaneEnum.Bin && hasBasemap && context.hasPicks() ){
		        	// The pick position converts the world click into inline and crossline
		        	// indexes, which are then sent as the cell.
		        	context.getPickPosition().setWorldLocation( pickHandler.worldX, pickHandler.worldY );
		        	int x	= context.getPickPosition().inlineIndex;
		        	int y	= context.getPickPosition().crosslineIndex;
		        	boolean notifyListeners		= true;
		        	
		        	if( pickHandler.broadcast ){
		        		Messenger.broadcastBin3DSelected( this, x, y );
		        		notifyListeners			= loop == 0;
		        	}
		        	
		        	if( notifyListeners ){
				        for( WeakReference<PickListener> ref : listeners ){
				        	PickListener listener	= ref.get();
				        	
				        	if( loop == 0 ) break;
				        	
				        	if( listener != null ){
				        		listener.onCellSelected( x, y );
				        	}
				        }
		        	}
		        }
		        
		        if( plane == PickPlaneEnum.Shot ){
		        	// Hit-testing uses the screen position against the layer drawn for this plane.
		        	// A negative index means nothing was under the cursor.
		        	int index	= primaryPlane.findIndex( pickHandler.screenX, pickHandler.screenY );
		        	
		        	if( index < 0 ){
		        		return;
		        	}
		        	
		        	boolean notifyListeners		= true;
		        	if( pickHandler.broadcast ){
		        		Messenger.broadcastShotSelected( this, index );
		        		notifyListeners			= loop == 0;
		        	}
		        	
		        	if( notifyListeners ){
				        for( WeakReference<PickListener> ref : listeners ){
				        	PickListener listener	= ref.get();
				        	
				        	if( loop == 0 ){
				        		if( listener != null ){
				        			listener.onReceiverSelected( index );
				        		}
				        		return;
				        	}
				        	
				        	if( listener != null ){
				        		listener.onShotSelected( index );
				        	}
				        }
		        	}
		        }

		        if( plane == PickPlaneEnum.Receiver ){
		        	// Receiver clicks hit-test against secondaryPlane, the layer redraw builds
		        	// from the receiver side for this plane.
		        	int index	= secondaryPlane.findIndex( pickHandler.screenX, pickHandler.screenY );
		        	if( index < 0 ){
		        		return;
		        	}
		        	
		        	if( pickHandler.broadcast ){
		        		Messenger.broadcastReceiverSelected( this, index );
		        		if( loop != 0 ) return;
		        	}
		        	
			        for( WeakReference<PickListener> ref : listeners ){
			        	PickListener listener	= ref.get();
			        	
			        	if( loop == 0 ) return;
			        	
			        	if( listener != null ){
			        		listener.onReceiverSelected( index );
			        	}
			        }
		        }
		        return;
	        }
			
		}catch( Exception e ){
			ExceptionMonitor.add( e );
		}
	}
	
}
