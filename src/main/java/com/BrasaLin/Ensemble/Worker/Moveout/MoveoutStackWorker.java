package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.ModelParameters;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.StackWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class MoveoutStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener , Messenger.Listener, ActionListener
{
    public MoveoutStackWorker()
    {
        try
        {
            name = strings[1];
            description = strings[2];
            category = strings[4];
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
        return strings[0];
    }


    @Override public void handleMessenger(Messenger.Message message, Object sender, Object payload)
    {
    }

    @Override public void actionPerformed(ActionEvent event)
    {
    }

    @Override /*IParameterWidgetListener*/
    public void handleParameterWidgetChanged(Object sender)
    {
    }

    @Override public void getParametersFromWidget()
    {
        try
        {
            if (editorLayout == null)
                return; // The editor has not been built yet.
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
            if (ensemble.traceCount() < 1)
                return;
            ensemble.trace(0).data().length();
            StackCatalog catalog = RefractionContext.getInstance().getStackCatalog();
            String modelName = catalog.getModelNames().get(0);
            ModelParameters model = catalog.getModel(modelName);

            stack.compute(ensemble, model, 0.0F, 35.0);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }
    }

    protected LinearLayoutWidget editorLayout;
    protected SliderWidget slider;

    protected Ensemble ensemble = null;
    protected float[] values = null;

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
                    return strings[3];
            }
            return strings[5];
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

    protected StackWindow stack = new StackWindow();
    private static RefractionContext[] cache;
    private static final String[] strings;

    // Sets up the cache and decodes the class's string table.
    static
    {
        String[] table = new String[6];
        RefractionContext[] initialCache = new RefractionContext[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        setCache(initialCache);
        char chunkLength = '\u0017';
        int pos = -1;
        outer:
        while (true)
        {
            if (dataLength == 0) break;
            int key = 55;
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
                        key = 80;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 26;
                            break;
                        case 1:
                            mask = 47;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 119;
                            break;
                        case 4:
                            mask = 95;
                            break;
                        case 5:
                            mask = 109;
                            break;
                        default:
                            mask = 20;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        strings = table;
    }

    public static void setCache(RefractionContext innerArr[])
    {
        cache = innerArr;
    }

    public static RefractionContext[] getCache()
    {
        return cache;
    }
}
