package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

/**
 * The support tab of the help pane: the exceptions that the program caught, and the stack trace of
 * the one selected, to pass on with a support request.
 */
@SuppressWarnings("serial")
public class SupportInfoPanel extends JSplitPane
{
	protected JList<String> list = new JList<String>();
	protected JTable table = new JTable();
	protected ArrayList<ExceptionMonitorEntry> entries;

	public SupportInfoPanel()
	{
		super( JSplitPane.VERTICAL_SPLIT );
		try
		{
			entries = ExceptionMonitor.instance().getEntries();
			DefaultListModel<String> model = new DefaultListModel<String>();
			for( ExceptionMonitorEntry entry : entries )
				model.addElement( entry.timestamp + "  " + entry.exception );
			list.setModel( model );
			list.addListSelectionListener( e -> showEntry( list.getSelectedIndex() ) );
			setTopComponent( new JScrollPane( list ) );
			setBottomComponent( new JScrollPane( table ) );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	protected void showEntry( int index )
	{
		if( index >= 0 && index < entries.size() )
			table.setModel( entries.get( index ) );
	}
}
