package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ModelSelectionPanel
    extends JPanel
    implements ItemListener, ActionListener
{
    LayerModel modelCollection;
    DelayNodeKind modelType;

    LinearLayoutWidget widgetPanel;
    JComboBox modelCombo;
    JCheckBox useDatabaseBox;
    Boolean valid = false;
    JButton applyButton;

    JLabel statusLabel;

    public ModelSelectionPanel(LayerModel _modelCollection,
                               DelayNodeKind _modelType,
                               Boolean isDatabase)
    {
        try {
            modelCollection = _modelCollection;
            modelType = _modelType;

            setLayout(new BorderLayout());

            // Create a widget panel. This panel contains the model select
            // combo box and the associated widgets.
            widgetPanel = new LinearLayoutWidget
                (LinearLayoutWidget.Direction.Horizontal, 0, null);

            // Create the model combo box. This is the first widget in the 
            // widget panel.
            modelCombo = widgetPanel.createSubComboBox(textTable[8], this);
            
            // This displays a check box. Whether the user wants to use the
            // database values or not.
            // Create check box.
            useDatabaseBox = widgetPanel.createCheckBox(textTable[1], 0, this);

            // Create a status label for the panel. Its colour changes
            // based on the processing status.
            statusLabel = widgetPanel.createLabel(textTable[12], 0, 1);
                
            Font tempFont = new Font(textTable[6], Font.BOLD, 14);
            statusLabel.setFont(tempFont);
            // NOTE: The update status function must be called after the
            // status label is instantiated.
            updateStatus(false);
            // Create an apply button.
            applyButton = widgetPanel.createButton(textTable[5], this, 2);
            
            // Set the use database check box state from the given flag.
            useDatabaseBox.setSelected(isDatabase);
                
            // Set the width of the combo box.
            Dimension tempSize = new Dimension(300, 30);
            modelCombo.setMinimumSize(tempSize);
            modelCombo.setMaximumSize(tempSize);

            add(widgetPanel, textTable[3]);
            // Populate the model combo box.
            populateCombo();

            // Use the flag field of the data source as the status.
            TraceData value = modelCollection.getParameter(modelType);
            QuantitySource context = value.getContext();
            // load state
            applySettings(context);
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    Boolean contains(ArrayList<String> stringList, String compareString){
        Boolean compareResult = false;
        for (String stringVal:stringList ) {
            if (stringVal.equals( compareString )){
                compareResult = true;
                break;
            }
       }
        
        return compareResult;
    }
    
    ArrayList<String> commonNames(ArrayList<String> shotList, ArrayList<String> receiverList)
    {
        ArrayList<String> commonList = new ArrayList<String>();
        
        for (String shotVal:shotList ) {
            // Keep the values that are also in the receiver list.
            if (contains(receiverList, shotVal))
            {
                commonList.add(shotVal);
            }
       }
        
        return commonList;
    }	
    
    void selectItem(JComboBox comboBox, String modelName){
        
        int modelIndex = -1;
        
        try {
        // Loop through the combo items; the last match wins.
            for (int i = 0; i<comboBox.getItemCount(); ++i)
            {
                String cellData = comboBox.getItemAt(i).toString();
                try {        
                    if(cellData.equals(modelName))
                    {
                        modelIndex = i;
                    }
                }
                catch (Exception e) {
                    throw e;
                }
            }
            try {
                if(modelIndex>= 0){
                    comboBox.setSelectedIndex(modelIndex);
                }
            }
            catch (Exception e) {
                throw e;
            }
            
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    void populateCombo() 
    {
        try {
            // Get the currently selected value.
            Object currentValue = modelCombo.getSelectedItem();
            // Get the table data object. This stores the receiver value.
            Table_Abstract receiverTable = RefractionContext.getInstance().receiverTable();            
            Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
            
            // Get the table column names from the shot table object.
            ArrayList<String> shotList = shotTable.column_listOfNames();
            
            // Get the table column names from the receiver table object.
            ArrayList<String>  receiverList =  receiverTable.column_listOfNames();

            // Column names present in both tables.
            ArrayList<String>  viewTableNames = commonNames(shotList,receiverList);

            modelCombo.removeAllItems();
            
            if  ( useDatabaseBox.isSelected() ) 
            {
                for(String viewName:viewTableNames)
                {
                     modelCombo.addItem( viewName );
                }
            }
            else{
                // Otherwise we need to choose the parameter to add
                // based on the current mode, one item per layer.

                // Get the number of layers.
                int layerCount = RefractionContext.getInstance().getDelayTimes()
                                                                 .layerCount();
                if ( modelType == DelayNodeKind.Elevation){
                    for (int layerNumber = 1; layerNumber <= layerCount; layerNumber++){
                        String layerNumberStr = Integer.toString(layerNumber);
                        String columnName = textTable[0] + layerNumberStr; 

                        if (contains(viewTableNames, columnName)){
                            modelCombo.addItem(columnName);
                        }
                    }
                }

                if ( modelType == DelayNodeKind.Velocity){
                    for (int layerNumber = 0; layerNumber <= layerCount; layerNumber++){
                        String layerNumberStr = Integer.toString(layerNumber);
                        String columnName = textTable[2] + layerNumberStr; 

                        if (contains(viewTableNames, columnName)){
                            modelCombo.addItem(columnName);
                        }
                    }
                }

                if ( modelType == DelayNodeKind.DelayTime){
                    for (int layerNumber = 1; layerNumber <= layerCount; layerNumber++){
                        String layerNumberStr = Integer.toString(layerNumber);
                        String columnName = textTable[11] + layerNumberStr; 

                        if (contains(viewTableNames, columnName)){
                            modelCombo.addItem(columnName);}
                    }
                }
            }
            
            // Try to select the initial value to show the current model.
            if (currentValue != null){
               selectItem(modelCombo,currentValue.toString());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // This is called when the database check box is changed.
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (e.getSource() == useDatabaseBox) {
                // Update the combo box containing the model option based 
                // on what the user has selected.
                populateCombo();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }  
    }

    Boolean copyColumnData(Boolean isShot, TraceData value, String columnName) 
    {    
        Boolean   copyFlag = false;
        try {
            Table_Abstract dataTable  = null;
            double[]  valueArray = null;

            if(isShot){
                dataTable = RefractionContext.getInstance().shotTable();
                valueArray = value.getPrimaryValues();
            }
            else {
                dataTable = RefractionContext.getInstance().receiverTable();
                valueArray = value.getSecondaryValues();
            }

            final int rowCount = dataTable.row_count();
            final int columnIndex =  dataTable.column_indexOfColumn(columnName);
            // Copy the data from the column into the value data object.
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++){
                double cellValue = dataTable.getDouble( rowIndex,columnIndex );
                valueArray[rowIndex] = cellValue;
            }

            copyFlag = true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        
        return copyFlag;
    }
    
    void applyColumn(LayerModel layerModel, DelayNodeKind modelType, 
                     String columnName) 
    {       
        try {
            // Get the traceData object for the selected model type.
            TraceData value = layerModel.getParameter(modelType);
            // Get the shot and receiver data.
            Boolean dataOK   = copyColumnData(true, value, columnName);
            Boolean rcvrOK   = copyColumnData(false, value, columnName);

            // Set the status to valid only if both copies succeeded.
            if((dataOK)&&( rcvrOK))
            {
                value.setFlagged(true);
            }
            else
            {
                value.setFlagged(false);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Update the status text.
     *
     * @param status value that determines the text colour
     */
    void updateStatus(Boolean status) 
    {       
        try {
            valid = status;

            if (valid)
            {
                    statusLabel.setText(textTable[7]);
                    statusLabel.setForeground(Color.BLUE);
            }
            else
            {
               statusLabel.setText(textTable[4]);
               statusLabel.setForeground(Color.RED);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void applySettings(QuantitySource settings) {
        try {
            // load the validation status of the input data source.
            // NOTE: This does not validate the selected data source.
            TraceData value = modelCollection.getParameter(modelType);

            updateStatus(value.isFlagged());

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public QuantitySource buildSettings() {
        QuantitySource settings = null;

        try {
            settings = new QuantitySource();
            // Store the valid flag, the selected source and the name from
            // the model combo box in the settings.
            settings.valid = valid;

            if( useDatabaseBox.isSelected() )
            {
                settings.source = ModelSource.Database;
            } else {
                settings.source = ModelSource.DelayTimeModel;
            }
            
            String modelName = "";
            if (modelCombo.getSelectedItem() != null)
            {
                modelName = modelCombo.getSelectedItem().toString();
            }
            settings.name = modelName;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return settings;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() != applyButton) {
                return;
            }
                        
            if (modelCombo.getSelectedItem() == null)
            {
                return;
            }
            
            String viewTableName = modelCombo.getSelectedItem().toString();
            
            // Apply layer parameter to model.

            applyColumn(modelCollection, modelType, viewTableName);
            // Get data for the current model type.
            TraceData modelData = modelCollection.getParameter(modelType);
            updateStatus(modelData.isFlagged());
            // Get the module data to save
            QuantitySource settingsData = buildSettings();
            modelCollection.getParameter(modelType).setContext(settingsData);

            // For a delay time parameter, also fill the velocity parameter
            // of the next layer from the table column whose name is derived
            // from the selected name.
            if (modelType == DelayNodeKind.DelayTime)
            {
                // Tell the model that contains the current layer to update itself.
                modelCollection.getModel().refresh();     
                // Get layer index
                int layerIndex = modelCollection.getPosition();

                // Get the table data object. This stores the receiver value.
                Table_Abstract receiverTable = RefractionContext.getInstance().receiverTable(); 
                Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
            
                // Get the table column names from the shot table object.
                ArrayList<String> shotList = shotTable.column_listOfNames();
            
                // Get the table column names from the receiver table object.
                ArrayList<String>  receiverList =  receiverTable.column_listOfNames();
                // Replace the search criteria with view names.
                viewTableName = viewTableName.replace(textTable[9], textTable[10]);
                
                // If the column is in both tables get data and save.
                if (contains(shotList,viewTableName) &&  contains(receiverList,viewTableName))
                {
                    // Get the model for the next layer.
                    LayerModel nextLayer = modelCollection.getModel().getLayer(layerIndex+1);
                    applyColumn(nextLayer,DelayNodeKind.Velocity,viewTableName);
                    // Create context for velocity data settings
                    QuantitySource velocitySettings = new QuantitySource(); 
                    velocitySettings.name = viewTableName;
                    velocitySettings.valid = true;
                    velocitySettings.source = ModelSource.DelayTimeModel; 
                    // Apply context to model.
                    nextLayer.getParameter(DelayNodeKind.Velocity).setContext( velocitySettings );
                }            
            }            

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    private static final String[] textTable;

    static
    {
        // Decrypt the constant text fields.
        String[] lookupTable = new String[13];
        int offsetIndex = 0;
        String fullString = "";
        int stringLength = "".length();
        char textChunkOffset = '\u000e';
        int textOffset = -1;

        outerloop:
        while (true)
        {
            if (stringLength == 0) break;
            int chunkKey = 90;
            textOffset++;
            String cryptChunk = fullString.substring(textOffset, textOffset + textChunkOffset);
            int pass = -1;
            while (true)
            {
                int currentPass = pass;
                char[] chunkChars = cryptChunk.toCharArray();
                int chunkLength = chunkChars.length;
                int charIndex = 0;
                while (true)
                {
                    if (chunkLength <= charIndex)
                    {
                        String decrypted = new String(chunkChars).intern();
                        switch (currentPass)
                        {
                        case 0:
                            lookupTable[offsetIndex++] = decrypted;
                            textOffset += textChunkOffset;
                            if (textOffset < stringLength)
                            {
                                textChunkOffset = fullString.charAt(textOffset);
                                break;
                            }
                            break outerloop;

                        default:
                            lookupTable[offsetIndex++] = decrypted;
                            textOffset += textChunkOffset;
                            if (textOffset < stringLength)
                            {
                                textChunkOffset = fullString.charAt(textOffset);
                                continue outerloop;
                            }
                            fullString = "";
                            stringLength = "".length();
                            textChunkOffset = '\u000e';
                            textOffset = -1;
                            break;
                        }
                        chunkKey = 53;
                        textOffset++;
                        cryptChunk = fullString.substring(textOffset, textOffset + textChunkOffset);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7)
                    {
                    case 0:
                        mask = 0x3b;
                        break;

                    case 1:
                        mask = 0x63;
                        break;

                    case 2:
                        mask = 0x7b;
                        break;

                    case 3:
                        mask = 0x3c;
                        break;

                    case 4:
                        mask = 0x54;
                        break;

                    case 5:
                        mask = 4;
                        break;

                    default:
                        mask = 60;
                        break;
                    }
                    chunkChars[charIndex] = (char) (chunkChars[charIndex] ^ (chunkKey ^ mask));
                    charIndex++;
                }
            }
        }
        textTable = lookupTable;
    }


}
