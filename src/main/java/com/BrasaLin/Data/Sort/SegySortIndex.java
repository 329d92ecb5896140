package com.BrasaLin.Data.Sort;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SegySortIndex
{
    protected String basePath = "";
    protected String segyPath = "";
    protected String indexPath = "";
    protected String dataPath = "";
    protected boolean loaded;
    protected Segy segy = new Segy();
    protected long[] traceIndices = new long[200];
    protected HashMap_Integers<SortHeader> entryMap = new HashMap_Integers();
    protected ArrayList<SortHeader> entryList = new ArrayList<SortHeader>();
    /** Decoded string table */
    private static final String[] STRINGS;
    
    static
    {
        // Decode the packed string table, which is stored in two parts
        String[] decoded = new String[7];
        int count = 0;
        for (int pass=0; pass<2; pass++)
        {
            String packed = "";
            int packedLength = "".length();
            char chunkLength = (pass == 0) ? '\u000e' : '\n';
            int base = (pass == 0) ? 42 : 106;
            int position = -1;
            while (true)
            {
                if (packedLength == 0) break;
                position++;
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                for (int n=0; n<chars.length; n++)
                {
                    int key;
                    switch (n % 7)
                    {
                        case 0:
                            key = 103;
                            break;
                        case 1:
                            key = 37;
                            break;
                        case 2:
                            key = 101;
                            break;
                        case 3:
                            key = 27;
                            break;
                        case 4:
                            key = 37;
                            break;
                        case 5:
                            key = 91;
                            break;
                        default:
                            key = 104;
                            break;
                    }
                    chars[n] = (char)(chars[n] ^ (base ^ key));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) >= packedLength)
                    break;
                chunkLength = packed.charAt(position);
            }
        }
        STRINGS = decoded;
    }
    
    public boolean isLoaded()
    {
        return(loaded);
    }
    
    public SegySortIndex(String path)
    {
        try
        {
            basePath = path;
            segyPath = basePath + STRINGS[2];
            indexPath = basePath + STRINGS[1];
            dataPath = basePath + STRINGS[0];
            
            // Check that the files exist
            if (!Tools_FileSystem.exists_file(segyPath))
                return;
            if (!Tools_FileSystem.exists_file(indexPath))
                return;
            if (!Tools_FileSystem.exists_file(dataPath))
                return;
            
            // Check SGY
            segy.setFileName(segyPath);
            if (!segy.isFileOK())
                return;
            
            // Load index and check index
            RandomAccessFile indexFile = new RandomAccessFile(indexPath, STRINGS[3]);
            
            int version = indexFile.readInt();
            if (version != 1000)
            {
                indexFile.close();
                return;
            }
            
            // Populate index header list
            int count = indexFile.readInt();
            for (int n=0; n<count; n++)
                entryList.add(new SortHeader(indexFile));
            
            // Close index file
            indexFile.close();
            
            // Populate index header map
            for (SortHeader header : entryList)
                entryMap.put(header, header.firstTrace, header.lastTrace);
            
            // We made it
            loaded = true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void loadEnsemble(Ensemble ensemble, int firstTrace, int lastTrace)
    {
        try
        {
            if (!containsEntry(firstTrace, lastTrace))
                return;
            
            SortHeader header = entryMap.get(firstTrace, lastTrace);
            
            // Fill trace index
            if (traceIndices.length < header.traceCount)
                traceIndices = new long[header.traceCount + 100];
            for (int t=0; t<header.traceCount; t++)
                traceIndices[t] = t + header.sampleCount;
            segy.populateEnsemble(ensemble, traceIndices, header.traceCount, false, true);
            
            // Read indices
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 1000 + 4*header.traceCount);
            RandomAccessFile dataFile = new RandomAccessFile(dataPath, STRINGS[4]);
            dataFile.seek(header.sampleCount * 4);
            dataFile.read(buffer.array(), 0, 4 * header.traceCount);
            dataFile.close();
            
            // Put them into dictionary
            int entry = ensemble.dictionary().addEntry(STRINGS[6], STRINGS[5], DataType.Int);
            for (int i=0; i<ensemble.traceCount(); i++)
            {
                int value = buffer.getInt(i*4);
                ensemble.trace(i).header().putLong(entry, value);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public boolean containsEntry(int firstTrace, int lastTrace)
    {
        try
        {
            return(entryMap.containsKey(firstTrace, lastTrace));
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return(false);
        }
    }
}
