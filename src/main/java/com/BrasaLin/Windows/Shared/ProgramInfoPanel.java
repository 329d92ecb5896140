/*
 * Shows program facts as label-value pairs in a two-column grid.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The program tab of the help pane: name, version, author, Java runtime and memory in use.
 */
@SuppressWarnings("serial")
public class ProgramInfoPanel extends JPanel
{
	public ProgramInfoPanel()
	{
		// Two columns with unbounded rows, so each addRow fills exactly one row.
		super( new GridLayout( 0, 2, 8, 4 ) );
		// If one value throws, the exception is logged and the rows after it are not added.
		try
		{
			addRow( "Program", AppFlags.appName );
			addRow( "Version", ChangeLog_Flatirons.singleton().currentVersion() );
			addRow( "Author", AppFlags.appAuthor );
			addRow( "Java", System.getProperty( "java.version" ) );
			// Bytes are divided by 1048576 (2 to the 20th) with integer truncation; 157286400
			// bytes shows as 150.
			addRow( "Memory in use (MB)", Long.toString( MemoryMonitor.singleton().used_runtime() / 1048576 ) );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	protected void addRow( String label, String value )
	{
		// The label must be added before the value because the grid fills left to right.
		add( new JLabel( label ) );
		add( new JLabel( value ) );
	}
}
