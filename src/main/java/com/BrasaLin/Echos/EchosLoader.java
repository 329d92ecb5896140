/*
 * Loads a native library from a path that depends on a version, creates the shared native
 * environment, and opens surveys through it to list their lines and file records. initialize
 * checks one environment variable and then calls loadNativeLibrary. That method makes sure a user
 * is stored, checks a version read from a second environment variable, loads the library and
 * initializes the environment. All state is static: loadNativeLibrary writes environment,
 * userName, loaded and lastException, and the getters and survey methods read them.
 * getStudyInfoList, listLines and listFileRecords return null until loadNativeLibrary has created
 * the environment. Message texts come from a string table that is filled once, when the class
 * loads.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ApplicationPaths;
import com.BrasaLin.Windows.Echos.EnvVariableChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Uses JNI to communicate with Echos library
 */
public class EchosLoader
{
    /**
     * Assigned just before the native initialize call, so it stays non-null even when that call
     * reports an error.
     */
    public static XtParadigmEnvironment environment;
    static String userName;
    static boolean loaded;
    static boolean available;
    /**
     * Once set, it makes every later loadNativeLibrary call return false at once, so this failure
     * is permanent for the process.
     */
    static Exception lastException;
    static UnsatisfiedLinkError linkError;
    private static final String[] strings;

    static
    {
        // Strings are kept encoded and decoded once when the class loads
        String[] decoded = new String[36];
        // The second call starts writing at the count returned by the first, so both chunk sets
        // land in one array in order.
        int count = decodeStrings("", '\u0017', 50, decoded, 0);
        decodeStrings("", '&', 91, decoded, count);
        strings = decoded;
    }

    /**
     * Each character is XORed with key ^ mask[i % 7], so the mask repeats every seven characters;
     * with key 50 the first character of a chunk uses 50 ^ 14 = 60. The first chunk length comes
     * from firstLength and later lengths from a prefix character. The method returns the next free
     * index in out.
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] out, int count)
    {
        int[] mask = {14, 59, 25, 109, 50, 70, 80};
        int pos = 0;
        int len = firstLength;
        while(true)
        {
            if(data.length() == 0) break;
            char[] chars = data.substring(pos, pos + len).toCharArray();
            for(int i=0; i<chars.length; i++)
                chars[i] = (char)(chars[i] ^ (key ^ mask[i % 7]));
            out[count++] = new String(chars).intern();
            pos += len;
            if(pos >= data.length()) return count;
            // each following chunk is prefixed by its length
            len = data.charAt(pos);
            pos++;
        }
        return count;
    }

    public static UnsatisfiedLinkError getLinkError()
    {
        return linkError;
    }

    public static boolean isLoaded()
    {
        return loaded;
    }

    public static boolean isAvailable()
    {
        return available;
    }

    public static String getUserName()
    {
        return userName;
    }
//---------------------------------------------------------------------
    /**
     * Read the list of PECOS surveys from Echos
     *
     * @return
     * PECOS surveys
     */
    public static XtStudyInfoList getStudyInfoList()
    {
        if(environment == null) return null;
        return environment.getStudyInfoList();
    }
//---------------------------------------------------------------------
    public static XtParadigmSurvey openSurvey(String owner, String name, int mode)
        throws Exception
    {
        // Unlike listLines and listFileRecords, this does not check environment first.
        SurveyAccess.prepare(owner, name);
        XtParadigmSurvey survey = new XtParadigmSurvey(owner + "" + name, mode);
        boolean opened = survey.isOpen();
        String msg = survey.getErrorMessage();
        // A survey that fails to open raises an exception carrying the owner, the survey name and
        // the survey's own error message.
        if(!opened)
        {
            throw new Exception(strings[28] + owner + " " + name + strings[21] + msg);
        }
        try
        {
            if(!opened)
            {
                System.out.println(strings[28] + owner + " " + name);
            }
            int len = survey.getLineCount();
            for(int i=0; i<len; i++)
            {
                XtLineInfo info = survey.getLine(i);
                String text = info.getName(); // line name
                long lid = info.getId();
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        return survey;
    }
//---------------------------------------------------------------------
    public static List<XtLineInfo> listLines(String owner, String name, int mode)
        throws Exception
    {
    	List<XtLineInfo> list;
        if(environment == null) return null;
        SurveyAccess.prepare(owner, name);
        XtParadigmSurvey survey = new XtParadigmSurvey(owner + "" + name, mode);
        boolean opened = survey.isOpen();
        String msg = survey.getErrorMessage();
        if(!opened)
        {
            throw new Exception(strings[27] + owner + " " + name + strings[12] + msg);
        }
        // One XtLineInfo is added per index from 0 to getLineCount() - 1, in that order.
        list = new ArrayList<XtLineInfo>();
        try
        {
            int len = survey.getLineCount();
            for(int i=0; i<len; i++)
            {
                XtLineInfo info = survey.getLine(i);
                String text = info.getName(); // line name
                list.add(info);
            }
        }
        catch (Exception ex)
        {
            throw ex;
        }
        return list;
    }
//---------------------------------------------------------------------
    public static XtParadigmFileRecList listFileRecords(String owner, String name, int mode)
        throws Exception
    {
    	XtParadigmFileRecList frl;
        // Returns null rather than throwing when the native environment has not been created.
        if(environment == null) return null;
        SurveyAccess.prepare(owner, name);
        XtParadigmSurvey survey = new XtParadigmSurvey(owner + "" + name, mode);
        boolean opened = survey.isOpen();
        String msg = survey.getErrorMessage();
        if(!opened)
        {
            throw new Exception(strings[28] + owner + " " + name + strings[21] + msg);
        }
        {
            // Prints each line's name and id to standard output before the file records are read.
            int len = survey.getLineCount();
            for(int i=0; i<len; i++)
            {
                XtLineInfo info = survey.getLine(i);
                String text = info.getName(); // line name
                long id = info.getId();
                System.out.println(text);
                System.out.println(id);
            }
        }
		frl = survey.getFileRecList();
		int num = frl.size();
		System.out.println(strings[9] + num);
        return frl;
    }
//---------------------------------------------------------------------
    EchosLoader(String name)
    {
        // Writes the shared static userName, so each construction replaces the value for all
        // callers.
        userName = name;
    }
//---------------------------------------------------------------------
    public static boolean isEnvironmentSet()
    {
        // True as soon as loadNativeLibrary has assigned environment, even if the native
        // initialize call afterwards reported an error.
        if(environment == null) return false;
        return true;
    }
//---------------------------------------------------------------------
    public static boolean initialize()
    {
        // The local loaded shadows the static field; it only carries this method's result.
        boolean loaded = EnvVariableChecker.checkEnvironmentVariable(strings[2]);
        if(!loaded) return false;
        loaded = EchosLoader.loadNativeLibrary();
        if(loaded == false)
        {
            Exception ex = getLastException();
            boolean libLoaded = isLoaded();
            boolean avail = isAvailable();
            // Later checks override earlier ones, so when both apply the availability message wins
            // over the not-loaded one.
            String msg = strings[7];
            if(!libLoaded) msg = strings[8];
            if(!avail) msg = strings[34];
            String obs = "";
            if(ex != null) obs = ex.getMessage();
    		// The exception message is passed as the dialog title, not its body.
    		JOptionPane.showMessageDialog(null, msg, obs, JOptionPane.ERROR_MESSAGE);
        	return false;
        }
        return loaded;
    }
//---------------------------------------------------------------------
    public static boolean loadNativeLibrary()
    {
        // A recorded failure blocks retries. Failures that only show a dialog (no user, bad
        // version) leave lastException null, so those can be retried.
        if(lastException != null) return false;
        if(environment != null) return true;

        File file;
        try
        {
            // If no user is stored, one is requested, and the stored value is read again because
            // requestUser's result is not used directly.
            String name = SharedApplicationData.singleton().getEchosUser();
            if(name.equals(""))
                EchosUser.requestUser();
            name = SharedApplicationData.singleton().getEchosUser();
            if(name.equals(""))
            {
            	JOptionPane.showMessageDialog(null,
            			strings[32], strings[13], JOptionPane.ERROR_MESSAGE);
            	return false;
            }

            // A missing variable and an unsupported value each show a dialog and return false
            // without recording an exception.
            String ver = System.getenv(strings[10]);
            if(ver == null)
            {
            	StringBuilder msg = new StringBuilder();
            	msg.append(strings[23]);
            	msg.append(strings[33]);
            	msg.append(strings[6]);
            	msg.append(strings[1]);
        		JOptionPane.showMessageDialog(null, msg.toString(),
        			strings[29], JOptionPane.ERROR_MESSAGE);
            	return false;
            }
    		// Only these five exact values are accepted; the comparison is case-sensitive.
    		boolean valid =
    			ver.equals(strings[4]) ||
    			ver.equals(strings[30]) ||
    			ver.equals(strings[26]) ||
    			ver.equals(strings[11]) ||
    			ver.equals(strings[18]);
            if(!valid)
            {
            	StringBuilder msg = new StringBuilder();
            	msg.append(strings[31] + ver + strings[20]);
        		JOptionPane.showMessageDialog(null, msg.toString(),
        			strings[29], JOptionPane.ERROR_MESSAGE);
            	return false;
            }
    		// The default absolute path is under the application base path; one version uses a
    		// fixed suffix instead. If the relative path exists from the working directory, its
    		// absolute form replaces both.
    		String relPath = strings[14] + ver + strings[25];
    		String basePath = ApplicationPaths.getBasePath();
    		String absPath = basePath + strings[16] + relPath;
    		if(ver.equals(strings[5]))
    		{
    			absPath = basePath + strings[22];
    		}
    		String path = strings[15] + relPath;
    		if(ver.equals(strings[5]))
    		{
    			path = strings[35] + relPath;
    		}
    		else if(ver.equals(strings[3]))
    		{
    			path = strings[24] + relPath;
    		}
    		file = new File(path);
    		if(file.exists())
    			absPath = file.getAbsolutePath();

            try
            {
                File f = new File(absPath);
                // A missing file throws a plain Exception, which the outer catch records as
                // lastException.
                if(!f.exists())
                {
                    throw new Exception(strings[0] + absPath);
                }

                // System.load needs an absolute path, which is why absPath and not path is passed.
                System.load(absPath); // load
            }
            catch (UnsatisfiedLinkError e)
            {
                linkError = e;
                String obs = e.getMessage();
                lastException = new Exception(strings[17] + obs);
                return false;
            }
            // These are set before native initialization, so isLoaded() can be true even when
            // initialization fails.
            loaded = true;
            userName = name;
            environment = new XtParadigmEnvironment();
            // The environment is initialized with four list entries. Any nonzero result code is
            // treated as failure.
            XtStringList list = new XtStringList();
            list.add("");
            list.add("");
            list.add("");
            list.add("");
    		Result res = environment.initialize(list);
    		if(res.getCode() != 0)
    		{
    		    String err = res.getMessage();
    	    	lastException = new Exception(strings[19] + err);
    	    	return false;
    		}
    		// The session is started only after the environment reports success.
    		EchosSession.start(userName);
            return true;
        }
        catch (Exception ex)
        {
            lastException = ex;
            return false;
        }
    }
//---------------------------------------------------------------------
    public static Exception getLastException()
    {
        return lastException;
    }
//---------------------------------------------------------------------
    public static String findLineText(int lid, XtParadigmSurvey xps) throws Exception
    {
    	String text = "";
        // Scans lines in index order and returns the text of the first whose id equals lid, with
        // lid widened to long. If none matches, the initial empty text is returned.
        int len = xps.getLineCount();
        for(int i=0; i<len; i++)
        {
            XtLineInfo info = xps.getLine(i);
            long lx = info.getId();
            if(lx == lid)
            {
            	text = info.getText();
            	break;
            }
        }
    	return text;
    }
}
