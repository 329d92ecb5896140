package com.BrasaLin.Application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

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
