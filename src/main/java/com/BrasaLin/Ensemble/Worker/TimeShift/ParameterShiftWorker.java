package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * This worker shifts all traces by header entry values, each multiplied by a factor.
 * Up to four header entries are set up, one per editor tab, and each can be switched on with a check box.
 */

public class ParameterShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {

    protected Ensemble ensemble;
    protected JTabbedPane tabbedPane;
    protected ArrayList<ParameterWidget> pageWidgets;
    protected ArrayList<JCheckBox> checkBoxes;
    protected ArrayList<JTextField> textFields;
    protected ArrayList<String> stringKeys, sectionLabels, valueKeys, checkKeys;
    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0005';
        int pos = -1;
        outer:
        while (true) {
            if (packedLength == 0) break;
            int key = 114;
            pos++;
            String part = packed.substring(pos, pos + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 72;
                            break;
                        case 1:
                            mask = 118;
                            break;
                        case 2:
                            mask = 49;
                            break;
                        case 3:
                            mask = 96;
                            break;
                        case 4:
                            mask = 86;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 54;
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
                    partLength = '\f';
                    pos = -1;
                }
                key = 67;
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
    public ParameterShiftWorker() {
        super();
        String lastValue = SliderShiftWorker.getLastValue();
        ensemble = null;

        // Parameter keys, one set per shift page
        stringKeys = new ArrayList<>();
        sectionLabels = new ArrayList<>();
        valueKeys = new ArrayList<>();
        checkKeys = new ArrayList<>();

        try {
            name = strings[19];
            category = strings[10];
            description = strings[5];
            enabled = true;

            for (int k =0;k<4;k++){
               stringKeys.add(strings[0]+Integer.toString(k));
               sectionLabels.add(strings[11]+Integer.toString(k));
               valueKeys.add(strings[16]+Integer.toString(k)) ;
               checkKeys.add(strings[6]+Integer.toString(k)) ;

               if (lastValue == null){return;}
           }
        } catch (Exception e) { ExceptionMonitor.add(e); }

    }


    //----------------------------------------------------------------------------------
    //
    //  Interface Functions
    //
    //----------------------------------------------------------------------------------
    @Override
    public String uniqueID() { return strings[1]; }


    //----------------------------------------------------------------------------------
    //
    //  Gui
    //
    //----------------------------------------------------------------------------------
    @Override
    public void getParametersFromWidget() {
        String lastValue = SliderShiftWorker.getLastValue();
        try {

            if (tabbedPane == null) return;

            RefractionContext.refresh();

            for (int k=0 ; k < pageWidgets.size();k++){
                parameters.bool_put(checkKeys.get(k), checkBoxes.get(k).isSelected());
                parameters.double_put(valueKeys.get(k),Double.parseDouble(textFields.get(k).getText()));

                if (lastValue == null){return;}
            }
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    //----------------------------------------------------------------------------------
    @Override
    public boolean hasEditorWidget()     {
        return true;
    }
    //----------------------------------------------------------------------------------
    @Override
    public JComponent editorWidget() throws Exception {
        String lastValue = SliderShiftWorker.getLastValue();
        try {
            if (tabbedPane == null) {
                //---------------------------------------------------------------------
                // Create tabs and fill dialog with parameter structures
                tabbedPane = new JTabbedPane();
                checkBoxes = new ArrayList<>();
                textFields = new ArrayList<>();
                pageWidgets = new ArrayList<>();
                JCheckBox addCheck;
                JTextField addField;
                ParameterWidget widget;
                LinearLayoutWidget layout;
                double val;
                boolean checkVal;
                boolean stopped = false;

                for (int k = 0; k < stringKeys.size(); k++) {

                    layout = LinearLayoutWidget.vert(0, null);
                    tabbedPane.addTab(String.format(strings[20], k+1), layout);

                    // Parameter transfer widget
                    widget = new ParameterWidget(null, 0, parameters, this, stringKeys.get(k), sectionLabels.get(k),strings[2], strings[4]);

                    // Parameter check box and associated action listener
                    addCheck = new JCheckBox(strings[8]);
                    addCheck.addActionListener(this);
                    checkBoxes.add(addCheck);

                    // Parameter header value field and associated action listener
                    addField = new JTextField(strings[18]);
                    addField.addActionListener(this);
                    textFields.add(addField);

                    pageWidgets.add(widget);
                    widget.addSimple(2, new JLabel(strings[9]),addField);
                    widget.addSimple(3,new JLabel(" "), addCheck);
                    layout.addComponent(widget, 0);

                     // Set component shift and value from last stored parameters
                    val = parameters.double_get(valueKeys.get(k), 1.0);
                    addField.setText(Double.toString(val));

                    checkVal = parameters.bool_get(checkKeys.get(k),false);
                    addCheck.setSelected(checkVal);
                    layout.addStretch(10);

                    if (lastValue == null) {
                        stopped = true;
                        break;
                    }
                }

                if (!stopped) {
                    onSettingsChanged();
                    Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
                }
                Messenger.singleton().addListener(this);
            }
            return tabbedPane;
        } catch (Exception e) { ExceptionMonitor.add(e); throw e; }
    }
    //----------------------------------------------------------------------------------
    // Called after the editor is built and when columns or the project version change; empty here
    protected void onSettingsChanged() {
    }
    //----------------------------------------------------------------------------------
    public void reloadEditorWidgetFromParams() {
    }
    //----------------------------------------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e) {
        String lastValue = SliderShiftWorker.getLastValue();
        try {

            for (int k = 0; k < pageWidgets.size(); k++) {
                if (lastValue == null){return;}

                if (e.getSource() == checkBoxes.get(k)){
                    parameters.bool_put(checkKeys.get(k), checkBoxes.get(k).isSelected() );
                }

                if (e.getSource() == textFields.get(k)){
                    parameters.double_put(valueKeys.get(k),Double.parseDouble(textFields.get(k).getText()));
                }
            }

            // our widget has things the user could have changed, so re-broadcast the signal
            broadcast(this, strings[14]);

        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
    //----------------------------------------------------------------------------------
    public void handleGenericObjectListener(Object obj, Object message) {
        try {
            RefractionContext.refresh();
            broadcast(this, strings[3]);

        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    //----------------------------------------------------------------------------------
    public void handleMessenger(Messenger.Message message, Object priority, Object obj) {
        try {
            if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged) {
                onSettingsChanged();
            }
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    //----------------------------------------------------------------------------------
    public boolean requiresTraceTableColumns() {
        String lastValue = SliderShiftWorker.getLastValue();
        try {
            String cName;
            boolean useComponent;

            for (int k =0; k < stringKeys.size();k++){
                cName = parameters.string_get(stringKeys.get(k),strings[13]) ;
                useComponent = parameters.bool_get(checkKeys.get(k),false);

                if (lastValue == null){return useComponent;}

                if (useComponent && cName.equalsIgnoreCase(strings[17])){ return true;}

            }
            return false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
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
            int hIndex;
            String cName,cSection;
            boolean useComponent;
            double val;

            //---------------------------------------------------------------------------
            // store the factors from the text fields before shifting
            if (tabbedPane != null) {
                for (int k = 0; k < valueKeys.size(); k++) {
                     parameters.double_put(valueKeys.get(k), Double.parseDouble(textFields.get(k).getText())) ;

                     if (lastValue == null){break;}
                }
            }


            //------------------------------------------------------------------------------
            // Set shift for each selected header entry
            for (int k =0; k < stringKeys.size();k++){
                cName = parameters.string_get(stringKeys.get(k),strings[12]) ;
                cSection = parameters.string_get(sectionLabels.get(k),strings[13]) ;
                val = parameters.double_get(valueKeys.get(k), 1.0);
                useComponent = parameters.bool_get(checkKeys.get(k),false);

                if (lastValue == null){return;}

            // Loop over all traces and shift by the factor times the header value
                if (useComponent && ensemble.dictionary().containsEntry(cName,cSection)) {
                    hIndex = ensemble.dictionary().getEntryIndex(cName,cSection);

                    for (int i = 0; i < ensemble.traceCount(); ++i) {
                        EnsembleTrace trace = ensemble.trace(i);
                        double veloC0 = val * trace.header().getDouble(hIndex);

                        trace.data().addShiftToFirstSampleCoord((float) (veloC0));

                    }
                }
            }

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
            if (id == 0) return strings[7];
        } catch (Exception e) { throw passException(e); }
        return strings[15];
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
