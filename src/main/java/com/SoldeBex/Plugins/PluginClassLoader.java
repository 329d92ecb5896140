/*
 * Loads one plugin class from one jar; the jar's URL is this loader's only URL, and the class
 * loader of PluginClassLoader is its parent. loadPlugin decodes the jar path, scans the jar's
 * entries to pick a class name, maps it through NameResolver, creates an instance and returns it
 * only if it implements IPlugin. Console text comes from the messages table, which the static
 * initializer builds once. Any exception goes to ExceptionMonitor and gives null.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.NameResolver;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader extends URLClassLoader
{
    protected String jarPath;
    protected URL pluginUrl;
    /**
     * Keeps the last matching entry name, later trimmed into a class name; it starts empty, so a
     * scan with no match leaves it empty.
     */
    protected String entryName = "";

    public PluginClassLoader(URL url)
    {
        super(new URL[] {url}, PluginClassLoader.class.getClassLoader());

        try
        {
            this.pluginUrl = url;
            // getPath keeps percent escapes, which loadPlugin decodes before it opens the jar.
            this.jarPath = url.getPath();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public IPlugin loadPlugin()
    {
    	String[] stringTable = PluginManager.getStringTable();
        
    	try
        {
            // The charset name for decoding is taken from the messages table.
            this.jarPath = URLDecoder.decode(this.jarPath, messages[6]);
            System.out.println(messages[14] + this.jarPath);

            JarFile pluginJar = new JarFile(this.jarPath);
            System.out.println(messages[9]);
            Enumeration<JarEntry> entries = pluginJar.entries();

            // Without a string table the first entry name is loaded as is
            String targetName = null;
            while (entries.hasMoreElements())
            {
                JarEntry entry = entries.nextElement();
                String className = entry.getName();
                System.out.println(messages[12] + className);
                if (stringTable == null)
                {
                    targetName = className;
                    break;
                }
                // Entries that contain this marker are skipped before the suffix test.
                if (className.contains(messages[7]))
                    continue;

                // An entry matches when it ends with messages[11] and contains any one of four
                // markers; each later match overwrites the last, so the last matching entry in jar
                // order wins.
                if (className.endsWith(messages[11])
                  && (className.contains(messages[16])
                  || className.contains(messages[2])
                  || className.contains(messages[8])
                  || className.contains(messages[4])))
                {
                    this.entryName = className;
                    System.out.println(messages[10] + this.entryName);
                }
            }
            if (targetName == null)
            {
                System.out.println(messages[13] + this.entryName);
                // Drops the last six characters; if no entry matched, entryName is still empty,
                // substring(0, -6) throws StringIndexOutOfBoundsException, and the catch returns
                // null.
                this.entryName = this.entryName.substring(0, this.entryName.length() - 6);
                System.out.println(messages[5] + this.entryName);
                this.entryName = this.entryName.replace("", "");
                targetName = this.entryName;
            }

            // Passing true and this loader looks the class up through the plugin jar and runs its
            // static initializers at once.
            Class pluginClass = Class.forName(NameResolver.mapTypeName(targetName), true, this);
            System.out.println(messages[0] + this.entryName);
            if (pluginClass == null)
                return null;
            System.out.println(messages[15] + pluginClass.getCanonicalName());
            // Needs an accessible no-argument constructor; whatever it throws ends up in the catch
            // below.
            Object temp = pluginClass.newInstance();

            System.out.println(messages[3] + IPlugin.class.getName());
            if (temp instanceof IPlugin)
            {
                return (IPlugin) temp;
            }
            else
            {
                // A class that loads but does not implement IPlugin gives null after this message.
                System.out.println(messages[1]);
            }
            return null;

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    /**
     * The static initializer fills it once; loadPlugin reads indices 0 to 16 of its 17 slots.
     */
    private static final String[] messages;

    // Decodes the message table used for console output
    static
    {
        String[] table = new String[17];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        // The first chunk length is the character code of a space, 32.
        int chunkLength = ' ';
        int index = -1;
        int key = 37;
        boolean lastPart = false;

        while (true)
        {
            if (length == 0) break;
            // index starts at -1 and moves one here, which starts the first chunk at 0 and steps
            // past each length character: a 32-character chunk covers 0 to 31, the next length is
            // read at 32, and the next chunk starts at 33.
            index++;
            char[] array = encoded.substring(index, index + chunkLength).toCharArray();
            for (int i = 0; i < array.length; i++)
            {
                // Each character is XORed with key XOR a mask picked by its position modulo 7, so
                // with key 37, position 8 uses mask 99.
                int mask = i % 7 == 0 ? 33 : i % 7 == 1 ? 99 : i % 7 == 2 ? 84 : i % 7 == 3 ? 12 : i % 7 == 4 ? 118 : i % 7 == 5 ? 74 : 68;
                array[i] = (char) (array[i] ^ (key ^ mask));
            }
            table[count++] = new String(array).intern();

            if ((index += chunkLength) < length)
            {
                // A length character sits after each chunk and sets how long the next chunk is.
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (lastPart)
                break;

            // The second part of the table uses its own key
            lastPart = true;
            encoded = "";
            length = encoded.length();
            // The second part starts with a 21-character chunk and key 13, and because count is
            // not reset its strings go into the slots after the first part's.
            chunkLength = '\u0015';
            index = -1;
            key = 13;
        }
        messages = table;
    }

}
