package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * This worker shifts every trace by the negated values of two header entries.
 * Each header value is only applied when its magnitude is below 2000.
 */
public class TimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {

    protected Ensemble ensemble = null;
    protected LinearLayoutWidget widget;
    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u000e';
        int pos = -1;
        outer:
        while (true) {
            if (packedLength == 0) break;
            int key = 104;
            pos++;
            String part = packed.substring(pos, pos + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 1;
                            break;
                        case 1:
                            mask = 80;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 14;
                            break;
                        case 4:
                            mask = 5;
                            break;
                        case 5:
                            mask = 123;
                            break;
                        default:
                            mask = 127;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if (mode == 0) {
                    if ((pos += partLength) < packedLength) {
                        partLength = packed.charAt(pos);
                    } else {
                        break outer;
                    }
                } else {
                    if ((pos += partLength) < packedLength) {
                        partLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    partLength = '\u000e';
                    pos = -1;
                }
                key = 73;
                pos++;
                part = packed.substring(pos, pos + partLength);
                mode = 0;
            }
        }
        strings = decoded;
    }


    //-------------------------------------------------------------------------
    //
    //  Constructor
    //
    //-------------------------------------------------------------------------
    public TimeShiftWorker() {
        try {
            name = strings[11];
            category = strings[6];
            description = strings[13];
            enabled = true;
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }



    //----------------------------------------------------------------------------------
    //
    //  Interface Functions
    //
    //----------------------------------------------------------------------------------
    @Override
    public String uniqueID()    { return strings[7]; }


    //----------------------------------------------------------------------------------
    //
    //  Gui
    //
    //----------------------------------------------------------------------------------
    @Override
    public void getParametersFromWidget() { 
        try {
            if (widget != null) return;
        } catch (Exception e) { ExceptionMonitor.add(e); } 
    }
    //----------------------------------------------------------------------------------
    @Override
    public boolean hasEditorWidget()     { return true; }
    //----------------------------------------------------------------------------------
    @Override
    public JComponent editorWidget() throws Exception { 
        try {
            if (widget == null) {
                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                widget.addStretch(10);
            }
            return widget;
        } catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    //----------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            broadcast(this, strings[2]);
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    //----------------------------------------------------------------------------------
    public void reloadEditorWidgetFromParams() {

    }
    //----------------------------------------------------------------------------------
    public void handleGenericObjectListener(Object obj, Object message) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[4]);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    //----------------------------------------------------------------------------------
    public void handleMessenger(Messenger.Message message, Object priority, Object obj) {

    }
    //----------------------------------------------------------------------------------
    public void handleParameterWidgetChanged(Object obj) {
        try {
            getParametersFromWidget();
            broadcast(this, strings[4]);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    //----------------------------------------------------------------------------------
    public boolean requiresTraceTableColumns() {
        return false;
    }


    //----------------------------------------------------------------------------------
    //
    //          work
    //
    //----------------------------------------------------------------------------------
    protected void work(Ensemble inputEnsemble) throws Exception {
        String lastValue = SliderShiftWorker.getLastValue();
        try {
            ensemble = inputEnsemble;

            // bail if the required header entries are not present
            if (ensemble.dictionary().containsEntry(strings[5], strings[12]) == false) return;
            if (ensemble.dictionary().containsEntry(strings[1], strings[0]) == false) return;

            // Get the indices of the two shift header entries
            int firstIndex = ensemble.dictionary().getEntryIndex(strings[9], strings[0]),
                    secondIndex = ensemble.dictionary().getEntryIndex(strings[10], strings[0]);

            // Loop over traces
            for (int t=0; t<inputEnsemble.traceCount(); ++t) {
                // Get trace
                EnsembleTrace trace = inputEnsemble.trace(t);

                // Get header shift values
                float firstShift = trace.header().getFloat(firstIndex),
                        secondShift = trace.header().getFloat(secondIndex),
                        timeShift = 0;

                if (lastValue == null) return;

                if (Math.abs(secondShift) < 2000) {
                    timeShift -= secondShift;
                }
                if (Math.abs(firstShift) < 2000) {
                    timeShift -= firstShift;
                }
               // Shift this trace
                if (trace.hasData()) {
                    FloatArrayWrapper traceData = trace.data();
                    traceData.addShiftToFirstSampleCoord(timeShift);
                }
            }   // end of loop over traces
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
     }                          
    }
    //----------------------------------------------------------------------------------
    public int outputCount() { return 1; }
    //----------------------------------------------------------------------------------
    public boolean outputValid(int id) throws Exception {
        try {
            if (id == 0) return ensemble != null;
            return false;
        } catch (Exception e) { throw passException(e); }
    }
    //----------------------------------------------------------------------------------
    public String outputName(int id) throws Exception {
        try {
            if (id == 0) return strings[8];
        } catch (Exception e) { throw passException(e); }
        return strings[3];
    }
    //----------------------------------------------------------------------------------
    @Override
    public Ensemble output(int id) throws Exception {
        try {
            if (id == 0) return ensemble;
            return null;
        } catch (Exception e) { throw passException(e); }
    }
    //----------------------------------------------------------------------------------
    private static Exception passException(Exception e) {
        return e;
    }
    //----------------------------------------------------------------------------------

}
