/*
 * Holds every option of the SEGY import wizard in public fields that the wizard pages read and
 * write directly, plus a Segy_Dictionary for the chosen file. load fills the fields from a
 * ParameterTree and save writes them back, and both name their entries through a static string
 * table built when the class loads. A static array of shared indices is reset during class loading
 * and set through setSharedIndices. The constructor and the file page's validation both read it,
 * so it acts as global state across all instances.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Settings container for the SEGY import wizard.
 */
public class SegyImportSettings
{
    // ---- Segy file selection ----

    public String dataFile;

    /**
     * Starts empty, but the constructor replaces it with a table entry.
     */
    public String headerFile   = "";

    public String outputFile   = "";

    /**
     * Null until load assigns it, and save skips it while it is null.
     */
    public java.util.ArrayList<String> fileList = null;

    /** Header field specifications */
    public java.util.ArrayList<SegyHeaderField> segyFieldSpecs = new java.util.ArrayList<SegyHeaderField>();

    /** SEGY dictionary containing header field mappings */
    public Segy_Dictionary dictionary = new Segy_Dictionary();

    /**
     * useHeaders, forceRebuild and bytesPerSample are neither saved nor loaded, so each instance
     * keeps these initial values unless a page sets them.
     */
    public boolean useHeaders  = false;

    public boolean forceRebuild= false;

    public int bytesPerSample  = 2;

    // ---- First-break picking ----

    public boolean autoPick    = false;

    public boolean showPreview = false;

    /**
     * When the tree has no entry, load falls back to 1000, not this 2000, so a fresh instance and
     * one loaded from an empty tree differ.
     */
    public float maxOffset     = 2000;

    public float smoothingWindow = 4;

    public boolean applyFilter = false;

    public float maxVelocity   = 5000;

    /**
     * The same gap applies to other fields: load defaults minVelocity to 300, pickThreshold to 10,
     * endTime to 10000 and autoPick to true, all different from these initialisers.
     */
    public float minVelocity   = 200;

    public boolean reverseOrder = false;

    public float pickThreshold = 100;

    public float timeStep      = 10;

    // ---- Trace editing ----

    public boolean skipDeadTraces = false;

    /**
     * traceCount, maxTraces, skipDeadTraces, sampleIndex and recordIndex are also left out of load
     * and save.
     */
    public int traceCount      = 0;

    public int maxTraces       = 50000;

    public boolean dropEmptyTraces = false;

    public float startTime     = 0;

    public float endTime       = 50000;

    public boolean applyMute   = false;

    public float offsetStep    = 25;

    // ---- Record assembly ----

    public int sampleIndex      = 0;

    public int recordIndex      = 0;

    /**
     * Describes one header field, and every numeric member starts at 1. segyFieldSpecs holds these
     * objects, but load and save do not touch that list.
     */
    public static class SegyHeaderField
    {
        public int columnIndex = 1;
        public int byteOffset  = 1;
        public int byteCount   = 1;
        public int valueType   = 1;

        public String label       = "";
        public String description = "";
        public String unit        = "";
    }
    
    public SegyImportSettings()
    {
        // Table entries give the default header and output names, replacing the empty field
        // initialisers.
        headerFile = keys[28];
        outputFile = keys[39];

        int[] shared = getSharedIndices();
        if (shared != null)
        {
            // Adds one to the context counter for each instance built while shared indices are
            // set. When they are null, construction leaves the context alone.
            RefractionContext.setCounter(RefractionContext.getCounter() + 1);
        }
    }

    // ---- Serialisation ------------------------------------------------------

    /**
     * Load all fields from a ParameterTree.
     *
     * @param file the parameter tree to read from
     */
    public void load(ParameterTree file)
    {
        // An exception stops loading at that point: fields already assigned keep their new values,
        // the rest keep their old ones, and the error goes to ExceptionMonitor, not the caller.
        try
        {
            // The second argument of each read is the value used when the tree lacks that entry.
            dataFile  = file.string_get(keys[22], keys[37]);
            headerFile= file.string_get(keys[35], keys[24]);
            outputFile= file.string_get(keys[0], keys[24]);

            fileList  = file.stringList_get(keys[20]);

            String segyFile = file.string_get(keys[10], keys[24]);
            // Replaces whatever file the dictionary held before load.
            dictionary.setOpenFileName(segyFile);
            
            // Stored doubles are narrowed to float, so any precision beyond float is lost here.
            offsetStep  = (float) file.double_get(keys[33], 25.0);
            maxOffset   = (float) file.double_get(keys[4], 1000.0);
            smoothingWindow = (float) file.double_get(keys[5], 4.0);
            maxVelocity = (float) file.double_get(keys[40], 5000.0);
            minVelocity = (float) file.double_get(keys[29], 300.0);
            pickThreshold = (float)file.double_get(keys[21], 10.0);
            timeStep    = (float) file.double_get(keys[13], 10.0);
            startTime   = (float) file.double_get(keys[31], 0.0);
            endTime     = (float) file.double_get(keys[6], 10000.0);

            applyMute   = file.bool_get(keys[15], false);
            autoPick    = file.bool_get(keys[36], true);
            showPreview = file.bool_get(keys[23], false);
            applyFilter = file.bool_get(keys[14], false);
            reverseOrder= file.bool_get(keys[27], false);
            dropEmptyTraces = file.bool_get(keys[43], false);
        }

        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Save all fields to a ParameterTree.
     *
     * @param file the parameter tree to write to
     */
    public void save(ParameterTree file)
    {
        // As in load, an exception stops writing part way through and is reported, not thrown,
        // which can leave the tree partly updated.
        try
        {
            file.string_put(keys[34], dataFile);
            file.string_put(keys[25], headerFile);
            file.string_put(keys[26], outputFile);

            // A null list is not written, so a later load gets whatever stringList_get returns for
            // a missing entry.
            if (fileList != null)
                file.stringList_put(keys[8], fileList);

            // Stores the dictionary's current name, which load later passes to setOpenFileName.
            file.string_put(keys[7], dictionary.getFileName());

            file.double_put(keys[19], offsetStep);
            file.double_put(keys[3], maxOffset);
            file.double_put(keys[12], smoothingWindow);
            file.double_put(keys[11], maxVelocity);
            file.double_put(keys[16], minVelocity);

            file.double_put(keys[9], pickThreshold);
            file.double_put(keys[17], timeStep);
            file.double_put(keys[32], startTime);
            file.double_put(keys[42], endTime);

            file.bool_put(keys[2], applyMute);
            file.bool_put(keys[1], autoPick);
            file.bool_put(keys[30], showPreview);
            file.bool_put(keys[41], applyFilter);
            file.bool_put(keys[18], reverseOrder);
            file.bool_put(keys[38], dropEmptyTraces);
        }
        catch (Exception e)
        { ExceptionMonitor.add(e); }
    }

    // ---- Shared field-index state -------------------------------------------

    // Shared state checked by the constructor and the wizard page.
    private static int[] sharedIndices = null;

    /**
     * Stores the array reference exactly as given. The field is static, so this affects every
     * instance and the file page's validation.
     */
    public static void setSharedIndices(int[] indices)
    {
        sharedIndices = indices;
    }

    public static int[] getSharedIndices()
    {
        return sharedIndices;
    }

    // ---- String table -------------------------------------------------------

    // Initialised by static block at end of class.
    private static final String[] keys;

    static
    {
        String[] keys_ = new String[44];
        int i = 0;

        // Resets the shared indices before the table is built. The field's own initialiser has
        // already run, because it comes earlier in the class text.
        setSharedIndices(null);

        // Two packed parts, each a sequence of length-prefixed chunks
        String packed = "";
        int length = packed.length();
        // Both parts start with a nine-character first chunk. Example: the first chunk covers
        // positions 0 to 8, the next length sits at 9, and the next chunk starts at 10.
        char chunkLength = '\t';
        int position = -1;
        int key = 102;
        boolean secondPart = false;

        while (true)
        {
            if (length == 0) break;
            position++;
            keys_[i++] = decode(packed.substring(position, position + chunkLength), key);

            position += chunkLength;
            if (position < length)
            {
                chunkLength = packed.charAt(position);
                continue;
            }

            // After the first part the loop switches to the second, with key 40. After the second
            // part it stops.
            if (secondPart)
                break;

            packed = "";
            length = packed.length();
            chunkLength = '\t';
            position = -1;
            key = 40;
            secondPart = true;
        }

        keys = keys_;
    }

    /**
     * Uses the same seven-step XOR cycle as the file page's decoder, but with its own masks.
     * Example: with key 102 at index 0, 102 XOR 93 is 59, so that character is XORed with 59.
     */
    private static String decode(String chunk, int key)
    {
        char[] chars = chunk.toCharArray();

        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 7)
            {
                case 0:  mask = 93;  break;
                case 1:  mask = 10;  break;
                case 2:  mask = 61;  break;
                case 3:  mask = 74;  break;
                case 4:  mask = 36;  break;
                case 5:  mask = 117; break;
                default: mask = 61;  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }

        // Interned so that equal entries share one String instance.
        return new String(chars).intern();
    }
}
