package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

/**
 * This class implements a map whose entries are found by one, two or three integer keys.
 */
public class HashMap_Integers<V>{
    /** Number of three-integer keys set so far (kept by HashKey_Integers). */
    protected static int counter = 0;
    
    /** Pre-allocated key used for probing the map. */
    protected HashKey_Integers probeKey = new HashKey_Integers(0);
    
    /** Map of entries. */
    protected HashMap<HashKey_Integers, V> map = new HashMap<HashKey_Integers, V>();
    
    
    
    public static int getCounter(){
        return counter;
    }
    
    public static void setCounter(int value){
        counter = value;
    }
    
    public void clear(){
        map.clear();
    }
    
    
    
    public boolean containsKey(int key1){
        probeKey.setKey(key1);
        return map.containsKey(probeKey);
    }
    
    public boolean containsKey(int key1, int key2){
        probeKey.setKey(key1, key2);
        return map.containsKey(probeKey);
    }
    
    public boolean containsKey(int key1, int key2, int key3){
        probeKey.setKey(key1, key2, key3);
        return map.containsKey(probeKey);
    }
    
    
    
    /** Returns the value stored under the keys, or null if there is none. */
    public V get(int key1){
        probeKey.setKey(key1);
        return map.get(probeKey);
    }
    
    public V get(int key1, int key2){
        probeKey.setKey(key1, key2);
        return map.get(probeKey);
    }
    
    public V get(int key1, int key2, int key3){
        probeKey.setKey(key1, key2, key3);
        return map.get(probeKey);
    }
    
    
    
    public void put(V value, int key1){
        try{
            map.put(new HashKey_Integers(key1), value);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    public void put(V value, int key1, int key2){
        try{
            map.put(new HashKey_Integers(key1, key2), value);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    public void put(V value, int key1, int key2, int key3){
        try{
            map.put(new HashKey_Integers(key1, key2, key3), value);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
}
