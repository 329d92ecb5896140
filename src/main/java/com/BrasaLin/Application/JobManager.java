/*
 * Panel for editing the licence settings and retrying a licence check-out. The constructor fills
 * seven text fields from the LicenseManager's current values and shows its last error message.
 * Retry copies every field back into the manager, saves the settings, checks out again and shows
 * the new message; the window stays open after a failed retry. Cancel, or a successful retry,
 * closes the enclosing window, and getResult then tells the caller whether the last check-out
 * succeeded. A static RefractionContext array is kept alongside through static accessors.
 */
package com.BrasaLin.Application;

import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The licence settings panel that LicenseManager shows when no licence could be checked out: it
 * edits the licence settings, saves them and tries the check-out again.
 */
@SuppressWarnings("serial")
public class JobManager extends JPanel implements ActionListener
{
	/**
	 * Static, so it is shared by every instance; within this class it is only read and written
	 * through the two accessors.
	 */
	private static RefractionContext[] contexts;

	protected LicenseManager licenseManager;
	/**
	 * Holds the outcome of the last completed retry; it is false until one succeeds, so closing
	 * with Cancel first reports failure.
	 */
	protected boolean result = false;

	protected JTextField serverField = new JTextField( 20 );
	protected JTextField serverPortField = new JTextField( 20 );
	protected JTextField licensePathField = new JTextField( 20 );
	protected JTextField daemonField = new JTextField( 20 );
	protected JTextField usernameField = new JTextField( 20 );
	protected JTextField vendorKeyField = new JTextField( 20 );
	protected JTextField configFileField = new JTextField( 20 );
	protected JLabel messageLabel = new JLabel();
	protected JButton retryButton = new JButton( "Retry" );
	protected JButton cancelButton = new JButton( "Cancel" );

	public static RefractionContext[] getContexts()
	{
		return contexts;
	}

	public static void setContexts( RefractionContext[] value )
	{
		contexts = value;
	}

	public JobManager( LicenseManager licenseManager )
	{
		super( new BorderLayout() );
		this.licenseManager = licenseManager;
		// An exception while reading the manager's settings is recorded and leaves the panel
		// partly built instead of failing construction.
		try
		{
			// Zero rows with two columns lets GridLayout grow one label-and-field row per addField
			// call, with 4-pixel gaps.
			JPanel fields = new JPanel( new GridLayout( 0, 2, 4, 4 ) );
			addField( fields, "Licence server", serverField, licenseManager.getServer() );
			addField( fields, "Server port", serverPortField, licenseManager.getServerPort() );
			addField( fields, "Licence file", licensePathField, licenseManager.getLicensePath() );
			addField( fields, "Daemon", daemonField, licenseManager.getDaemon() );
			addField( fields, "User name", usernameField, licenseManager.getUsername() );
			addField( fields, "Vendor key", vendorKeyField, licenseManager.getVendorKey() );
			addField( fields, "Configuration file", configFileField, licenseManager.getConfigFile() );
			add( fields, BorderLayout.NORTH );
			messageLabel.setText( licenseManager.getErrorMessage() );
			add( messageLabel, BorderLayout.CENTER );
			JPanel buttons = new JPanel();
			buttons.add( retryButton );
			buttons.add( cancelButton );
			retryButton.addActionListener( this );
			cancelButton.addActionListener( this );
			add( buttons, BorderLayout.SOUTH );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	protected void addField( JPanel panel, String label, JTextField field, String value )
	{
		panel.add( new JLabel( label ) );
		field.setText( value );
		panel.add( field );
	}

	public boolean getResult()
	{
		return result;
	}

	/** Hands the edited settings to the licence manager, saves them and checks out again. */
	public boolean retry()
	{
		// Fields are copied before saveSettings so that both the saved settings and the new
		// check-out use the edited values.
		try
		{
			licenseManager.setServer( serverField.getText() );
			licenseManager.setServerPort( serverPortField.getText() );
			licenseManager.setLicensePath( licensePathField.getText() );
			licenseManager.setDaemon( daemonField.getText() );
			licenseManager.setUsername( usernameField.getText() );
			licenseManager.setVendorKey( vendorKeyField.getText() );
			licenseManager.setConfigFile( configFileField.getText() );
			licenseManager.saveSettings();
			result = licenseManager.checkoutLicense();
			messageLabel.setText( licenseManager.getErrorMessage() );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
		return result;
	}

	public void actionPerformed( ActionEvent event )
	{
		try
		{
			// A failed retry returns here and keeps the window open so the user can correct the
			// fields; Cancel skips retry and falls through to close.
			if( event.getSource() == retryButton && !retry() )
				return;
			Window window = SwingUtilities.getWindowAncestor( this );
			// The panel may not sit in any window, in which case there is nothing to close.
			if( window != null )
				window.dispose();
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}
}
