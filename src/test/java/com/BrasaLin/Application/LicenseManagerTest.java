package com.BrasaLin.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LicenseManagerTest
{
	@Test
	public void checkoutIsRefusedAndTheErrorIsKept() throws Exception
	{
		File config = File.createTempFile( "licence", ".cfg" );
		config.deleteOnExit();
		LicenseManager manager = LicenseManager.getInstance();
		manager.productName = "product";
		manager.featureVersion = "1.0";
		manager.setConfigFile( config.getPath() );
		assertFalse( manager.checkoutLicense() );
		assertTrue( manager.getErrorMessage(), manager.getErrorMessage().contains( "No licence server" ) );
	}

	@Test
	public void checkLicenseLoadsTheSavedSettingsShowsThemAndRefuses() throws Exception
	{
		LicenseManager manager = LicenseManager.getInstance();
		manager.setServer( "licences.example" );
		int before = ExceptionMonitor.instance().getEntries().size();
		String[] shown = new String[1];
		// the licence dialog is modal: it is read and cancelled from another thread
		Thread closer = new Thread( () -> {
			try
			{
				for( int wait = 0; wait < 200 && shown[0] == null; wait++ )
				{
					for( Window window : Window.getWindows() )
						if( window instanceof JDialog && window.isVisible() && ((JDialog) window).getContentPane().getComponent( 0 ) instanceof JobManager )
						{
							JobManager panel = (JobManager) ((JDialog) window).getContentPane().getComponent( 0 );
							SwingUtilities.invokeAndWait( () -> { shown[0] = panel.serverField.getText(); panel.cancelButton.doClick(); } );
						}
					Thread.sleep( 50 );
				}
			}
			catch( Exception e ) { ExceptionMonitor.add( e ); }
		} );
		closer.start();
		assertFalse( manager.checkLicense( "product", ChangeLog_Flatirons.singleton() ) );
		closer.join();
		assertEquals( "licences.example", shown[0] );
		// the saved settings are read under the blanked names of the string table: the first lookup stops there
		boolean loaded = false;
		List<ExceptionMonitorEntry> entries = ExceptionMonitor.instance().getEntries();
		for( ExceptionMonitorEntry entry : entries.subList( before, entries.size() ) )
			for( StackTraceElement element : entry.exception.getStackTrace() )
				loaded |= element.getMethodName().equals( "loadSettings" );
		assertTrue( loaded );
	}

	@Test
	public void retryFromTheLicencePanelIsRefusedToo()
	{
		LicenseManager manager = LicenseManager.getInstance();
		manager.productName = "product";
		manager.featureVersion = "1.0";
		JobManager panel = new JobManager( manager );
		panel.configFileField.setText( "" );
		panel.serverField.setText( "localhost" );
		assertFalse( panel.retry() );
		assertFalse( panel.getResult() );
	}
}
