/*
 * Starts the program: a failed licence check, or an invalid registration cookie after its
 * registration dialog, ends the process with status 1. Arguments that carry the job manager's
 * required options run a job without any window; otherwise the main window is opened on the Swing
 * event thread.
 */
package com.BrasaLin.Application;

import com.BrasaLin.Job.JobManager;
import com.BrasaLin.Windows.ApplicationFrames.MainWindow;
import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Application.InfoCookie;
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
			InfoCookie cookie = new InfoCookie();
			if( !cookie.isValid() )
			{
				cookie.showRegDlg();
				System.exit( 1 );
			}
			if( JobManager.getInstance().hasRequiredOptions( args ) )
			{
				JobManager.getInstance().runFromArgs( args );
				return;
			}
			SwingUtilities.invokeLater( () -> new MainWindow().setVisible( true ) );
		}
		catch( Exception e )
		{
			// Any exception during start-up is recorded and also ends the process with status 1.
			ExceptionMonitor.add( e );
			System.exit( 1 );
		}
	}
}
