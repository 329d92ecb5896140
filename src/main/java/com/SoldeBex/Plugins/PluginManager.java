/*
 * Finds plugin archives on disk and loads one at a time as the current plugin, with all state held
 * by one shared PluginManager. loadList collects plugin names from a directory next to this
 * class's code location or, in debug mode, from the first existing of several development
 * directories; getPluginsDir runs it lazily. A caller stores a name with setCurrentPlugin, then
 * loadCurrentPlugin turns it into a file path, loads it through PluginClassLoader and keeps its
 * config service. Paths, suffixes and log messages come from literalStrings, which the static
 * initializer fills once. Failures go to ExceptionMonitor instead of being thrown.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class PluginManager
{

	// ----------------------------------------------
	// Member data
	// ----------------------------------------------

	static protected PluginManager instance;

	/**
	 * Plugin returned by the last successful loadCurrentPlugin; it stays null until then and keeps
	 * its old value if a later load fails.
	 */
	protected IPlugin		currentPluginObj;
	protected String        pluginName;
	/**
	 * Name of the plugin now loaded, compared case-insensitively with pluginName so the same
	 * plugin is not loaded twice.
	 */
	protected String		loadedPluginName;
	/**
	 * Names gathered by loadList, either bare names with the suffix removed or full paths for
	 * debug jars; the list is never cleared, so repeated loadList calls only add entries.
	 */
	protected ArrayList<String>	pluginList;
	/**
	 * Directory used to build plugin paths; it is set only when loadList finds a directory that
	 * exists.
	 */
	protected String		pluginsDir;
	protected IRefractionStaticsProject project;
	protected IPluginConfigService configService;
	protected boolean checkConfigEnabled;

	/**
	 * Constant false, so overrideOK always reports false.
	 */
	protected final static boolean  overrideEnabled = false;

    // ----------------------------------------------
    // Static public methods
    // ----------------------------------------------

	static public PluginManager singleton()
	{
		// Created on the first call; every later call returns the same object, so all callers
		// share its plugin state.
		if (instance == null) instance = new PluginManager();
		return instance;
	}

    // ----------------------------------------------
    // Constructors
    // ----------------------------------------------

	protected PluginManager()
	{
		pluginList = new ArrayList<>();
		configService = null;
		checkConfigEnabled = false;
	}

	// ----------------------------------------------
	// Public methods
	// ----------------------------------------------

	public IPlugin currentPlugin()
	{
		return currentPluginObj;
	}

	public void setCurrentPlugin(String pathName)
	{
		try
		{
			// Only records the name; nothing is loaded until loadCurrentPlugin runs.
			pluginName = pathName;
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void loadCurrentPlugin()
	{
		try
		{
			if (pluginName == null) return;
			if (pluginName.length() < 1) return;

			// Skip reloading when the requested plugin is already loaded.
			if (pluginName.equalsIgnoreCase(loadedPluginName)) return;

			// The default path is the plugins directory, then the name, then the plugin suffix;
			// getPluginsDir may run loadList here if the directory is not yet known.
			String localPluginPath = singleton().getPluginsDir() + "" + pluginName + literalStrings[6];

			System.out.println(literalStrings[3] + localPluginPath);
			File file = new File(pluginName);
			File fileParent = file.getParentFile();

			try
			{
				// A name that has a parent directory and already ends in the suffix, like the full
				// paths added by addDebugXtGeoPlugin, is used as the path unchanged.
				if (fileParent != null && file.getAbsolutePath().endsWith(literalStrings[6]))
				{
					localPluginPath = pluginName;
					System.out.println(literalStrings[14] + pluginName);
				}
			} catch (Exception ex) { throw ex; }

			// A missing or unreadable file is only logged, and the previously loaded plugin stays
			// current.
			if (!Tools_FileSystem.exists_file(localPluginPath))
			{
				System.out.println(literalStrings[0] + localPluginPath);
				return;
			}
				

			File         pluginFile = new File(localPluginPath);

			if (pluginFile == null)
			{
				System.out.println(literalStrings[13] + localPluginPath);
				return;
			}

			URL           pluginUrl = pluginFile.toURI().toURL();

			if (!pluginFile.canRead())
			{
				System.out.println(literalStrings[10] + localPluginPath);
				return;
			}

			PluginClassLoader pluginLoader = new PluginClassLoader(pluginUrl);

			System.out.println(literalStrings[11]);

			// If loadPlugin throws, the catch below logs the error, and loadedPluginName and
			// configService keep their earlier values.
			currentPluginObj = pluginLoader.loadPlugin();
			System.out.println(literalStrings[4]);

			loadedPluginName = new String(pluginName);
			System.out.println(literalStrings[2] + loadedPluginName);
			configService = currentPluginObj.getConfigService();
			System.out.println(literalStrings[12]);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// Builds the list of available plugins.
	public void loadList()
	{
		try
		{
			// Default plugin directory, derived from the location of this class.
			String probablePluginPath = PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
			probablePluginPath = probablePluginPath.substring(0, probablePluginPath.lastIndexOf(""));
			probablePluginPath = probablePluginPath.substring(0, probablePluginPath.lastIndexOf(""));
			
			// Non-debug default: the directory found from this class's code location plus a fixed
			// subpath.
			probablePluginPath = probablePluginPath + literalStrings[9];

            // In debug mode, look for the plugin directory relative to the executable directory.
            if (Environment.getIsDebug() == true)
            {
				String execPathStr = Environment.getExecuteableDirectory();
				File execPathFile = new File(execPathStr);
				// Goes up four levels from the executable directory; a shallower path gives a null
				// parent, which ends in the catch.
				File debugDirFile = execPathFile.getParentFile().getParentFile().getParentFile().getParentFile();
				String pluginsDirAltStr = debugDirFile.getAbsolutePath() + literalStrings[15];
				File pluginsDirAltFile = new File(pluginsDirAltStr);
				
				String preCompiledPluginDir = debugDirFile.getAbsolutePath() + literalStrings[5];
				File preCompiledPluginDirFile = new File(preCompiledPluginDir);
				
				String pluginsDirEclipseStr = debugDirFile.getAbsolutePath() + literalStrings[1];
				File pluginsDirEclipseFile = new File(pluginsDirEclipseStr);

				String pluginsDirReleaseStr = debugDirFile.getAbsolutePath() + literalStrings[8];
				File pluginsDirReleaseFile = new File(pluginsDirReleaseStr);
				
				File actualPlgDirFile = null;

				// The first candidate that exists wins, in this order; if none exists, the
				// class-location default is kept.
				if(pluginsDirAltFile.exists())
					actualPlgDirFile = pluginsDirAltFile;
				else if(preCompiledPluginDirFile.exists())
					actualPlgDirFile = preCompiledPluginDirFile;
				else if(pluginsDirEclipseFile.exists())
					actualPlgDirFile = pluginsDirEclipseFile;
				else if(pluginsDirReleaseFile.exists())
					actualPlgDirFile = pluginsDirReleaseFile;
				
				if (actualPlgDirFile != null)
					probablePluginPath = actualPlgDirFile.getAbsolutePath();
            }

		    if(Tools_FileSystem.exists_path(probablePluginPath))
		    {
				// Returns bare file names, not full paths, so the stored entries have no directory
				// part.
				ArrayList fileList = Tools_FileSystem.files(probablePluginPath, /* full path */ false);

				pluginsDir = probablePluginPath;

				Iterator iter = fileList.iterator();
				while (iter.hasNext())
				{
					String fileName = (String)iter.next();
					if (!fileName.endsWith(literalStrings[6])) continue;
					// Example: with a four-character suffix, a nine-character file name keeps its
					// first five characters.
					int jarExtPos = fileName.length()-literalStrings[6].length();
					String pluginName = fileName.substring(0, jarExtPos);

	                // Skips duplicates; contains compares case-sensitively.
	                if (!pluginList.contains(pluginName)) pluginList.add(pluginName);
				}
		    }

			// Runs even when no plugins directory was found.
			addDebugXtGeoPlugin(pluginList);
		} // end of try

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	} // end of loadList

	//----------------------------------------------------------------
	// In debug mode, adds plugin jars from the development directory,
	// registered by their full path.
	//----------------------------------------------------------------
	void addDebugXtGeoPlugin(final ArrayList localPluginList)
	{

		try
		{
			if (Environment.getIsDebug() == true)
			{
				String execPathStr = Environment.getExecuteableDirectory();
				File execPathFile = new File(execPathStr);
				File debugDirFile = execPathFile.getParentFile().getParentFile().getParentFile().getParentFile();
				String pluginsDirAltStr = debugDirFile.getAbsolutePath() + literalStrings[7];
				File pluginsDirAltFile = new File(pluginsDirAltStr);

				if(pluginsDirAltFile.exists() == true)
				{
					String pluginsDirStr = pluginsDirAltFile.getAbsolutePath();

                    //Get plugin jar now
				    if(Tools_FileSystem.exists_path(pluginsDirStr))
				    {
					    ArrayList debugDirFileList = Tools_FileSystem.files(pluginsDirStr , /* full path */ false);
					    Iterator pluginFiles = debugDirFileList.iterator();
    			        while (pluginFiles.hasNext())
					    {
			                String fileName = (String)pluginFiles.next();
				            if (!fileName.endsWith(literalStrings[16])) continue;
				            int jarExtPos = fileName.length()-literalStrings[6].length();
				            String pluginName = fileName.substring(0, jarExtPos);

                           // The stripped name above is replaced: debug entries are stored as
                           // directory plus file name, and loadCurrentPlugin later spots this form
                           // because it has a parent directory.
                           pluginName = pluginsDirStr + "" + fileName;  // plugin is registered by its full path
                           if (!pluginList.contains(pluginName)) pluginList.add(pluginName);

					    } //end of while
				    } //end of if exists dir path
				} //end of if
			}
		} // end of try

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	} // end of addDebugXtGeoPlugin



	public ArrayList getPluginList()
	{
		return pluginList;
	}

	public String getPluginsDir()
	{
        try
        {
			// Lazy lookup; if loadList finds no directory, pluginsDir stays null and each call
			// tries again.
			if (pluginsDir == null) loadList();
			return pluginsDir;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
	}
	
	public void setProject(final IRefractionStaticsProject newProject)
	{
		project = newProject;
	}

	public IRefractionStaticsProject getProject()
	{
		return project;
	}
	
	public boolean checkConfig()
	{
		return checkConfigEnabled;
	}

	public void setCheckConfig(boolean bCheckConfig)
	{
		checkConfigEnabled = bCheckConfig;
	}

	public boolean overrideOK()
	{
		return overrideEnabled;
	}

    // ----------------------------------------------
    // Static fields
    // ----------------------------------------------

    private static String[] stringTable;
    private static final String[] literalStrings;

	// Decodes the string literals used by this class.
	static
	{
		// Builds the 17 entries that the rest of the class reads by index; each chunk's length is
		// read from the character before it, and each character is XORed with seed ^ mask, where
		// the mask repeats every seven positions.
		String[] decoded = new String[17];
		String[] table = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		setStringTable(table);
		char chunkLength = ';';
		int offset = -1;
		outer:
		while (true)
		{
			if (encodedLength == 0) break;
			int seed = 21;
			offset++;
			String chunk = encoded.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int pos = 0; pos < chars.length; pos++)
				{
					int mask;
					// Example: position 9 gives 9 % 7 = 2, so the mask is 16; with seed 21 the
					// character is XORed with 21 ^ 16 = 5.
					switch (pos % 7)
					{
					case 0:
						mask = 112;
						break;
					case 1:
						mask = 119;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 84;
						break;
					case 4:
						mask = 88;
						break;
					case 5:
						mask = 112;
						break;
					default:
						mask = 16;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
				}
				String value = new String(chars).intern();
				switch (stage)
				{
				case 0:
					decoded[count++] = value;
					if ((offset += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(offset);
						break;
					}
					break outer;
				default:
					decoded[count++] = value;
					if ((offset += chunkLength) < encodedLength)
					{
						chunkLength = encoded.charAt(offset);
						continue outer;
					}
					encoded = "";
					encodedLength = "".length();
					chunkLength = '0';
					offset = -1;
					break;
				}
				// Chunks after the first use seed 79 and stage 0, and stage 0 leaves the outer
				// loop once the input is used up.
				seed = 79;
				offset++;
				chunk = encoded.substring(offset, offset + chunkLength);
				stage = 0;
			}
		}
		// Assigned once; this final static array is shared by all code in the class.
		literalStrings = decoded;
	}

    /**
     * Called from the static initializer with a two-slot array before literalStrings is assigned.
     */
    public static void setStringTable(String[] table)
    {
        stringTable = table;
    }

    public static String[] getStringTable()
    {
        return stringTable;
    }

} // end of class PluginManager
