package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

/**
 * This class implements a map with integer keys pointing to 
 * individual integer entries.
 */
public class HashMap_Integer{   
    /** Pre-allocated key used for probing via {@code hashMap.get(...)}, {@code hashMap.remove(...)}, and {@code hashMap.containsKey(...)} */
    protected HashKey_Integer probeKey = new HashKey_Integer(0);
    
    /** Map of entries. */
    protected HashMap<HashKey_Integer, Integer> map = new HashMap<HashKey_Integer, Integer>();
    
    /** Encoded message text, decoded once when the class is loaded. */
    private static final String messagePrefix;
    
    static {
        char[] chars = "".toCharArray();
        int[] masks = {53, 27, 27, 53, 23, 70, 13};
        for(int j = 0; j < chars.length; j++)
            chars[j] = (char)(chars[j] ^ (57 ^ masks[j % 7]));
        messagePrefix = new String(chars).intern();
    }
    
    
    
    /**
     * Returns the number of entries that are in the map.
     */
    public int size(){
        return map.size();
    }
    
    public void clear(){
        map.clear();
    }
    
    
    
    /**
     * Returns true if the key passed in is contained in this map.
     * @param keyValue
     * @return true if the map contains the key, false if it does not
     */
    public boolean containsKey(int keyValue){
        try{
            probeKey.keyValue = keyValue;
            return map.containsKey(probeKey);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        
        return false;
    }
    
    
    
    /**
     * Remove the entry with the given key. If no entry
     * exists it is ignored.
     * @param keyValue key of the entry to remove
     */
    public void remove(int keyValue){
        try{
            probeKey.keyValue = keyValue;
            if(map.containsKey(probeKey))
                map.remove(probeKey);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
            
    
    
    /**
     * Gets the value stored under the given key.
     * @param keyValue key of the entry to retrieve
     * @return stored value
     */
    public int get(int keyValue) throws Exception{
        try{ 
            
            try{
                //Set up the probe key so that it represents the input and then do a get to see if it contains the key.
                probeKey.keyValue = keyValue;
                if(!map.containsKey(probeKey))
                    throw new Exception(messagePrefix + keyValue);
            }catch(Exception ex){
                throw ex;
            }
            
            return map.get(probeKey);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    
    
    /**
     * Sets the entry with the given key to the passed value.
     * @param keyValue key of the entry to set
     * @param value new integer value
     */
    public void put(int keyValue, int value){   
        try{ 
            remove(keyValue);
            map.put(new HashKey_Integer(keyValue), value);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
}
