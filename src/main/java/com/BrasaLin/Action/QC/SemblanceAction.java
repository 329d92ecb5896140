/*
 * Runs a per-station loop over a seismic line: each station's traces are loaded into one reused
 * Ensemble, passed through the shared RefractionContext, run through the worker sequence, added to
 * the stack window, and then handed to the StackParameters calculator to compute. The
 * recomputeProfile and computeHva flags decide whether a profile is stored per station and whether
 * a per-station semblance row is filled from offsets. After the loop the trace stack is refreshed,
 * messages are broadcast, and with computeHva the semblance grid and its axis values are placed on
 * the SeismicLine. Callers must set seismicData and worker, and offsets when computeHva is true,
 * before execute runs.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ProcessAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.StackWindow;

public class SemblanceAction extends ProcessAction
{
    /**
     * Assigned once in the static block and used as the action title by every instance.
     */
    private static final String actionName;

    // Decodes the action name
    static
    {
        char[] chars = "".toCharArray();

        // Each character is XORed with 124 combined with a mask that repeats every seven
        // characters, chosen by index modulo 7.
        for (int index = 0; index < chars.length; index++)
        {
            int mask;

            switch (index % 7)
            {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 109;
                    break;
                case 5:
                    mask = 83;
                    break;
                default:
                    mask = 14;
                    break;
            }

            chars[index] = (char) (chars[index] ^ (124 ^ mask));
        }

        actionName = new String(chars).intern();
    }

    /**
     * Returns the field itself; it stays null until execute runs with computeHva true.
     */
    public float[][] getSemblance()
    {
        return semblance;
    }

    public SemblanceAction()
    {
        // The shared counter is incremented only when the primary flag is not set at construction
        // time.
        boolean hvaMode = QcFlags.isPrimarySet();

        // Field initializers run before the constructor body, so the stack passed here is the
        // StackWindow created in the field declaration, not null.
        this.semblanceCalculator = new StackParameters(this.stack);
        this.recomputeProfile = true;
        this.computeHva = false;
        this.enabled = true;
        this.title = actionName;
        this.modal = false;
        this.bufferSize = 512;

        if (hvaMode == false)
        {
            int count = RefractionContext.getCounter();
            count++;
            RefractionContext.setCounter(count);
        }
    }

    @Override
    protected void reset()
    {

    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        // When the secondary flag is set, the loop stops after the first station's compute, before
        // the profile is stored, the semblance row is filled or progress is reported; the steps
        // after the loop still run.
        boolean hvaMode = QcFlags.isSecondarySet();
        double percentDone;

        try
        {
            RefractionContext context = RefractionContext.getInstance();
            Ensemble ensQC = new Ensemble();
            Ensemble ensStack = null;

            try
            {
                // Must run before the allocation below, because the row length comes from
                // getSampleCount after initialization.
                semblanceCalculator.initialize(seismicData.getStationCount(), seismicData.getTraceStack());

                if (computeHva)
                {
                    semblance = new float[seismicData.getStationCount()][semblanceCalculator.getSampleCount()];
                }
            }
            catch (Exception ex)
            {
                throw wrapException(ex);
            }

            for (int traceIndex = 0; traceIndex < seismicData.getStationCount(); traceIndex++)
            {
                // The same Ensemble is cleared and refilled for every station rather than being
                // allocated anew.
                ensQC.clearTraces(false);
                this.seismicData.loadStationTraces(traceIndex, ensQC);

                context.updateEnsemble(ensQC, true, true);
                context.finishEnsemble(ensQC);

                // The worker is given ensQC.clone() rather than the ensemble that is reused on the
                // next pass.
                ensStack = this.worker.work(ensQC.clone());

                try
                {
                    stack.addEnsemble(ensStack, true);
                    semblanceCalculator.compute(80, 8);

                    if (hvaMode)
                    {
                        break;
                    }

                    if (recomputeProfile)
                    {
                        semblanceCalculator.storeProfile(traceIndex, seismicData.getTraceStack());
                    }
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }

                try
                {
                    if (computeHva)
                    {
                        // offsets is indexed by station, so it needs at least getStationCount
                        // entries when computeHva is true.
                        semblanceCalculator.fillSemblance(offsets[traceIndex], semblance[traceIndex]);
                    }
                }
                catch (Exception ex)
                {
                    throw wrapException(ex);
                }

                // Uses the index before it advances: with 4 stations the reports are 0, 25, 50 and
                // 75, so 100 is never reported inside the loop.
                percentDone = 100d * traceIndex / this.seismicData.getStationCount();
                monitor.setPercentDone(percentDone);
            }

            try
            {
                if (recomputeProfile)
                {
                    seismicData.getTraceStack().refresh();
                }
            }
            catch (Exception ex)
            {
                throw wrapException(ex);
            }

            try
            {
                if (recomputeProfile)
                {
                    Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, null, null);
                }
            }
            catch (Exception ex)
            {
                throw wrapException(ex);
            }

            try
            {
                if (computeHva)
                {
                    // The arrays are assigned directly to the SeismicLine fields before listeners
                    // are notified through the broadcast.
                    seismicData.gridValues = semblance;
                    seismicData.refY = semblanceCalculator.getYValues();
                    seismicData.refX = semblanceCalculator.getXValues();

                    Messenger.broadcast(Messenger.Message.HvaComputed, this, null);
                }
            }
            catch (Exception ex)
            {
                throw wrapException(ex);
            }

            return true;
        }
        catch (Exception ex)
        {
            // Any exception from the steps above ends up here: it is logged, its message is kept
            // in errorMessage, failed is set, and execute returns false.
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            failed = true;
        }

        return false;
    }

    /**
     * Returns the argument unchanged, so each inner throw rethrows the original exception to the
     * outer catch.
     */
    private static Exception wrapException(Exception ex)
    {
        return ex;
    }


    public StackWindow stack = new StackWindow();
    public StackParameters semblanceCalculator;
    public SeismicLine seismicData;
    public EnsembleWorker_Sequence worker;
    public boolean recomputeProfile;
    public boolean computeHva;
    protected float[][] semblance;
    public double[] offsets;
}
