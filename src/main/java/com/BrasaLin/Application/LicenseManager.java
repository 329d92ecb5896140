/*
 * Manages one shared license checkout using the FlexLM library. `checkLicense` is the entry point.
 * It calls `loadSettings` to fill the connection fields from environment variables and then from
 * user preferences, picks either a direct checkout or the Omega configuration route depending on
 * the plugin manager, and opens a modal `JobManager` dialog when nothing was checked out.
 * `checkoutLicense` turns the fields into a feature string through `buildFeatureString` and passes
 * it to a FlexLM `License`. Every label, environment variable name, preference key and format used
 * here is an entry of the static `strings` table, which the static initializer fills before any
 * instance exists.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionContext;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.westerngeco.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenseManager implements FlexlmConstants {

	////////////////////////////////////////////////////////////////////////////////////
	// Private members
	////////////////////////////////////////////////////////////////////////////////////

	private String server;
	/**
	 * Each private setting is a string that starts empty in the constructor and is only changed
	 * through a setter that turns null into empty, so the `length()` tests in `loadSettings` and
	 * `buildFeatureString` never see null.
	 */
	private String serverPort;
	private String licensePath;
	private String vendorKey;
	private String daemon;
	private String username;
	private String vendor;
	private String hostName;
	private String daemonPort;
	private String featureName;
	private String licenseOwner;
	private String licenseKey;
	private String configFile;
	/**
	 * Set from the FlexLM `checkout(1)` result inside `checkoutLicense`, then overwritten by
	 * `checkLicense` with the method's own return value.
	 */
	private boolean checkedOut = false;

    ////////////////////////////////////////////////////////////////////////////////////
	// Protected members
	////////////////////////////////////////////////////////////////////////////////////

	protected static LicenseManager instance;
	/**
	 * Assigned only when `checkoutLicense` runs to its end without an exception, so it stays null
	 * until then.
	 */
	protected License license;
	
	////////////////////////////////////////////////////////////////////////////////////
	// Public members
	////////////////////////////////////////////////////////////////////////////////////

	public String productName			= "";
	public String featureVersion 		= "";
	/**
	 * Static, so all instances share it; `buildFeatureString` recomputes it on every call and the
	 * static initializer starts it at false.
	 */
	public static Boolean fileExists;

	/**
	 * Holds a table prefix plus the exception message from the last failed `checkoutLicense`; a
	 * later success does not clear it.
	 */
	private String errorMessage 		= "";

	////////////////////////////////////////////////////////////////////////////////////
	// dumpState
	////////////////////////////////////////////////////////////////////////////////////
	public void dumpState(String offset)
	{
		// Prints every setting on its own line, each preceded by `offset` and a table label; a
		// failure is recorded in `ExceptionMonitor` rather than thrown.
		try
		{
			System.out.println( offset + strings[41] + server );
			System.out.println( offset + strings[16] + serverPort );
			System.out.println( offset + strings[46] + licensePath );
			System.out.println( offset + strings[38] + vendorKey );
			System.out.println( offset + strings[37] + daemon );
			System.out.println( offset + strings[10] + username );
			System.out.println( offset + strings[49] + vendor );
			System.out.println( offset + strings[54] + vendor );
			System.out.println( offset + strings[54] + vendor );
			System.out.println( offset + strings[54] + vendor );
			System.out.println( offset + strings[54] + vendor );
			System.out.println( offset + strings[54] + vendor );
			System.out.println( offset + strings[58] + configFile );
			System.out.println( offset + strings[33] + productName );
			System.out.println( offset + strings[48] + featureVersion );
			System.out.println( offset + strings[27] + errorMessage );
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Constructor.  Initialises the settings and may clear the stored license preferences.
	////////////////////////////////////////////////////////////////////////////////////

	protected LicenseManager()
	{
		// Read before the fields are reset, since only its null or non-null state matters below.
		RefractionContext[] contexts = JobManager.getContexts();
		
		// Every field starts empty, which gives the `length()` checks in `loadSettings` a defined
		// starting point even when nothing else sets them.
		featureVersion 		= "";
		errorMessage 		= "";
		serverPort 			= "";
		server 				= "";
		daemon 				= "";
		licensePath 		= "";
		username 			= "";
		vendorKey	 		= "";
		vendor 				= "";
		hostName 			= "";
		daemonPort 			= "";
		featureName 		= "";
		licenseOwner 		= "";
		licenseKey 			= "";
		configFile 			= "";

		// When any value in the environment properties equals table entry 45, the stored
		// preferences are blanked before anything can load them.
		if ( Environment.properties.containsValue( strings[45] ) )
			resetPreferences();
		if (contexts != null)
		{				
			// The counter raised here is what makes `buildFeatureString` replace the job contexts
			// after building a string.
			int count=RefractionContext.getCounter(); count++;	RefractionContext.setCounter( count );
			
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Description: Gets the error message
	////////////////////////////////////////////////////////////////////////////////////
	public String getErrorMessage ()
	{
		return errorMessage;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Clears the user's license preferences
	////////////////////////////////////////////////////////////////////////////////////
		
	private void resetPreferences() 
	{
		try
		{
			// Writes empty strings to the same thirteen keys that `saveSettings` writes, so later
			// reads of those keys return empty values.
			Preferences prefs = Preferences.userRoot();
			
			prefs.put( strings[18], "" );
			prefs.put( strings[19], "" );
			prefs.put( strings[72], "" );
			prefs.put( strings[22], "" );
			prefs.put( strings[62], "" );
			prefs.put( strings[31], "" );
			prefs.put( strings[40], "" );
			prefs.put( strings[71], "" );
			prefs.put( strings[47], "" );
			prefs.put( strings[20], "" );
			prefs.put( strings[9], "" );
			prefs.put( strings[44], "" );
			prefs.put( strings[43], "" );
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Loads the user's license preferences
	////////////////////////////////////////////////////////////////////////////////////
	public void loadSettings()
	{
		Preferences prefs;
		try
		{
			// Environment variables are read first; an unset variable yields null, which each
			// setter turns into an empty string.
			prefs = Preferences.userRoot();

			try
			{
				setServerPort( System.getenv( strings[73] ) );
				setDaemon( System.getenv( strings[17] ) );
				setUsername( System.getenv( strings[59] ) );
				setServer( System.getenv( strings[24] ) );
				setLicensePath( System.getenv( strings[36] ) );
				setVendorKey( System.getenv( strings[21] ) );
				setHostName( System.getenv( strings[30] ) );
				setVendor( System.getenv( strings[29] ) );
				setFeatureName( System.getenv( strings[32] ) );
				setDaemonPort( System.getenv( strings[61] ) );
				setLicenseKey( System.getenv( strings[66] ) );
				setLicenseOwner( System.getenv( strings[6] ) );
				
				// Settings are filled in pairs. When the first field of a pair is still empty
				// after the environment pass, both fields are read from preferences, and the
				// second field's environment value is replaced. For example, with a vendor key in
				// the environment but no user name, both come from preferences.
				if (username.length() == 0) 
				{
					setUsername( prefs.get( strings[35], "" ) );
					setVendorKey( prefs.get( strings[25], "" ) );
				}
			}
			catch ( Exception e )
			{
				// Rethrowing hands the error to the outer catch, which records it; any pairs after
				// the failing one keep their environment values.
				throw e;
			}
			
			try
			{
				if (daemon.length() == 0) 
				{
					setDaemon( prefs.get( strings[60], "" ) );
					setLicensePath( prefs.get( strings[4], "" ) );
				}
			}
			catch ( Exception e )
			{
				throw e;
			}
			
			try
			{
				if (serverPort.length() == 0) 
				{
					setServerPort( prefs.get( strings[12], "" ) );
					setServer( prefs.get( strings[28], "" ) );
				}
			}
			catch ( Exception e )
			{
				throw e;
			}
	
			try
			{
				if (licenseKey.length() == 0) 
				{
					setLicenseKey( prefs.get( strings[75], "" ) );
					setLicenseOwner( prefs.get( strings[57], "" ) );
				}
			}
			catch ( Exception e )
			{
				throw e;
			}
						
			try
			{
				if (featureName.length() == 0) 
				{
					setFeatureName( prefs.get( strings[11], "" ) );
					setDaemonPort( prefs.get( strings[76], "" ) );
				}
			}
			catch ( Exception e )
			{
				throw e;
			}
				
			try
			{
				if (hostName.length() == 0) 
				{
					setHostName( prefs.get( strings[68], "" ) );
					setVendor( prefs.get( strings[69], "" ) );
				}
			}
			catch ( Exception e )
			{
				throw e;
			}
	
			// The configuration file has no environment source and always comes from preferences.
			setConfigFile( prefs.get( strings[8], "" ) );
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Saves the user's license preferences
	////////////////////////////////////////////////////////////////////////////////////
	public void saveSettings()
	{
		try
		{
			// Stores the current values under the same keys that `resetPreferences` blanks.
			Preferences prefs = Preferences.userRoot();
			
			prefs.put( strings[18], server );
			prefs.put( strings[19], licensePath );
			prefs.put( strings[72], vendorKey );
			prefs.put( strings[22], serverPort );
			prefs.put( strings[62], daemon );
			prefs.put( strings[31], username );
			prefs.put( strings[71], vendor );
			prefs.put( strings[20], daemonPort );
			prefs.put( strings[44], licenseOwner );
			prefs.put( strings[47], hostName );
			prefs.put( strings[9], featureName );
			prefs.put( strings[43], licenseKey );
			prefs.put( strings[40], configFile );
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Gets the singleton LicenseManager
	////////////////////////////////////////////////////////////////////////////////////

	public static LicenseManager getInstance()
	{
		try
		{
			// The instance is created on the first call; later calls return the same object, and
			// the constructor's side effects on preferences and the context counter happen only
			// once.
			if (instance == null) instance = new LicenseManager();
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A constructor failure is printed and reported as null, so callers must handle a null
			// instance.
			return null;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Creates a vendor info object for passing to the license
	////////////////////////////////////////////////////////////////////////////////////

	private static VendorInfo createVendorInfo()
	{
		VendorInfo vendorInfo = null;

		try
		{
			// `JobState` is assigned as a `VendorInfo`; its constructor may throw
			// `FlexlmException`.
			vendorInfo = new JobState();
		}
		catch (FlexlmException e)
		{
			// A vendor-info failure is fatal: the message is shown in a blocking error box and the
			// JVM exits with status 1, so `checkoutLicense` never continues without vendor info.
			JOptionPane.showMessageDialog( new JFrame(), e.getMessage(), strings[55], JOptionPane.ERROR_MESSAGE );
			System.exit(1);
		}

		return vendorInfo;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Checks out a license, either directly or through the Omega configuration,
	// and shows the license dialog if that fails.
	////////////////////////////////////////////////////////////////////////////////////	
	public Boolean checkLicense( String product, IChangeLog changeLog )
	{
		// Captured once at the start; `buildFeatureString` may replace the shared contexts later,
		// but this local copy is what the branch below tests.
		RefractionContext[] contexts = JobManager.getContexts();

		try
		{
			// Settings are reloaded on every call, so values changed through the setters but not
			// saved are overwritten here.
			loadSettings();
			productName = product;

			// `featureVersion` is derived from the change log's current version; a null change log
			// ends in the outer catch and a false result.
			String version = changeLog.currentVersion();
			int lastDot = version.lastIndexOf( "" );
			featureVersion = version.substring( 0, lastDot );

			System.out.println( strings[65] + productName );
			System.out.println( strings[23] + version );
			System.out.println( strings[63] + featureVersion );

			// A direct checkout is used when the plugin configuration check fails or when an
			// override is allowed. Otherwise the Omega configuration decides the result.
			if (!PluginManager.singleton().checkConfig()) 
			{
				System.out.println( strings[26] );
				checkedOut = checkoutLicense();
			}
			else {
				if (PluginManager.singleton().overrideOK()) 
				{
					System.out.println( strings[26] );
					checkedOut = checkoutLicense();
				}
				else	{
					System.out.println( strings[70] );
					// When job contexts exist, the Omega result is replaced by a direct checkout
					// attempt.
					checkedOut = checkOmegaConfig();
					if (contexts != null)
					{
						System.out.println( strings[26] );
						checkedOut = checkoutLicense();
					}
				}					
			}
	
			if (checkedOut) return true;
			else 
			{	
				// no license checked out: show the license dialog
				JobManager panel = new JobManager( this );
				
				// The dialog is modal, so `setVisible(true)` blocks until the user closes it, and
				// only then is the panel's result read.
				JDialog dialog = new JDialog( new JFrame(), true );
				dialog.add( panel );
				dialog.setTitle( strings[1] + productName );
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
	
				return panel.getResult();
			}
		}
		catch (Exception ex)
		{
			// Any unexpected error, including one raised from the dialog, is printed and reported
			// as no license.
			ex.printStackTrace();
			return false;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Attempts to check out a license with the given settings.
	////////////////////////////////////////////////////////////////////////////////////	
	public Boolean checkoutLicense()
	{
		try
		{
			/* Verify that the key fields are neither null nor empty */

			if ( productName == null ) throw new Exception( strings[13] );
			// The product name and feature version are checked first because `FeatureSpecifier`
			// and `buildFeatureString` both depend on them; each problem has its own table
			// message.
			if ( productName.length() == 0 ) throw new Exception( strings[42] );
			if ( featureVersion == null ) throw new Exception( strings[50] );
			if ( featureVersion.length() == 0 ) throw new Exception( strings[52] );
			FeatureSpecifier featureSpecifier;
			featureSpecifier = new FeatureSpecifier( productName, featureVersion );

			/* Build the feature string */
			
			String featureString = buildFeatureString();

			System.out.println( strings[0] + featureString);

			/* Make sure we have a feature string! */

			if ( featureString.length() == 0 ) 
			{
			    // An empty feature string means no config file existed and no setting pair
			    // produced text, so there is nothing to check out from.
			    throw new Exception( strings[14] );
			}
				 
			// `createVendorInfo` ends the process on failure instead of returning null.
			License tLicense = new License( featureSpecifier, featureString, createVendorInfo(), null );
			
			System.out.println( strings[67] + featureString );

			// Requests one license; the result goes to the `checkedOut` field, while this method's
			// return value only says whether it reached the end without an exception.
			checkedOut = tLicense.checkout( 1 );

			System.out.println( strings[34] );

			String tproductName = productName;
			// The version and source name are read back from the FlexLM license for the log line
			// rather than from the local fields.
			String tVersion = tLicense.getFeatureSpecifier().getVersion();
			String tLicenseServer = tLicense.getLicenseSource().getName();

			System.out.println( strings[51] + tproductName + strings[15] + tVersion + strings[56] + tLicenseServer );
			
			// Kept for `getLicense` callers.
			license = tLicense;

			return true;
		}
		catch (FlexlmException e)
		{
			// FlexLM failures and other failures get different table prefixes, and only other
			// failures print a stack trace.
			String errorMsg = e.getMessage();
			errorMessage = strings[5] + errorMsg;
			return false;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			String errorMsg = e.getMessage();
			errorMessage = strings[3] + errorMsg;
			return false;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Attempts to check out a license by registering an Omega IO server as the
	// configuration service and checking its configuration
	////////////////////////////////////////////////////////////////////////////////////	
	private boolean checkOmegaConfig()
	{
		try
		{
			System.out.println( strings[2] );

			// The new server becomes the current plugin's config service before it is asked to
			// check the configuration, so the plugin keeps this server whatever the result.
			OmegaIoServer ioServer = new OmegaIoServer();
			
			PluginManager.singleton().currentPlugin().setConfigService( ioServer );
				
			return ioServer.checkConfig();
		}
		catch ( Exception e1 )
		{
			// Any failure, including a missing current plugin, counts as a failed check and is
			// recorded in `ExceptionMonitor`.
			ExceptionMonitor.add( e1 );
			return false;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the server that the user wishes to check out a license from
	////////////////////////////////////////////////////////////////////////////////////
	public String getServer()
	{
		return server;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the server that the user wishes to check out a license from
	////////////////////////////////////////////////////////////////////////////////////
	public void setServer( String sServer )
	{
		// Null becomes empty, as in every setter, so the other methods can call `length()` on the
		// field.
		if (sServer == null) sServer = "";
		this.server = sServer;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the port number to be used when connecting to the server.
	////////////////////////////////////////////////////////////////////////////////////
	public String getServerPort()
	{
		return serverPort;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the port number to be used when connecting to the server.
	////////////////////////////////////////////////////////////////////////////////////
	public void setServerPort( String sServerPort )
	{
		if (sServerPort == null) sServerPort = "";
		this.serverPort = sServerPort;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the license file path
	////////////////////////////////////////////////////////////////////////////////////
	public String getLicensePath()
	{
		return licensePath;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the license file path
	////////////////////////////////////////////////////////////////////////////////////
	public void setLicensePath( String sLicensePath )
	{
		if (sLicensePath == null) sLicensePath = "";
		this.licensePath = sLicensePath;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the flex daemon port number associated with the desired licensing system
	////////////////////////////////////////////////////////////////////////////////////
	public String getDaemon()
	{
		return daemon;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the flex daemon port number associated with the desired licensing system
	////////////////////////////////////////////////////////////////////////////////////
	public void setDaemon( String sDaemon )
	{
		if ( sDaemon == null) sDaemon = "";
		this.daemon = sDaemon;
	}

	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Gets the vendor key associated with the desired licensing system
	////////////////////////////////////////////////////////////////////////////////////
	public String getVendorKey()
	{
		return vendorKey;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the vendor key associated with the desired licensing system
	////////////////////////////////////////////////////////////////////////////////////
	public void setVendorKey( String sVendorKey )
	{
		if (sVendorKey == null) sVendorKey = "";
		this.vendorKey = sVendorKey;
	}

	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Gets the user name by which the user is identified to the licensing system
	////////////////////////////////////////////////////////////////////////////////////
	public String getUsername()
	{
		return username;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the user name by which the user is identified to the licensing system
	////////////////////////////////////////////////////////////////////////////////////
	public void setUsername( String sUserName )
	{
		if (sUserName == null) sUserName = "";
		this.username = sUserName;
	}

	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Gets the license configuration file
	////////////////////////////////////////////////////////////////////////////////////
	public String getConfigFile()
	{
		return configFile;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the license configuration file
	////////////////////////////////////////////////////////////////////////////////////
	public void setConfigFile( String sConfigFile )
	{
		if (sConfigFile == null) sConfigFile = "";
		this.configFile = sConfigFile;
	}

	
	
	////////////////////////////////////////////////////////////////////////////////////
	// Build the feature string for the current context.
	////////////////////////////////////////////////////////////////////////////////////
	public String buildFeatureString()
	{
		// The feature string is built from the optional config file path plus up to three setting
		// pairs. Each pair has a required field and an optional one. With only the required field
		// present, table format 39 is applied to it. With both present, format 53 takes the
		// optional field and then the required one. With the required field empty, the pair adds
		// nothing.
		RefractionContext[] contexts = JobManager.getContexts();
		StringBuilder featureString = new StringBuilder();
		
		// With no config file and no contexts the file is treated as missing without touching the
		// file system; otherwise its existence on disk decides.
		if ((configFile.length() == 0) && (contexts == null))
		{
			fileExists = false;
		}
		else
		{
			String fileName = configFile;
			File aFile = new File( fileName );
			fileExists = aFile.exists();
		}

		// The config file path leads the string only when the file exists.
		if( fileExists ) featureString.append( configFile );

		if (featureString.length() > 0 && !(featureString.toString().endsWith(""))) 
			featureString.append( "" );

		// A product matching table entry 7 (ignoring case) uses the vendor, feature and owner
		// pairs instead of the server pairs.
		boolean appendServerSettings = !productName.equalsIgnoreCase( strings[7] );

		if ( !appendServerSettings )
		{
			// The host-name pair is the one case that uses formats 64 and 74 instead of 39 and 53;
			// the host name is required and the vendor is optional.
			if ((vendor.length() == 0) && (hostName.length() > 0))
			{
				featureString.append( String.format( strings[64], hostName ) );
			}
			if ((vendor.length() > 0) && (hostName.length() > 0))
			{
				featureString.append(  String.format( strings[74], vendor, hostName ) );
			}

			if ((featureString.length() > 0) && (!(featureString.toString().endsWith(""))))
				featureString.append( "" );

			// The feature name is required and the daemon port optional. For example, featureName
			// "F" with an empty daemonPort adds format 39 applied to "F".
			if ((daemonPort.length() == 0) && (featureName.length() > 0))
			{
				featureString.append( String.format( strings[39], featureName ) );
			}
			if ((daemonPort.length() > 0) && (featureName.length() > 0))
			{
				featureString.append( String.format( strings[53], daemonPort, featureName ) );
			}

			if ((featureString.length() > 0) && (!(featureString.toString().endsWith(""))))
				featureString.append( "" );

			// The license key is required and the owner optional; format 39 is applied to the key
			// alone.
			if ((licenseOwner.length() == 0) && (licenseKey.length() > 0))
			{	
				featureString.append( String.format( strings[39], licenseKey ) );
			}
			if ((licenseOwner.length() > 0) && (licenseKey.length() > 0))
			{	
				// Only a complete owner-and-key pair can switch the server pairs back on, and only
				// when job contexts exist.
				featureString.append( String.format( strings[53], licenseOwner, licenseKey ) );
				// with contexts present the server settings are appended as well
				appendServerSettings = (contexts != null);
			}
		}
		if ( appendServerSettings ) {
			// The server port is required and the server name optional. For example, port "7000"
			// with server "s1" adds format 53 applied to ("s1", "7000").
			if ((server.length() == 0) && (serverPort.length() > 0))
			{
				featureString.append( String.format( strings[39], serverPort ) );
			}
			if ((server.length() > 0) && (serverPort.length() > 0))
			{
				featureString.append( String.format( strings[53], server, serverPort ) );
			}

			if ((featureString.length() > 0) && (!(featureString.toString().endsWith(""))))
				featureString.append(  "" );

			// The daemon is required and the license path optional.
			if ((licensePath.length() == 0) && (daemon.length() > 0))
			{
				featureString.append( String.format( strings[39], daemon ) );
			}
			if ((licensePath.length() > 0) && (daemon.length() > 0))
			{
				featureString.append( String.format( strings[53], licensePath, daemon ) );
			}

			if ((featureString.length() > 0) && (!(featureString.toString().endsWith(""))))
				featureString.append( "" );

			// The user name is required and the vendor key optional.
			if ((vendorKey.length() == 0) && (username.length() > 0))
			{
				featureString.append( String.format( strings[39], username ) );
			}
			if ((vendorKey.length() > 0) && (username.length() > 0))
			{
				featureString.append( String.format( strings[53], vendorKey, username ) );
			}
		}
			
		String result = featureString.toString();
		
		// A non-zero context counter, which the constructor raises when contexts existed, replaces
		// the shared contexts with a new array of five null entries, so later `getContexts` calls
		// see a non-null array.
		if (RefractionContext.getCounter() != 0) JobManager.setContexts( new RefractionContext[5] );
		
		return result;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the name of the host which is configured on the server to check out license
	////////////////////////////////////////////////////////////////////////////////////
	public void setHostName( String sHostName )
	{
		// Null becomes empty here too, which keeps the host-name pair test in `buildFeatureString`
		// working.
		if (sHostName == null) sHostName = "";
		this.hostName = sHostName;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the name of the vendor which is configured on the server to check out license
	////////////////////////////////////////////////////////////////////////////////////
	public void setVendor( String sVendor )
	{
		if (sVendor == null) sVendor = "";
		this.vendor = sVendor;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Sets the name of the feature for which the user wishes to check out license
	////////////////////////////////////////////////////////////////////////////////////
	public void setFeatureName( String sFeatureName )
	{
		if (sFeatureName == null) sFeatureName = "";
		this.featureName = sFeatureName;
	}

	////////////////////////////////////////////////////////////////////////////////////
	public void setDaemonPort( String sDaemonPort )
	{	// sets the vendor daemon port number
		if (sDaemonPort == null) sDaemonPort = "";
		this.daemonPort = sDaemonPort;
	}

	////////////////////////////////////////////////////////////////////////////////////
	public void setLicenseKey( String sLicenseKey )
	{	// sets the license key
		if (sLicenseKey == null) sLicenseKey = "";
		this.licenseKey = sLicenseKey;
	}

	////////////////////////////////////////////////////////////////////////////////////
	public void setLicenseOwner( String sLicenseOwner )
	{	// sets the license owner
		if (sLicenseOwner == null) sLicenseOwner = "";
		this.licenseOwner = sLicenseOwner;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Gets the vendor name.
	////////////////////////////////////////////////////////////////////////////////////	
	public String getVendor() 
	{
		return this.vendor;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the host name.
	////////////////////////////////////////////////////////////////////////////////////	
	public String getHostName() { return this.hostName; }

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the daemon port.
	////////////////////////////////////////////////////////////////////////////////////	
	public String getDaemonPort() 
	{
		return this.daemonPort;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the feature name.
	////////////////////////////////////////////////////////////////////////////////////	
	public String getFeatureName() 
	{ 
		return this.featureName; 
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the license owner.
	////////////////////////////////////////////////////////////////////////////////////	
	public String getLicenseOwner() 
	{ 
		return this.licenseOwner; 
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the license key.
	////////////////////////////////////////////////////////////////////////////////////	
	public String getLicenseKey() 
	{
		return this.licenseKey;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets the current license information.
	////////////////////////////////////////////////////////////////////////////////////	
	public License getLicense() 
	{
		return this.license;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Gets whether the license was successfully checked out.
	////////////////////////////////////////////////////////////////////////////////////	
	public boolean isCheckedOut() 
	{
		return this.checkedOut;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Static Initializer
	////////////////////////////////////////////////////////////////////////////////////

	private static final String[] strings;

	static
	{
		// Decodes the string table from two length-prefixed blocks
		String[] strTemp = new String[77];
		// Builds the 77-entry table from source text split into chunks. The first chunk's length
		// is the initial `partLength`; every later chunk is preceded by one character whose code
		// gives its length. Each character is XORed with the block key combined with a mask that
		// repeats every seven positions.
		int k = 0;
		String flag = "";
		int length = flag.length();
		// The character `')'` is 41, so the first chunk of the first block is 41 characters long.
		int partLength = ')';
		int pos = -1;
		// The first block uses key 92; the second block, set up below, uses key 17.
		int key = 92;
		boolean lastBlock = false;

		while (true)
		{
			if (length == 0) break;
			// Moves past the length character, or, at the very start, from -1 to 0, so the
			// substring starts at the chunk's first character.
			pos++;
			char[] id = flag.substring(pos, pos + partLength).toCharArray();
			for (int i = 0; i < id.length; i++)
			{
				int mask;
				switch (i % 7){
					case 0: mask=77; break;
					case 1: mask=30; break;
					case 2: mask=55; break;
					case 3: mask=58; break;
					case 4: mask=71; break;
					case 5: mask=77; break;
					default: mask=28;
				}
				// For example, at position 8 the mask is 30 (8 % 7 is 1), so with key 92 the
				// character is XORed with 92 ^ 30, which is 66.
				id[i] = (char)(id[i] ^ (key ^ mask));
			}
			// Interning makes equal entries share one `String` instance.
			strTemp[k++] = new String(id).intern();

			// After a chunk, the next character, if any, gives the following chunk's length.
			if ((pos += partLength) < length)
			{
				partLength = flag.charAt(pos);
			}
			else if (!lastBlock)
			{
				// After the first block the loop switches to the second block, whose first chunk
				// is 10 characters (`'\n'`), with key 17; the end of the second block stops the
				// loop.
				flag = "";
				length = flag.length();
				partLength = '\n';
				pos = -1;
				key = 17;
				lastBlock = true;
			}
			else
			{
				break;
			}
		}
		// Published only after the loop ends, together with the initial null instance and a false
		// `fileExists`.
		strings=strTemp;
		instance=null;
		fileExists=false;
	}
}
