package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener , Messenger.Listener, ActionListener
{
    protected Ensemble ensemble = null;
    protected float[] values = null;
    protected LinearLayoutWidget editorLayout;
    protected JCheckBox trendCheckBox;
    protected SliderWidget slider;

    public MoveoutTrendWorker2()
    {
        try
        {
            name = strings[6];
            description = strings[2];
            category = strings[0];
            enabled = true;
            listening = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() {
        return strings[9];
    }

    @Override public void handleMessenger(Messenger.Message message, Object sender, Object payload)
    {
        try
        {
            if (message == Messenger.Message.MoveoutTrendModified)
            {
                broadcast(this, strings[3]);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override /*IParameterWidgetListener*/
    public void handleParameterWidgetChanged(Object sender)
    {
    }

    @Override public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == trendCheckBox)
            {
                getParametersFromWidget();
                broadcast(this, strings[4]);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override public void getParametersFromWidget()
    {
        try
        {
            //getParametersFromWidget() means take parameter values from the widget and apply them to parameters.

            if (editorLayout == null)
                return; // The editor has not been built yet.

            //Take widget values and apply them to the parameters.

            if (trendCheckBox != null)
            {
                parameters.bool_put(strings[5], trendCheckBox.isSelected());
            }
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
            if (editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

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
        try
        {
            ensemble = input;
            RefractionContext.getInstance().getMoveoutTrend().addTraces(ensemble, parameters.bool_get(strings[1], false));
            RefractionContext.getInstance().getMoveoutTrend().applyShifts(ensemble, false);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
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
                    return strings[8];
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
        String[] table = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        outer:
        while (true)
        {
            if (dataLength == 0) break;
            int key = 95;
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
                                chunkLength = '\u0007';
                                pos = -1;
                                break;
                        }
                        key = 70;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 27;
                            break;
                        case 1:
                            mask = 57;
                            break;
                        case 2:
                            mask = 10;
                            break;
                        case 3:
                            mask = 127;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 10;
                            break;
                        default:
                            mask = 97;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        strings = table;
    }
}
