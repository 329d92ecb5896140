/*
 * Wraps one int as a hash map key whose hash code is the int itself; two keys are equal when their
 * values match.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Key object for the hash map
 */
public class HashKey_Integer{
    public HashKey_Integer(int value){
        keyValue = value;
    }
    
    
    
    /** First set value of the key. */
    public int keyValue = -999999;
    
    
    
    @Override
    public int hashCode(){
        return keyValue;
    }
    
    
    
    @Override
    public boolean equals(Object obj){
        try{
            // Null, other types and any caught exception all give false, and a caught exception is
            // also reported to ExceptionMonitor.
            if(obj == null)
                return false;
            else if(!(obj instanceof HashKey_Integer))
                return false;

            HashKey_Integer key = (HashKey_Integer)obj;
            try{ return key.keyValue == keyValue; }
            catch(Exception ex){
                throw ex;
            }
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
            
        return false;
    }
}
