/*
 * Wraps a sequence of ensemble workers as a resettable iterator. The first worker supplies
 * ensembles, and each later worker is applied in turn to the ensemble it receives, passing its
 * first output on. The first call to hasNext, next or reset checks the sequence once through
 * ensureStarted and initWorker, recording failures in failed and errorMessage and rethrowing them
 * as exceptions. After each next, the source worker's percent done and status message are copied
 * into fields that other code can poll. While setHalt is on, hasNext reports no more ensembles.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportSegy;

public class EnsembleIterator implements ResetableIterator<Ensemble>
{
    RefractionContext owner;
    Ensemble current;
    
    boolean ordered;
    /**
     * Ordered workers: index 0 must be an ensemble source, and the rest transform each ensemble it
     * produces.
     */
    protected EnsembleWorker_Sequence workers;
    
    /**
     * The source worker, taken from index 0 by initWorker and used by hasNext, next and reset.
     */
    protected EnsembleWorker_Base worker;
    
    /**
     * A property that can be interogated by some other piece of code to
     * establish a percentage complete.  The value is the float percent.
     */
    double percent;
    boolean failed;
    String errorMessage;

    public boolean getHalt() { return halted; }
    public void setHalt( boolean flag ){ halted = flag; }
    /**
     * Cleared by reset; while true, hasNext returns false even if the source still has ensembles.
     */
    boolean halted = false;
    
    String messageLevel2 = "";
    public String getMessageLevel2(){ return messageLevel2; }
    public double getPercentDone(){ return percent; }
    
    public EnsembleIterator( RefractionContext owner, boolean ordered, EnsembleWorker_Sequence workers, String label )
    {
        this.owner = owner;
        this.ordered = ordered;
        this.workers = workers;
        this.label = label;
    }
    
    boolean initialized = false;
    boolean valid = false;
    String label;
    /**
     * Rejects an empty sequence, or one whose first worker is not an ensemble source, recording
     * the reason in errorMessage and failed. Any exception is passed to ExceptionMonitor and
     * turned into a false result rather than thrown.
     */
    protected boolean initWorker()
    {
        try
        {
            if( workers.size() < 1 )
            {
                errorMessage = strings[1];
                failed = true;
                return false;
            }
            
            worker = workers.worker( 0 );
            
            ParameterTree pt = worker.parameterTree();
            
            String shotName = pt.string_get( strings[2], ImportSegy.HeaderType.Shot.name() );
            
            if( !worker.isEnsembleSource() )
            {
                errorMessage = strings[0];
                failed = true;
                return false;
            }
            
            return true;
        }
        catch( Exception ex )
        {
            ExceptionMonitor.add( ex );
            
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    @Override
    public boolean hasNext() throws Exception
    {
        ensureStarted();
        
        try
        {
            if( worker.hasMoreEnsembles() && !halted ) return true;
            
            return false;
        }
        catch( Exception ex ){ throw ex; }
    }

    @Override
    public Ensemble next() throws Exception
    {
        RefractionContext[] contexts = ContextRegistry.contexts();
        ensureStarted();
        
        try
        {
            if( !valid ) throw new Exception( errorMessage );
            
            // Pulls from the source, then feeds the result through workers 1 onward; each worker's
            // output 0 becomes the next worker's input, so with three workers the ensemble passes
            // through the source, then worker 1, then worker 2.
            Ensemble ens = worker.nextEnsemble();
            
            for( int i=1; i<workers.size(); ++i )
            {
                EnsembleWorker_Base peWorker = workers.worker( i );
                
                peWorker.performWork( ens );
                ens = peWorker.output( 0 );
                
                // Without contexts only the first worker is applied.
                if( contexts == null ) return ens;
            }
            
            // Progress is read from the source worker only, after the chain has run.
            percent = worker.percentDone();
            messageLevel2 = worker.statusMessage;
            
            return ens;
        }
        catch( Exception ex ){ throw ex; }
    }
    
    /**
     * initialized is set before initWorker runs, so validation happens at most once. A failed
     * check throws here the first time only; later calls to next throw through the valid flag
     * instead.
     */
    void ensureStarted() throws Exception
    {
        if( !initialized )
        {
            initialized = true;
            boolean valid = initWorker();
            
            if( !valid ) throw new Exception( errorMessage );
            this.valid = valid;
        }
    }

    @Override
    public void reset() throws Exception
    {
        ensureStarted();
        // Clears halt and progress before rewinding the source with resetInputWorker, so progress
        // restarts from zero.
        halted = false;
        messageLevel2 = "";
        percent = 0.0;
        worker.resetInputWorker();
    }
    
    // Decodes the string table.
    private final static String[] strings;
    /**
     * Fills strings once at class load; initWorker reads its entries as error messages and as a
     * parameter name.
     */
    static
    {
        String a[] = new String[3];
        int i = 0;

        String strKey = "";
        int keyLen = strKey.length();
        int currentCellSize = 32;
        int xorKey = 69;
        int nextBlock = -1;
        for( ;; )
        {
            // Stops when the key is used up. Each pass XORs one block with xorKey combined with a
            // seven-entry cycle chosen by position in the block, and the char after a block gives
            // the next block's length.
            if( keyLen == 0 ) break;
            nextBlock++;
            char[] src = strKey.substring( nextBlock, nextBlock + currentCellSize ).toCharArray();

            for( int keyOffset = 0; keyOffset < src.length; ++keyOffset )
            {
                int b2;
                switch( keyOffset % 7 )
                {
                    case 0:
                        b2 = 17;
                        break;
                    case 1:
                        b2 = 125;
                        break;
                    case 2:
                        b2 = 80;
                        break;
                    case 3:
                        b2 = 122;
                        break;
                    case 4:
                        b2 = 75;
                        break;
                    case 5:
                        b2 = 118;
                        break;
                    default:
                        b2 = 120;
                        break;
                }
                src[keyOffset] = (char)(src[keyOffset] ^ (xorKey ^ b2));
            }

            a[i++] = new String( src ).intern();
            nextBlock += currentCellSize;
            if( nextBlock >= keyLen )
                break;
            currentCellSize = strKey.charAt( nextBlock );
        }
        strings = a;
    }

}
