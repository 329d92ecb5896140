package com.BrasaLin.Application;

import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.SwingUtilities;

/**
 * The program's start: checks the licence, then opens the main window.
 */
public class BrasaLin
{
	public static void main( String[] args )
	{
		try
		{
			if( !LicenseManager.getInstance().checkLicense( AppFlags.appName, ChangeLog_Flatirons.singleton() ) )
				System.exit( 1 );
			SwingUtilities.invokeLater( () -> new MainWindow().setVisible( true ) );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			System.exit( 1 );
		}
	}
}
