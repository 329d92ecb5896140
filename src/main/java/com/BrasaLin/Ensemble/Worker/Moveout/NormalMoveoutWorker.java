/*
 * Applies a normal moveout correction to an ensemble, driven by a velocity and a mute value kept
 * in the worker's parameters. The editor lazily builds two sliders; each slider change copies both
 * values into the parameters and broadcasts a notice. work reads the stored values, rejects a
 * near-zero velocity, hands the ensemble to Tools_Ensemble.applyNormalMoveout, and reports failure
 * through success and errorMessage rather than by throwing. The single output is the ensemble
 * reference that work last received.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    /**
     * Set only by work, so outputValid reports false and output returns null until work has run at
     * least once.
     */
    protected Ensemble ensemble = null;
    protected float[] values = null;
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget velocitySlider;
    protected SliderWidget muteSlider;

    public NormalMoveoutWorker()
    {
        try
        {
            name = strings[5];
            description = strings[12];
            category = strings[11];
            enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[13];
    }

    /**
     * Parameters are refreshed before the broadcast so that listeners reacting to the notice read
     * the new slider values.
     */
    @Override /*IParameterWidgetListener*/
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
            getParametersFromWidget();
            broadcast(this, strings[9]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Both sliders are created in the same block as editorLayout, so a non-null layout means the
     * slider reads below have objects to read.
     */
    @Override public void getParametersFromWidget()
    {
        try
        {
            //getParametersFromWidget() means take parameter values from the widget and apply them to parameters.

            if (editorLayout == null)
                return; // The editor has not been built yet.

            //Take widget values and apply them to the parameters.

            parameters.double_put(strings[5], velocitySlider.getDoubleValue());
            parameters.double_put(strings[10], muteSlider.getDoubleValue());
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // Built once and then reused, so the sliders keep their state across calls; their
            // starting values come from the stored parameters, each falling back to 2000 when
            // absent.
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double v = parameters.double_get(strings[5], 2000.0);
                double mute = parameters.double_get(strings[10], 2000.0);

                // Velocity can be set between 100 and 30000 and mute between 0 and 10000; the
                // values read above are passed as the sliders' initial positions.
                velocitySlider = new SliderWidget(this, null, strings[0], 0, v, 100.0, 30000.0);
                muteSlider = new SliderWidget(this, null, strings[1], 0, mute, 0.0, 10000.0);

                velocitySlider.setRangeLocked(false);

                Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                Tools_FontChanger.changeSizeOfFont(muteSlider, -1, null, true);

                // Both sliders are added with 0 and the trailing stretch takes the remaining
                // space, keeping the controls packed at the top.
                editorLayout.addComponent(velocitySlider, 0);
                editorLayout.addComponent(muteSlider, 0);

                editorLayout.addStretch(10);
            }

            return editorLayout;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
    }

    private static Exception unwrapException(Exception _ex)
    {
        return _ex;
    }

    @Override
    protected void work(Ensemble input) throws Exception
    {
        // The value returned here is not used.
        MoveoutStackWorker.getCache();

        try
        {
            ensemble = input;

            // Velocity falls back to 0.0, so a worker whose velocity was never stored fails the
            // check below instead of running with a default.
            double velocity = parameters.double_get(strings[6], 0.0);
            double mute = parameters.double_get(strings[3], 2000.0);

            // The absolute value is compared, so negative velocities pass: -1500 gives 1500 and
            // goes ahead, while 0.0005 is below the tolerance and stops here.
            if (Math.abs(velocity) < .001)
            {
                success = false;
                errorMessage = strings[8];
                return;
            }

            // A false result is reported as a failure, but ensemble has already been assigned, so
            // outputValid still reports true for index 0.
            boolean moved = Tools_Ensemble.applyNormalMoveout(ensemble, velocity, mute);
            if (!moved)
            {
                success = false;
                errorMessage = strings[2];
            }
        }
        catch (Exception e)
        {
            // Exceptions are logged and converted into a failed status with the exception message;
            // work itself does not rethrow them.
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }

        if (RefractionContext.getCounter() == 0)
            MoveoutStackWorker.setCache(new RefractionContext[3]);
    }

    @Override
    public int outputCount()
    {
        return 1;
    }

    @Override
    public boolean outputValid(int outputIndex) throws Exception
    {
        try
        {
            // Only index 0 is defined; any other index yields false here, null from output and the
            // fallback name from outputName.
            switch (outputIndex)
            {
                case 0:
                    return ensemble != null;
            }
            return false;
        }
        catch (Exception _ex)
        {
            throw unwrapException(_ex);
        }
    }
    @Override
    public String outputName(int outputIndex) throws Exception
    {
        try
        {
            switch (outputIndex)
            {
                case 0:
                    return strings[4];
            }
            return strings[7];
        }
        catch (Exception _ex)
        {
            throw unwrapException(_ex);
        }
    }
    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        try
        {
            switch (outputIndex)
            {
                case 0:
                    return ensemble;
            }
            return null;
        }
        catch (Exception _ex)
        {
            throw unwrapException(_ex);
        }
    }

    private static final String[] strings;

    // Decodes the class's string table.
    static
    {
        // Fourteen slots, matching the highest index 13 read by uniqueID.
        String[] table = new String[14];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0017';
        int pos = -1;
        outer:
        while (true)
        {
            // The loop runs only while there is data to read; each chunk's length is taken from
            // the character just before it in the data.
            if (dataLength == 0) break;
            int key = 71;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String decoded = new String(chars).intern();
                        // Stage -1 covers the first pass and stage 0 the second, which restarts
                        // with key 111 and a fresh chunk length.
                        switch (stage)
                        {
                            case 0:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                break outer;
                            default:
                                table[count++] = decoded;
                                if ((pos += chunkLength) < dataLength)
                                {
                                    chunkLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0013';
                                pos = -1;
                                break;
                        }
                        key = 111;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 116;
                            break;
                        case 1:
                            mask = 10;
                            break;
                        case 2:
                            mask = 4;
                            break;
                        case 3:
                            mask = 85;
                            break;
                        case 4:
                            mask = 76;
                            break;
                        case 5:
                            mask = 71;
                            break;
                        default:
                            mask = 52;
                            break;
                    }
                    // Each character is XORed with the current key combined with a mask chosen by
                    // its position modulo 7, so the same character decodes differently at
                    // different positions.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        // Assigned once, at the end of class initialisation, before any constructor can read it.
        strings = table;
    }
}
