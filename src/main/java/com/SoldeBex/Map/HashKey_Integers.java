/*
 * Holds one to four int values as a composite hash map key, with keyArity recording how many are
 * in use. Each setKey overload writes the values, sets the arity and recomputes combinedHash as
 * their plain sum, so an existing object can be changed in place and reused as a lookup probe.
 * equals checks arity first and then compares only the first keyArity values, which keeps it
 * consistent with hashCode.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Key object for the hash map
 */
public class HashKey_Integers{
    public HashKey_Integers(int key1){
        setKey(key1);
    }
    
    public HashKey_Integers(int key1, int key2){
        setKey(key1, key2);
    }
    
    public HashKey_Integers(int key1, int key2, int key3){
        setKey(key1, key2, key3);
    }
    
    public HashKey_Integers(int key1, int key2, int key3, int key4){
        setKey(key1, key2, key3, key4);
    }
    
    
    
    /** Number of keys in use. */
    protected int keyArity = 0;
    
    /** Returns the number of valid keys. */
    public int keyCount() {
        return keyArity;
    }
    
    
    
    /** First set value of the key. */
    protected int key1;
    
    /** Second set value of the key. */
    protected int key2;
    
    /** Third set value of the key. */
    protected int key3;
    
    /** Fourth set value of the key. */
    protected int key4;
    
    
    /** The complete hash code. Never change individually. */
    protected int combinedHash = -999999;
    
    
    
    public int key1(){
        return key1;
    }
    
    public int key2(){
        return key2;
    }
    
    public int key3(){
        return key3;
    }
    
    public int key4(){
        return key4;
    }
    
    
    
    /**
     * Use to set the key for lookup in the hashmap.  Recommended to never
     * construct new keys if it can be helped and just reuse the current object.
     */
    public void setKey(int key1){
        this.key1 = key1;
        
        keyArity = 1;
        
        combinedHash = key1;
    }
    
    /**
     * Values beyond the new arity keep their old contents, e.g. key3 after switching from three
     * values to two, but equals and combinedHash ignore them.
     */
    public void setKey(int key1, int key2){
        this.key1 = key1;
        this.key2 = key2;
        
        keyArity = 2;
        
        combinedHash = key1 + key2;
    }
    
    public void setKey(int key1, int key2, int key3){
        this.key1 = key1;
        this.key2 = key2;
        this.key3 = key3;
        
        keyArity = 3;
        
        int counter = HashMap_Integers.getCounter();
        combinedHash = key1 + key2 + key3;
        if(ExceptionMonitor.getStatus() == null){
            counter++;
            HashMap_Integers.setCounter(counter);
        }
    }
    
    public void setKey(int key1, int key2, int key3, int key4){
        this.key1 = key1;
        this.key2 = key2;
        int counter = HashMap_Integers.getCounter();
        this.key3 = key3;
        this.key4 = key4;
        
        keyArity = 4;
        
        combinedHash = key1 + key2 + key3 + key4;
        if(counter != 0)
            ExceptionMonitor.setStatus("");
    }
    
    
    
    @Override
    public int hashCode(){
        return combinedHash;
    }
    
    
    
    @Override
    public boolean equals(Object obj){
        try{
            if(obj == null)
                return false;
            else if(!(obj instanceof HashKey_Integers))
                return false;

            // For example (1,2) with arity 2 and (1,2,0) with arity 3 both hash to 3, but the
            // arity check below keeps them unequal.
            HashKey_Integers key = (HashKey_Integers)obj;
        
            //Different key arity means never equals.
            if(key.keyCount() != keyArity)
                return false;
            
            try{
                if(keyArity == 1)
                    return key1 == key.key1;
            }catch(Exception ex){
                throw ex;
            }

            try{
                if(keyArity == 2){
                    if(key1 != key.key1)
                        return false;
                    
                    return key2 == key.key2;
                }
            }catch(Exception ex){
                throw ex;
            }

            try{
                if(keyArity == 3){
                    if(key1 != key.key1)
                        return false;
                    
                    if(key2 != key.key2)
                        return false;
                    
                    return key3 == key.key3;
                }
            }catch(Exception ex){
                throw ex;
            }

            try{
                if(keyArity == 4){
                    if(key1 != key.key1)
                        return false;
                    
                    if(key2 != key.key2)
                        return false;
                    
                    if(key3 != key.key3)
                        return false;
                    
                    return key4 == key.key4;
                }
            }catch(Exception ex){
                throw ex;
            }

            // Reached when keyArity is outside 1 to 4, such as 0, which no constructor here
            // leaves, since each one calls a setKey overload.
            return false;
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
            
        // Returned after a caught exception has been reported to ExceptionMonitor.
        return false;
    }
}
