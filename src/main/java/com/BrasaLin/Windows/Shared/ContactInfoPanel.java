package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The contact tab of the help pane: the program's author and its messages.
 */
@SuppressWarnings("serial")
public class ContactInfoPanel extends JPanel
{
	public ContactInfoPanel()
	{
		super( new GridLayout( 0, 1, 4, 4 ) );
		try
		{
			add( new JLabel( AppFlags.appAuthor ) );
			for( String message : AppFlags.messages )
				add( new JLabel( message ) );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
}
