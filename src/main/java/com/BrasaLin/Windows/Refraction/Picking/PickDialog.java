package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableRunner;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Shared.RangeWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

//=============================================================================================
public class PickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	protected JButton addColumnButton = new JButton ( strings[ 13] );
	protected JButton scanButton;
	protected JButton runButton       = new JButton ( strings[ 1] );
	protected JButton closeButton     = new JButton ( strings[ 39] );
	
	protected JRadioButton radioColumns = new JRadioButton ( strings[ 43] );
	protected JRadioButton radioAll     = new JRadioButton( strings[ 16] );
	protected ButtonGroup  radioGroup   = new ButtonGroup();
	
	protected JCheckBox clampCheck  = new JCheckBox( strings[ 35] );
	protected JCheckBox invertCheck = new JCheckBox( strings[ 23] );
	
	protected RangeWidget rangeWidget = new RangeWidget();
	
	protected JCheckBox aggregateCheck = new JCheckBox( strings[ 12] );
	protected JTextField offsetField   = new JTextField( "" );
	
	protected JCheckBox limitCheck = new JCheckBox( strings[ 48] );
	protected JComboBox< String> limitCombo = new JComboBox< String>();
	
	protected ComboStringListWrapper firstColumnCombo  = new ComboStringListWrapper();
	protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();
	
	protected JProgressBar progressBar = new JProgressBar();
	public boolean finished = false;
	
	protected ArrayList< PickRow > rows = new ArrayList< PickRow>();
	
	protected static PickDialog instance = null;
	
	protected ArrayList< String >keyColumns;
	protected ArrayList< String >labelColumns;
	protected ArrayList< String >allColumns;
	protected ArrayList< String >floatColumns = new ArrayList< String>();
	
	InputDialog        rangeDialog;
	protected ColumnNameDialog pickState = new ColumnNameDialog();
	
	protected boolean dirty = false;
	
	
	//=============================================================================================
	protected class PickRow implements ItemListener
	{
		public JComboBox< String> operatorCombo = new JComboBox< String>();
		public ComboStringListWrapper valuesList = new ComboStringListWrapper();
		public JTextField minField               = new JTextField( "" );
		public JTextField maxField               = new JTextField( "" );
		
		private static final String[] rowStrings;
		
		// Decodes the row's string table: two encoded blocks, each made of length-prefixed chunks
		static
		{
			String[] decoded = new String[4];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0004';
			int pos = -1;
			int mask = 94;
			boolean lastBlock = false;
			while( true )
			{
				if( dataLength == 0 ) break;
				pos++;
				char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
				for( int i0 = 0 ; i0 < chars.length ; i0++ )
				{
					int key;
					switch( i0 % 7 )
					{
						case 0:
							key = 4;
							break;
						case 1:
							key = 62;
							break;
						case 2:
							key = 116;
							break;
						case 3:
							key = 100;
							break;
						case 4:
							key = 62;
							break;
						case 5:
							key = 53;
							break;
						default:
							key = 65;
							break;
					}
					chars[ i0] = (char)(chars[ i0] ^ (mask ^ key));
				}
				decoded[ count++] = new String( chars ).intern();
				pos += chunkLength;
				if( pos < dataLength )
				{
					chunkLength = data.charAt( pos );
					continue;
				}
				if( lastBlock )
				{
					break;
				}
				data = "";
				dataLength = "".length();
				chunkLength = '\n';
				pos = -1;
				mask = 109;
				lastBlock = true;
			}
			rowStrings = decoded;
		}
		
		//-----------------------------------------------------------------------------------------
		public PickRow()
		{
			try
			{
				this.operatorCombo.addItem( rowStrings[ 2] );
				this.operatorCombo.addItem( rowStrings[ 3] );
				this.operatorCombo.addItem( rowStrings[ 0] );
				this.operatorCombo.addItem( rowStrings[ 1] );
				
				this.operatorCombo.addItemListener( this );
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
			}
		}
		//-----------------------------------------------------------------------------------------
		@Override
		public void itemStateChanged( ItemEvent e )
		{
			try
			{
				this.refreshValues();
			}
			catch( Exception ex )
			{
				ExceptionMonitor.add( ex );
			}
		}
		//-----------------------------------------------------------------------------------------
		public void refreshValues()
		{
			try
			{
				if( this.operatorCombo.getSelectedIndex() == 0 )
				{
					this.valuesList.setStringArray( PickDialog.this.floatColumns );
				}
				if( this.operatorCombo.getSelectedIndex() == 1 )
				{
					this.valuesList.setStringArray( PickDialog.this.allColumns );
				}
				if( this.operatorCombo.getSelectedIndex() == 2 )
				{
					this.valuesList.setStringArray( PickDialog.this.keyColumns );
				}
				if( this.operatorCombo.getSelectedIndex() == 3 )
				{
					this.valuesList.setStringArray( PickDialog.this.labelColumns );
				}
			}
			catch( Exception ex )
			{
				ExceptionMonitor.add( ex );
			}
		}
		//-----------------------------------------------------------------------------------------
	}
	
	//=============================================================================================
	public static PickDialog getInstance()
	{
		try
		{
			if( PickDialog.instance == null )
			{
				PickDialog.instance = new PickDialog();
			}
			return PickDialog.instance;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	protected PickDialog()
	{
		try
		{
			getContentPane().setLayout( new BorderLayout() );
			
			LinearLayoutWidget layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			
			LinearLayoutWidget section;
			//---------------------------------------------------------------------
			GridLayoutWidget grid = layout.createGridLayoutWidget( 3, strings[ 40], 0);
			//---------------------------------------------------------------------
			grid.addSimple( 0, new JLabel( strings[ 50] ), this.firstColumnCombo );
			grid.addSimple( 1, new JLabel( strings[ 8] ), this.secondColumnCombo );
			
			this.firstColumnCombo.setPreferredSelected( strings[ 44] );
			this.secondColumnCombo.setPreferredSelected( strings[ 44] );
			
			//---------------------------------------------------------------------------
			section = layout.createVertical( 3, strings[ 46], 0 );
			//---------------------------------------------------------------------------
			this.radioGroup.add( this.radioAll );
			this.radioGroup.add( this.radioColumns );
			
			this.radioAll.addActionListener( this );
			this.radioColumns.addActionListener( this );
			
			section.addComponent( this.radioAll, 0 );
			section.addComponent( this.radioColumns, 0 );
			
			this.radioAll.setSelected( true );
			
			//--------------------------------------------------------------------------------
			section = layout.createVertical( 3, strings[ 30], 0 );
			//--------------------------------------------------------------------------------
			section.addComponent( this.aggregateCheck, 0 );
			section.addHorzPair( new JLabel( strings[ 4] ), 0, this.offsetField, 9 );
			
			//---------------------------------------------------------------------------
			section = layout.createVertical( 3, strings[ 52], 0 );
			//---------------------------------------------------------------------------
			section.addComponent( this.clampCheck, 0 );
			
			this.invertCheck.setSelected( true );
			section.addComponent( this.invertCheck, 0);
			
			this.limitCombo.addItem( strings[ 47] );
			for( int i0 = 1 ; i0 < 10 ; i0++ )
			{
				this.limitCombo.addItem( String.format( strings[ 36] , i0) );
			}
			this.limitCombo.setSelectedIndex( 0 );
			
			this.limitCombo.setEnabled( this.limitCheck.isSelected() );
			section.addHorzPair( this.limitCheck, 0, this.limitCombo, 10 );
			
			this.limitCheck.addActionListener(this);
			
			//---------------------------------------------------------------------------
			layout.addComponent( this.buildRowsPanel(), 0);
			
			layout.addComponent( this.rangeWidget, 0 );
			
			this.progressBar.setMaximum( 1000 );
			layout.addComponent( this.progressBar, 0);
			
			layout.addStretch( 10 );
			
			LinearLayoutWidget buttonRow = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			//------------------------------------------------------------------------
			buttonRow.addComponent( this.runButton, 0 );
			buttonRow.addComponent( this.closeButton, 0 );
			
			this.runButton.addActionListener( this );
			this.closeButton.addActionListener( this );
			//------------------------------------------------------------------------
			buttonRow.addStretch( 10);
			//------------------------------------------------------------------------
			buttonRow.addComponent( this.addColumnButton, 0 );
			this.addColumnButton.addActionListener( this );
			//------------------------------------------------------------------------
			this.getContentPane().add( layout, strings[ 34] );
			this.getContentPane().add( buttonRow, strings[ 31] );
			
			this.setModalityType( ModalityType.APPLICATION_MODAL );
			this.setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE );
			
			this.pack();
			this.setSize( this.getSize().width + 100, this.getSize().height);
			this.setTitle( strings[ 45] );
			
			this.setLocationRelativeTo( null );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	//---------------------------------------------------------------------------------------------
	public JComponent buildRowsPanel()
	{
		try
		{
			GridLayoutWidget layout = new GridLayoutWidget( 0, strings[ 0] );
			
			layout.addSimple( 0, new JLabel(strings[ 55]), new JLabel(strings[ 20]), new JLabel(strings[ 10]), new JLabel(strings[ 26]) );
			
			for( int i0 = 0 ; i0 < 4 ; i0++ )
			{
				PickRow row = new PickRow();
				this.rows.add( row );
				
				layout.addSimple( i0 + 1, row.operatorCombo, row.valuesList, row.minField, row.maxField );
			}
			
			return layout;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return null;
		}
	}
	
	//=============================================================================================
	@Override
	public void setPercentDone( double dPercent )
	{
		try
		{
			dPercent = Math.max( dPercent, 0.0 );
			dPercent = Math.min( dPercent, 99.99 );
			
			this.progressBar.setValue( (int)(dPercent * 10.0));
			this.progressBar.paintImmediately( 0, 0, 500, 30 );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	public void setMessage( String str )
	{
	}
	
	//=============================================================================================
	protected void reloadColumns()
	{
		try
		{
			ITraceTable traceTable = RefractionContext.getInstance().getTraceData().traceTable();
			
			ArrayList<String> columns = null;
			if( this.radioAll.isSelected())
			{
				columns = traceTable.columns( strings[ 2] );
			}
			else
			{
				columns = traceTable.columns();
			}
		
			this.firstColumnCombo.setStringArray( columns );
			this.secondColumnCombo.setStringArray( columns );
			
			this.keyColumns = RefractionContext.getInstance().getDatabase().getColumnNames( strings[ 5] );
			this.labelColumns = RefractionContext.getInstance().getDatabase().getColumnNames( strings[ 33] );
			
			this.allColumns = traceTable.columns();
			this.allColumns.add( 0, strings[ 28] );
			
			for( PickRow row : this.rows )
			{
				row.refreshValues();
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	//=============================================================================================
	public void showWithColumn( String _columnName )
	{
		try
		{
			dirty = false;
			finished = false;
			
			this.reloadColumns();
			
			try
			{
				if( (_columnName != null) &&
					(_columnName.length() >= 1) )
				{
					this.firstColumnCombo.setPreferredSelected( _columnName );
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			this.progressBar.setValue( 0 );
			this.rangeWidget.reset();
	
			setVisible( true );
			this.requestFocus();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	//=============================================================================================
	protected boolean canClose()
	{
		return true;
	}
	
	//=============================================================================================
	protected void scanRange()
	{
		try
		{
			int i0 = JOptionPane.showConfirmDialog( this, strings[ 9], strings[ 3], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null );
			if( i0 != JOptionPane.OK_OPTION )
			{
				return;
			}
			
			if( this.rangeDialog == null )
			{
				this.rangeDialog = new InputDialog( null, strings[ 7], strings[ 24], strings[ 14], strings[ 15] );
			}
			this.rangeDialog.displayDialog();
			
			if( !this.rangeDialog.cancelled )
			{
				return;
			}
			
			double dStart   = this.rangeDialog.getInputDouble( 0, 3000.0, 500.0, 10000.0 );
			double dRange   = this.rangeDialog.getInputDouble( 1, 500.0, 100.0, 2000.0 );
			double dEnd     = this.rangeDialog.getInputDouble( 2, dStart + 100, dStart + 50, 30000 );
			double dStepVal = (dEnd - dStart) / dRange;
			
			TraceTableScanner scanner = new TraceTableScanner();
			{
				scanner.stepSize   = dStepVal;
				scanner.startValue = dStart;
			}
			
			ITraceTable traceTable = RefractionContext.getInstance().getTraceData().traceTable();
			scanner.scan( traceTable, this );
			
			this.setCursor( Cursor.getDefaultCursor() );
			this.progressBar.setValue( 0 );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}
	
	//=============================================================================================
	@Override
	public void actionPerformed( ActionEvent ev )
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			
			//---------------------------------------------------------------------------------------------
			if( (ev.getSource() == this.radioColumns) ||
				(ev.getSource() == this.radioAll) )
			{
				this.reloadColumns();
			}
			//---------------------------------------------------------------------------------------------
			else if( ev.getSource() == this.scanButton )
			{
				this.scanRange();
			}
			//---------------------------------------------------------------------------------------------
			else if( ev.getSource() == this.addColumnButton )
			{
				if( context.getTraceData().traceTable().needToExpandTableMemory( DataType.Float ) )
				{
					JOptionPane.showMessageDialog( null, strings[ 42], strings[ 38], JOptionPane.ERROR_MESSAGE );
					return;
				}
				
				this.pickState.showDialog();
				if( this.pickState.accepted )
				{
					this.reloadColumns();
					Messenger.broadcast( Messenger.Message.PickColumnAdded, null, null );
				}
			}
			//---------------------------------------------------------------------------------------------
			else if( ev.getSource() == this.limitCheck )
			{
				this.limitCombo.setEnabled( this.limitCheck.isSelected() );
			}
			//---------------------------------------------------------------------------------------------
			else if( ev.getSource() == this.runButton )
			{
				ITraceTable traceTable = RefractionContext.getInstance().getTraceData().traceTable();
				
				String keys = this.firstColumnCombo.getSelectedString();
				String pick = this.secondColumnCombo.getSelectedString();
				
				boolean b0 = pick.equalsIgnoreCase( strings[ 11]) ||
					   		 pick.equalsIgnoreCase( strings[ 49]) ||
					   		 pick.equalsIgnoreCase( strings[ 29]) ||
					   		 pick.equalsIgnoreCase( strings[ 37]) ||
					   		 pick.equalsIgnoreCase( strings[ 6]) ||
					   		 pick.equalsIgnoreCase( strings[ 57]);
				
				if( b0 )
				{
					JOptionPane.showMessageDialog( null, strings[ 18], strings[ 41], JOptionPane.ERROR_MESSAGE );
					return;
				}
				
				int i0 = JOptionPane.showConfirmDialog( this, strings[ 17] + pick + "", strings[ 53], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null );
				if( i0 != JOptionPane.OK_OPTION )
				{
					return;
				}
				this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
				
				int   iLimitCount = this.limitCombo.getSelectedIndex();
				float fThreshold  = -1.0e30f;
				if (this.clampCheck.isSelected())
				{
					fThreshold = 0.0f;
				}
				
				TraceTableRunner runner = new TraceTableRunner( traceTable, keys, pick, this.limitCheck.isSelected(), iLimitCount, this.invertCheck.isSelected(), -1.0f, fThreshold );
				{
					runner.aggregate = this.aggregateCheck.isSelected();
					runner.offset    = (float)Tools_Widget.extractDouble( this.offsetField, 0.0, -20000.0, 20000.0);
					
					runner.rangeStart = this.rangeWidget.getStart( );
					runner.rangeEnd   = this.rangeWidget.getEnd( );
					runner.rangeStep  = this.rangeWidget.getStep( );
					
					for( PickRow row : this.rows )
					{
						double dEpsilon = 1.0e-8;
						double minVal   = Tools_Widget.extractDouble( row.minField, 0.0, -1.0e20, 1.0e20 );
						double maxVal   = Tools_Widget.extractDouble( row.maxField, 0.0, -1.0e20, 1.0e20 );
						
						if( row.operatorCombo.getSelectedIndex() == 1)
						{
							runner.addRange( strings[ 54], row.valuesList.getSelectedString(), minVal - dEpsilon, maxVal + dEpsilon );
						}
						
						if( row.operatorCombo.getSelectedIndex() == 2)
						{
							runner.addRange( strings[ 51], row.valuesList.getSelectedString(), minVal - dEpsilon, maxVal + dEpsilon );
						}
						
						if( row.operatorCombo.getSelectedIndex() == 3)
						{
							runner.addRange( strings[ 21], row.valuesList.getSelectedString(), minVal - dEpsilon, maxVal + dEpsilon );
						}
					}
				}
				
				long   tmStart = System.currentTimeMillis();
				runner.run( traceTable, this );
				
				long   tmEnd	    = System.currentTimeMillis();
				long   tmRuntimeMs  = tmEnd - tmStart;
				double dRuntimeSecs = 1.0e-3 * tmRuntimeMs;
				double dRuntimeMins = dRuntimeSecs / 60.0;
				
				double dTracesPerMinute         = traceTable.rowCount() / (dRuntimeMins + 1.0e-5);
				double dMillionTracesPerMinute  = dTracesPerMinute * 1.0e-6;
				
				System.out.println( strings[ 32] + Double.toString( dMillionTracesPerMinute ) + strings[ 22] );
				
				this.dirty = pick.equalsIgnoreCase( strings[ 27]);
				
				this.setCursor( Cursor.getDefaultCursor() );
				this.progressBar.setValue( 0 );
				
				JOptionPane.showMessageDialog( null, strings[ 56] + keys + strings[ 19] + pick, strings[ 25], JOptionPane.ERROR_MESSAGE );
				
				this.finished = true;
			}
			//---------------------------------------------------------------------------------------------
			else if( ev.getSource( ) == this.closeButton )
			{
				if( this.dirty )
				{
					RefractionController.getInstance().requestPicks();
				}
				
				this.dirty = false;
				this.dispose( );
			}
		}
		catch( Exception ex )
		{
			this.setCursor( Cursor.getDefaultCursor() );
			ExceptionMonitor.add( ex );
		}
	}
	//=============================================================================================
	
	private static final String[] strings;
	
	// Decodes the string table: two encoded blocks, each made of length-prefixed chunks
	static
	{
		String[] decoded = new String[58];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0017';
		int pos = -1;
		int mask = 58;
		boolean lastBlock = false;
		while( true )
		{
			if( dataLength == 0 ) break;
			pos++;
			char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
			for( int i0 = 0 ; i0 < chars.length ; i0++ )
			{
				int key;
				switch( i0 % 7 )
				{
					case 0:
						key = 74;
						break;
					case 1:
						key = 16;
						break;
					case 2:
						key = 66;
						break;
					case 3:
						key = 107;
						break;
					case 4:
						key = 89;
						break;
					case 5:
						key = 84;
						break;
					default:
						key = 35;
						break;
				}
				chars[ i0] = (char)(chars[ i0] ^ (mask ^ key));
			}
			decoded[ count++] = new String( chars ).intern();
			pos += chunkLength;
			if( pos < dataLength )
			{
				chunkLength = data.charAt( pos );
				continue;
			}
			if( lastBlock )
			{
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u001e';
			pos = -1;
			mask = 89;
			lastBlock = true;
		}
		strings = decoded;
	}
}
