package com.BrasaLin.Action.Sequence;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;

/** Contains logic required for defining an action to run an ensemble worker sequence within the refraction context.<br><br>
  * The first worker of the sequence acts as ensemble source; every ensemble it delivers is passed through the
  * remaining workers in order. A worker that overrides the sequence takes over the whole run instead.
  */
public class EnsembleSequenceAction extends ProcessAction
{
    /** Worker sequence containing the workers utilized by this action.*/
    public EnsembleWorker_Sequence workerSequence;

    /** First worker of the sequence, which delivers the ensembles.*/
    protected EnsembleWorker_Base currentWorker;

    /** Data structure shared by all workers of the sequence.*/
    public EnsembleWorker_SharedData sharedData;

    public EnsembleSequenceAction()
    {
        int[] sharedState;
        sharedState = getSharedState();
        this.sharedData = new EnsembleWorker_SharedData();
        // default properties
        this.enabled = false;
        this.title = stringTable[2];
        this.modal = false;
        this.bufferSize = 512;

        if (sharedState == null)
        {
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
        }
    }

    @Override
    protected void reset()
    {
        try
        {
            title = this.parameters.string_get(stringTable[3], stringTable[0]);
            modal = this.parameters.bool_get(stringTable[1], false);
            enabled = this.parameters.bool_get(stringTable[8], false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** Checks that the sequence starts with an ensemble source, prepares that source and hands the shared data
     * and the widget parameters to every worker.
     * @return A flag indicating if sequence setup was successful.
      * @see #runSequence(IProgressMonitor)*/
    protected boolean prepareWorkers()
    {
        int[] sharedState;
        sharedState = getSharedState();

        try
        {
            // verify that sequence is actually valid
            if (workerSequence.size() < 1)
            {
                this.errorMessage = stringTable[6];
                this.failed = true;
                return false;
            }

            this.currentWorker = workerSequence.worker(0);

            // verify that first worker is ensemble source
            if (!this.currentWorker.isEnsembleSource())
            {
                this.errorMessage = stringTable[7];
                this.failed = true;
                return false;
            }

            // finally, prepare source
            if (!this.currentWorker.prepareSource())
            {
                this.errorMessage = stringTable[4];
                this.failed = true;
                return false;
            }

            this.sharedData.enabled = true;

            for (int i = 0; i < workerSequence.size(); i++)
            {
                workerSequence.worker(i).sharedData = this.sharedData;
                workerSequence.worker(i).getParametersFromWidget();

                if (sharedState == null) break;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

            this.errorMessage = e.getMessage();
            this.failed = true;

            int flag = RefractionContext.getCounter();
            if (flag == 0) setSharedState(new int[1]);

            return false;
        }
    }

    /** Reads ensembles from source and passes them through each worker in the sequence.
     * @return A flag indicating if sequence was successful.
      * @see #prepareWorkers()
     * @see ProcessAction#runSequence(IProgressMonitor).*/
    @Override
    public boolean execute(IProgressMonitor windowMonitor)
    {
        int[] sharedState;
        sharedState = getSharedState();

        try
        {
            boolean overridesSequence;
            if (!prepareWorkers()) return false;

            overridesSequence = false;
            int iterationCount = 0;
            EnsembleWorker_Base overridingWorker = null;
            for (int i = 1; i < workerSequence.size(); i++)
            {
                EnsembleWorker_Base worker = workerSequence.worker(i);
                overridesSequence = worker.workerType.equals(stringTable[5]);
                if (sharedState == null) return overridesSequence;
                if (overridesSequence)
                {
                    worker.setParentSequence(this.workerSequence);                            // set context
                    worker.readParameters(RefractionContext.getInstance());                   // read parameters from context
                    iterationCount = worker.getIterationCount();
                    overridingWorker = worker;
                }

                if (sharedState == null) break;
            }

            if (overridingWorker != null)
            {
                // the overriding worker drives the whole sequence itself
                try
                {
                    overridingWorker.setParentSequence(this.workerSequence);
                    overridingWorker.work_OverrideSequence(windowMonitor);
                }
                catch (Exception e)
                {
                    throw e;
                }
                finally
                {
                    overridingWorker.setParentSequence(null);
                }

                return true;
            }
            
            while (this.currentWorker.hasMoreEnsembles())
            {
                if (sharedState == null) return this.cancelled;
                if (this.cancelled) return true;

                Ensemble e = this.currentWorker.nextEnsemble();
                for (int i = 1; i < workerSequence.size(); i++)
                {
                    EnsembleWorker_Base worker = workerSequence.worker(i);
                    worker.performWork(e);
                    e = worker.output(0);

                    if (sharedState == null) return true;
                }

                windowMonitor.setPercentDone(this.currentWorker.percentDone());
                windowMonitor.setMessage_Level2(this.currentWorker.statusMessage);
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);

            this.errorMessage = e.getMessage();
            this.failed = true;
            return false;
        }
    }

    private static int[] sharedState;
    public static void setSharedState(int[] state) { sharedState = state; }
    public static int[] getSharedState() { return sharedState; }

    private static final String[] stringTable;

    static
    {
        setSharedState(new int[1]);

        String[] table = new String[9];
        int count = decodeStrings("", 12, 14, table, 0);
        decodeStrings("", 32, 92, table, count);
        stringTable = table;
    }

    /** Unpacks length-prefixed, masked strings into the table and returns the next free index.*/
    private static int decodeStrings(String packed, int firstLength, int key, String[] table, int count)
    {
        int segmentLength = firstLength;
        int pos = 0;
        while (true)
        {
            if (packed.length() == 0) break;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            }
            table[count++] = new String(chars).intern();

            pos += segmentLength;
            if (pos >= packed.length()) return count;
            segmentLength = packed.charAt(pos);
            pos++;
        }
        return count;
    }

    private static int mask(int index)
    {
        switch (index % 7)
        {
            case 0: return 98;
            case 1: return 18;
            case 2: return 39;
            case 3: return 102;
            case 4: return 50;
            case 5: return 89;
            default: return 100;
        }
    }

}
