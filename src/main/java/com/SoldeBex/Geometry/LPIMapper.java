package com.SoldeBex.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Int;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;

/**
 * Maps key triples to LPI IDs.
 */
public class LPIMapper {
    
    /** Encoded string table, decoded once when the class is loaded. */
    private static final String[] strings;
    
    static {
        String[] decoded = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 116;
        boolean secondPart = false;
        int[] masks = {68, 96, 53, 89, 3, 110, 67};
        while(true){
            if(packedLength == 0) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for(int j = 0; j < chars.length; j++)
                chars[j] = (char)(chars[j] ^ (key ^ masks[j % 7]));
            decoded[count++] = new String(chars).intern();
            
            position += chunkLength;
            if(position < packedLength){
                chunkLength = packed.charAt(position);
                continue;
            }
            
            if(secondPart)
                break;
            
            //Switch to the second packed block, which uses another key.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000e';
            position = -1;
            key = 63;
            secondPart = true;
        }
        strings = decoded;
    }
    
    /**
     * Number of entries on the LPI map.
     */
    public int count(){
        return this.entryCount;
    }
   
    protected int entryCount = 0;
    
    /** Allows use of the first key to get the LPI ID. */
    public boolean useFirstKey = true;
    
    /** Allows use of the third key to get the LPI ID. */
    public boolean useThirdKey = true;
    
    /** Map used to store LPI values. */
    protected HashMap_Integers<Integer> map = new HashMap_Integers<Integer>();
    
    /** Column to store first key in the key mapping system. */
    protected Column_Int key1Column;
    
    /** Column to store second key in the key mapping system. */
    protected Column_Int key2Column;
    
    /** Column to store third key in the key mapping system. */
    protected Column_Int key3Column;
    
    /** Column to store fourth key in the key mapping system. */
    protected Column_Int key4Column;
    
    public LPIMapper(){	
        try{
            key1Column = new Column_Int(strings[9]);
            key2Column = new Column_Int(strings[10]);
            key3Column = new Column_Int(strings[3]);
            key4Column = new Column_Int(strings[5]);
	}catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    public void prepEnsembleID(Ensemble ens, String columnPrefix){
        int sample = TableParser.isCancelled() ? 1 : 0;
        
        try{
            int idEntry1 = ens.dictionary().addEntry(strings[12], columnPrefix + strings[0], DataType.Int);
            int idEntry2 = ens.dictionary().addEntry(columnPrefix, columnPrefix + strings[9], DataType.Int);
            int key2Index = -9999;
            if(ens.dictionary().containsEntry(columnPrefix, strings[14]))
                key2Index = ens.dictionary().getEntryIndex(columnPrefix, strings[8]);
            int key1Index = -9999;
            if(ens.dictionary().containsEntry(columnPrefix, strings[4]))
                key1Index = ens.dictionary().getEntryIndex(columnPrefix, strings[11]);
            int key3Index = -9999;
            if(ens.dictionary().containsEntry(columnPrefix, strings[2]))
                key3Index = ens.dictionary().getEntryIndex(columnPrefix, strings[1]);

            for(int i = 0; i < ens.traceCount(); i++){
                Column_Abstract h = ens.trace(i).header();

                if(sample != 0)
                    return;

                int key2 = -9999;
                if(key2Index >= 0)
                    key2 = h.getInt(key2Index);
                int key1 = -9999;
                if(key1Index >= 0)
                    key1 = h.getInt(key1Index);
                int key3 = -9999;
                if(key3Index >= 0)
                    key3 = h.getInt(key3Index);

                int lpi = getID(key1, key2, key3);
                h.putInt(idEntry1, lpi);
                h.putInt(idEntry2, lpi);                
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    
    public void read(String filePath){
        int sample = TableParser.isCancelled() ? 1 : 0;
        
        try{
            RandomAccessFile file = new RandomAccessFile(filePath, strings[6]);
            int version = file.readInt();
            try{
                if(version == 1000){
                    entryCount = file.readInt();
                    useFirstKey = file.readBoolean();
                    useThirdKey = file.readBoolean();
                    key1Column.read(file);
                    key2Column.read(file);
                    key3Column.read(file);
                    key4Column.read(file);
                }
            }catch(Exception ex){
                throw ex;
            }
            file.close();

            for(int i = 0; i < entryCount; i++){
                int key1 = key1Column.getInt(i);
                int key2 = key2Column.getInt(i);
                int key3 = key3Column.getInt(i);
                int key4 = key4Column.getInt(i);
                try{
                   map.put(new Integer(key1), key2, key3, key4); 
                }catch(Exception ex){
                    throw ex;
                }

                if(sample != 0)
                    break;
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    
    public void save(String filePath){
        try{
            RandomAccessFile file = new RandomAccessFile(filePath, strings[7]);
            int version = 1000;
            try{
                file.writeInt(version);
                if(version == 1000){
                    file.writeInt(entryCount);
                    file.writeBoolean(useFirstKey);
                    file.writeBoolean(useThirdKey);
                    key1Column.save(file);
                    key2Column.save(file);
                    key3Column.save(file);
                    key4Column.save(file);
                }
            }catch(Exception ex){
                throw ex;
            }
            file.close();
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Method used to get the ID of an LPI map.  If UseFirstKey and UseThirdKey
     * are true, key1 and key3 will be used for look up.  If these are false 
     * key1 and/or key3 will be ignored.
     */
    public int getID(int key1, int key2, int key3) throws Exception{
        try{
            if(!useFirstKey)
                key1 = -9999;
            
            if(!useThirdKey)
                key3 = -9999;
            
            return map.get(key1, key2, key3).intValue();
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
            
    public void add(int key1, int key2, int key3, int key4) throws Exception{
        int sample = TableParser.isActive() ? 1 : 0;
        
        try{
            if(!useFirstKey)
                key2 = -9999;
            
            if(!useThirdKey)
                key4 = -9999;
            
            try{
                if(map.containsKey(key2, key3, key4))
                    throw new Exception(strings[13]);
            }catch(Exception ex){
                throw ex;
            }
            
	    key1Column.putInt(entryCount, key1);
	    key2Column.putInt(entryCount, key2);
	    key3Column.putInt(entryCount, key3);
	    key4Column.putInt(entryCount, key4);
            entryCount++;
            
            map.put(new Integer(key1), key2, key3, key4);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
        
        if(sample == 0)
            ExceptionMonitor.setStatus("");
    }
}
