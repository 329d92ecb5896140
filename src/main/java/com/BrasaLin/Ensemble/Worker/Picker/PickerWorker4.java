package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Refraction.AppState;
import com.BrasaLin.Refraction.PickEvent;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.Picking.ModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker4 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{

    //////////////////////////////////////////////////////////////////////////EnsembleWorker_Base Implementation/////////////////////////////////////////////////
    public void reloadEditorWidgetFromParams()
    {
    }

    protected Ensemble ensemble = null;
    protected float[] spectrum = null;
    public boolean cancelled = false;
    protected String displayName;

    // Encoded text table, decoded once when the class loads
    private static final String[] strings;

    static
    {
        String[] decoded = new String[59];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        setEditorKey(null);
        char chunkLength = '\u000f';
        int position = -1;
        outer:
        while (true)
        {
            if (packedLength == 0) break;
            int salt = 71;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 95;
                            break;
                        case 2:
                            mask = 126;
                            break;
                        case 3:
                            mask = 93;
                            break;
                        case 4:
                            mask = 98;
                            break;
                        case 5:
                            mask = 57;
                            break;
                        default:
                            mask = 13;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (salt ^ mask));
                }
                String value = new String(chars).intern();
                if (stage == 0)
                {
                    decoded[count++] = value;
                    if ((position += chunkLength) >= packedLength)
                    {
                        break outer;
                    }
                    chunkLength = packed.charAt(position);
                } else
                {
                    decoded[count++] = value;
                    if ((position += chunkLength) < packedLength)
                    {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0006';
                    position = -1;
                }
                salt = 87;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
    }

    private static String s(int index)
    {
        return strings[index];
    }

    public PickerWorker4()
    {
        displayName = s(38);
        try
        {
            requires = true;
            provides = true;
            pickRequired = s(39);
            inputPickColumnName = s(27);
            outputPickColumnName = s(28);
            registerCurrentEditorKey = true;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return s(6);
    }

    ///////////////////////////////////////////////////////////////IParameterWidgetListener/////////////////////////////////////////////////////
    @Override
    public void handleParameterWidgetChanged(Object source)
    {
        try
        {
            storeParameters(true);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (tabbedPane == null)
            {
                return;
            }
            storeParameters(false);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////GUI//////////////////////////////////////////////////////////
    private static String editorKey;
    protected JTabbedPane tabbedPane;
    protected SliderWidget thresholdSlider;
    protected JTextField pickNameField;
    protected ModeComboBox modeComboBox;
    protected JButton applyButton;
    protected JCheckBox flagCheckBox;
    protected JCheckBox widthCheckBox;
    protected JTextField widthField;
    protected JCheckBox limitCheckBox;
    protected JTextField limitField;
    protected JCheckBox enableCheckBox;
    protected JTextField minField;
    protected JTextField maxField;

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        String modeKey = getEditorKey();
        try
        {
            if (tabbedPane != null)
            {
                return tabbedPane;
            }

            RefractionContext appDetails = RefractionContext.getInstance();
            boolean isFBDisplayed = appDetails.isFBDisplayed();
            LinearLayoutWidget mainTab;

            tabbedPane = new JTabbedPane();

            mainTab = LinearLayoutWidget.vert(3, null);

            tabbedPane.addTab(s(40), mainTab);

            //Slider////////////////////////////////////////////////////////////////////////////////////////////////////////////////
            double threshold = parameters.double_get(s(49), 0.80);
            thresholdSlider = new SliderWidget(this, null, s(53), 0, threshold, 0.01, 1.0);
            thresholdSlider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
            mainTab.addComponent(thresholdSlider, 0);

            //pick name and mode//////////////////////////////////////////////////////////////////////////////////////////////////
            pickNameField = new JTextField(s(54));
            pickNameField.addActionListener(this);
            pickNameField.setEnabled(false);
            modeComboBox = new ModeComboBox();
            modeComboBox.getListener().addListener(this);



            LinearLayoutWidget panel1 = mainTab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s(29), 0);
            LinearLayoutWidget panel2 = panel1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            panel2.addComponent(new JLabel(s(25)), 0);
            panel2.addComponent(pickNameField, 10);

            panel2.addComponent(new JLabel(s(16)), 0);
            panel2.addComponent(modeComboBox, 0);

            String buttonText = "";

            if (isFBDisplayed)
            {
                buttonText = s(37);
                if (modeKey != null)
                {
                    buttonText = s(55);
                }
            } else
            {
                buttonText = s(55);
            }

            applyButton = mainTab.createButton(buttonText, this, 0);
            mainTab.addStretch(10);

            //controls tab/////////////////////////////////////////////////////////////////////////////////////////////////////
            if (isFBDisplayed)
            {
                mainTab = LinearLayoutWidget.vert(3, null);
                tabbedPane.addTab(s(57), mainTab);

                //width
                widthCheckBox = new JCheckBox(s(18));
                boolean width = parameters.bool_get(s(51), false);
                widthCheckBox.setSelected(width);
                widthCheckBox.addActionListener(this);

                double widthValue = parameters.double_get(s(19), 200.0);
                widthField = new JTextField(Double.toString(widthValue));
                widthField.addActionListener(this);

                panel1 = mainTab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, s(34), 0);

                panel1.addComponent(new JLabel(s(7)), 0);
                panel1.addComponent(widthField, 10);
                panel1.addComponent(widthCheckBox, 0);

                //limit
                limitCheckBox = new JCheckBox(s(22));
                limitCheckBox.addActionListener(this);
                boolean dooutside = parameters.bool_get(s(20), false);
                limitCheckBox.setSelected(dooutside);

                limitField = new JTextField();
                limitField.addActionListener(this);
                limitField.setText(s(41));
                if (parameters.double_exists(s(21)))
                {
                    double limitValue = parameters.double_get(s(0), 100.0);
                    limitField.setText(Double.toString(limitValue));
                }

                panel1 = mainTab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, s(12), 0);

                panel1.addComponent(limitCheckBox, 0);
                panel1.addComponent(limitField, 10);
                limitField.setEditable(limitCheckBox.isSelected());
                limitField.setEnabled(limitCheckBox.isSelected());



                panel1 = mainTab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s(8), 0);
 
                flagCheckBox = new JCheckBox(s(31));
                boolean flag = parameters.bool_get(s(48), false);
                flagCheckBox.setSelected(flag);
                flagCheckBox.addActionListener(this);

                panel1.addComponent(flagCheckBox, 0);
                panel1.addComponent(new JLabel(s(52)), 0);

                mainTab.addStretch(10);
            }

            //muting tab
            mainTab = LinearLayoutWidget.vert(3, null);
            tabbedPane.addTab(s(11), mainTab);


            GridLayoutWidget group = mainTab.createGridLayoutWidget(0, s(13), 0);
            
            int row = 0;
            enableCheckBox = new JCheckBox(s(15));
            enableCheckBox.setSelected(parameters.bool_get(s(46), false));
            group.addComponent(enableCheckBox, row, 1, 1.0, 10.0);
            row++;

            minField = new JTextField(parameters.string_get(s(14), ""));
            maxField = new JTextField(parameters.string_get(s(36), s(3)));
            group.addSimple(row++, new JLabel(s(44)), minField);
            group.addSimple(row++, new JLabel(s(9)), maxField);

            mainTab.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
            return tabbedPane;

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void requestRefresh()
    {
        try
        {
            parameters.bool_put(s(33), true);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object event)
    {
        try
        {
            if (source != modeComboBox)
            {
                return;
            }

            if (AppState.getInstance().enabled)
            {
                broadcast(this, s(58));
            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void storeParameters(boolean broadcastUpdate)
    {
        try
        {
            try
            {
                //Threshold////////////////////////////////////////////////////////////////////////////////////////////////////////////
                parameters.double_put(s(53), thresholdSlider.getDoubleValue());

                //pick name
                parameters.string_put(s(45), pickNameField.getText());

                //muting
                parameters.bool_put(s(17), enableCheckBox.isSelected());
                parameters.double_put(s(5), Tools_Widget.extractDouble(minField, 0.0, 0.0, 1e6));
                parameters.double_put(s(1), Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1e6));

                if (flagCheckBox != null)
                {
                    parameters.bool_put(s(4), flagCheckBox.isSelected());
                }

            } catch (Exception ex)
            {
                throw unwrapException(ex);
            }

            try
            {
                if (widthCheckBox != null)
                {
                    parameters.bool_put(s(32), widthCheckBox.isSelected());
                }

            } catch (Exception ex)
            {
                throw unwrapException(ex);
            }
            try
            {
                if (widthField != null)
                {
                    parameters.double_put(s(26), Tools_Widget.extractDouble(widthField, 200.0, 1.0, 1000.0));
                }

            } catch (Exception ex)
            {
                throw unwrapException(ex);
            }
            try
            {
                if (limitCheckBox != null)
                {
                    parameters.bool_put(s(23), limitCheckBox.isSelected());
                    parameters.double_put(s(0), Tools_Widget.extractDouble(limitField, 100.0, 0.0, 200000.0));
                    limitField.setEditable(limitCheckBox.isSelected());
                    limitField.setEnabled(limitCheckBox.isSelected());
                }
            } catch (Exception ex)
            {
                throw unwrapException(ex);
            }

            try
            {
                if (broadcastUpdate)
                {
                    broadcast(this, s(2));
                }
            } catch (Exception ex)
            {
                throw unwrapException(ex);
            }

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String getColumnName()
    {
        try
        {
            return s(35);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return "";
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt)
    {
        try
        {
            storeParameters(true);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        try
        {
            if (applyButton == evt.getSource())
            {
                cancelled = false;

                storeParameters(false);
                broadcast(this, s(56));
            } else
            {
                storeParameters(true);
            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////////WORK//////////////////////////////////////////////////////////
    protected void work(Ensemble e) throws Exception
    {
        try
        {
            boolean isGS = getIsRunningInGeoSpark();

            //MUTE//////////////////////////////////////////////////////////////////////
            
            boolean applyMute = false;
            double minTime = 0;
            double maxTime = 1e5;
            
            try{
                if (sharedData!=null && sharedData.enabled){
                    applyMute = parameters.bool_get(s(17), false);
                    minTime = parameters.double_get(s(5), 0.0);
                    maxTime = parameters.double_get(s(1), 0.0);
                     
                    try{
                        if (applyMute){
                            e.filter(s(10), s(24), minTime, maxTime);                         
                        }                        
                    }catch(Exception ex){
                        throw unwrapException(ex);
                    }                        
                }
            }catch(Exception ex){
                throw unwrapException(ex);
            }
            
            boolean isFBDisplayed = false;
            if (!isGS)
            {
                RefractionContext contextObj = RefractionContext.getInstance();
                isFBDisplayed = contextObj.isFBDisplayed();
            }

            ensemble = e;
            boolean autoFlag = parameters.bool_get(s(4), false);

            double threshold = parameters.double_get(s(53), 0.80);
            threshold = Math.max(threshold, 0.01);
            threshold = Math.min(threshold, 0.99);

            String pickName = s(35);


            parameters.string_get(s(47), PickEvent.Peak.name());
            parameters.bool_get(s(42), false);
            boolean rmsOn = parameters.bool_get(s(32), false);
            double widthFeet = parameters.double_get(s(26), 200.0);

            PickEvent dc = AppState.getInstance().getPickEvent();

            try
            {
                EnsembleHelper.applyPicker(
                        e,
                        pickName,
                        dc,
                        (float) threshold,
                        rmsOn,
                        0.0f,
                        (float) widthFeet,
                        applyMute,
                        minTime,
                        maxTime);
                
                if (autoFlag)
                {
                    EnsembleHelper.flagPicks(e, pickName, dc);

                }
            } catch (Exception ex)
            {
                throw unwrapException(ex);
            }

            //limit
            boolean limitOn = parameters.bool_get(s(23), false);
            if (limitOn)
            {
                double maxTraceFeet = parameters.double_get(s(0), 100.0);

                EnsembleHelper.limitPicks(e, pickName, (float) 0.0, (float) maxTraceFeet);
            }
            try
            {
                //Pick plot data/////////////////////////////////////////////////////////////////////////////////////////////////////

                e.pickPlotData().addRequiredPick(pickName);
                if (!isFBDisplayed)
                {
                    e.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
                }
            } catch (Exception ex)
            {
                throw unwrapException(ex);
            }

            producesPick = true;
            producedPickName = pickName;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int index) throws Exception
    {
        try
        {
            if (index != 0)
            {
                return false;
            }
            return ensemble != null;
        } catch (Exception xxx)
        {
            throw unwrapException(xxx);
        }
    }

    public String outputName(int index) throws Exception
    {
        try
        {
            if (index == 0)
            {
                return s(50);
            }
        } catch (Exception xxx)
        {
            throw unwrapException(xxx);
        }
        return s(30);
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
        try
        {
            if (index == 0)
            {
                return ensemble;
            } else
            {
                return null;
            }
        } catch (Exception xxx)
        {
            throw unwrapException(xxx);
        }
    }

    public static void setEditorKey(String key)
    {
        PickerWorker4.editorKey = key;
    }

    public static String getEditorKey()
    {
        return editorKey;
    }

    private static Exception unwrapException(Exception e)
    {
        return e;
    }

}
