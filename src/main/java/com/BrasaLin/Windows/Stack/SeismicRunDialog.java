package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.ModelStack;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class SeismicRunDialog extends JDialog implements ActionListener
    {
    //Members
    protected JTextField spacingField           = new JTextField (labels[23]);
    protected JTextField offsetField            = new JTextField (labels[3]);
    protected JProgressBar progressBar          = new JProgressBar();
    protected JButton runButton                 = new JButton (labels[6]);
    protected JButton cancelButton;

    protected JTextField minOffsetField         = new JTextField ("");
    protected JTextField maxOffsetField         = new JTextField (labels[10]);
    protected JCheckBox optionCheckBox          = new JCheckBox (labels[12]);

    protected double startX;
    protected double startY;
    protected double endX;
    protected double endY;
    protected boolean singleLine;
    protected double spacing                    = 0.0;
    protected int traceCount;
    public SeismicLine result                   = null;
    //Constructor
    public SeismicRunDialog (double sx_, double sy_, double ex_, double ey_, boolean singleLine_, double spacing_,
                             int traceCount_)
        {
        try
            {
            singleLine = singleLine_;
            spacing = spacing_;
            traceCount = traceCount_;

            startX = sx_;
            startY = sy_;
            endX = ex_;
            endY = ey_;

            getContentPane().setLayout (new BorderLayout());

            LinearLayoutWidget parameterLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Vertical, 3,
                                                                         null);
            GridLayoutWidget layout = parameterLayout.createGridLayoutWidget (3, 0);

            ParameterTree tree = RefractionContext.getInstance().parameters();

            spacingField.setText (tree.string_get (labels[7], labels[3]));
            offsetField.setText (tree.string_get (labels[22], labels[3]));
            minOffsetField.setText (tree.string_get (labels[18], ""));
            maxOffsetField.setText (tree.string_get (labels[24], labels[20]));

            layout.addSimple (0, new JLabel (labels[16]), spacingField);
            layout.addSimple (1, new JLabel (labels[9]), offsetField);
            layout.addSimple (2, new JLabel (labels[5]), minOffsetField);
            layout.addSimple (3, new JLabel (labels[4]), maxOffsetField);

            if (!singleLine)
                if (RefractionContext.getInstance().isSnapToAxisAvailable())
                    parameterLayout.addComponent (optionCheckBox, 0);

            runButton.addActionListener (this);
            parameterLayout.addComponent (runButton, 0);
            parameterLayout.addComponent (progressBar, 0);

            //Buttons
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget (LinearLayoutWidget.Direction.Horizontal, 
                                                                      3, null);

            buttonLayout.addStretch (10);
            cancelButton = buttonLayout.createButton (labels[14], this, 0);
            buttonLayout.addStretch (10);

            getContentPane().add (parameterLayout, labels[15]);
            getContentPane().add (buttonLayout, labels[13]);

            setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            setTitle (labels[21]);
            setLocationRelativeTo (null);
            setVisible (true);
            requestFocus();
            }
        catch (Exception e_)
            {
            ExceptionMonitor.add (e_);
            }
        }
    //Methods
    protected void runSingle()
        {
        String status = SeismicLineSelector.getStatus();

        boolean storeTracesInRAM = false;

        try
            {
            //Prepare output directory
            ModelStack model = RefractionContext.getInstance().getModelStack();
            storeTracesInRAM = RefractionContext.getInstance().isStoreTracesInRAM();

            RefractionContext.getInstance().setStoreTracesInRAM (false);

            String name = model.nextName();

            if (!model.prepareOutput (name))
                return;

            //Parameters
            double dx = endX - startX;
            double dy = endY - startY;

            double length = Math.sqrt (dx * dx + dy * dy + 1.0);
            double spacingMinimum = length / 400.0;
            double spacingMaximum = length / 40.0;

            double baseSpacing = Tools_Widget.extractDouble (spacingField, 100.0, spacingMinimum, spacingMaximum);
            double baseOffset = Tools_Widget.extractDouble (offsetField, 100.0, 10.0, 1000.0);
            double minOffset = Tools_Widget.extractDouble (minOffsetField, 0.0, 0.0, 1000000.0);
            double maxOffset = Tools_Widget.extractDouble (maxOffsetField, 50000.0, minOffset + 1.0,
                                                           minOffset + 1000000.0);

            //Update params
            RefractionContext context = RefractionContext.getInstance ();
            ParameterTree tree = context.parameters();
            
            tree.string_put (labels[2], spacingField.getText());
            tree.string_put (labels[19], offsetField.getText());
            tree.string_put (labels[8], minOffsetField.getText());
            tree.string_put (labels[1], maxOffsetField.getText());
            context.saveParameters();

            //Traces
            ITraceTable traceTable = context.getTraceData().traceTable();
            long rows = traceTable.rowCount();

            progressBar.setMaximum ((int) (rows / 10L));

            //Ensemble
            Ensemble ensemble = new Ensemble();

            //Generate the seismic line
            name = Tools_FileSystem.confirmSubDirectoryExists (model.getDirectory(), name);

            SeismicLine seismic = new SeismicLine (name, startX, startY, endX, endY, baseSpacing, baseOffset);
            seismic.minOffset = minOffset;
            seismic.maxOffset = maxOffset;

            seismic.snapToLine = RefractionContext.getInstance().isSnapToLine();
            seismic.snapToAxis = optionCheckBox.isSelected();

            int progressHeight = progressBar.getSize().height;
            int progressWidth = progressBar.getSize().width;
            
            RefractionContext.getInstance().beginProcessing();
            long cornPops = 0L;

            StatusReset:
                {
                while (cornPops < rows)
                    {
                    progressBar.setValue ((int) (cornPops / 10L));
                    progressBar.paintImmediately (0, 0, progressWidth, progressHeight);

                    //Populate the seismic line
                    context.loadTraces (ensemble, cornPops, 5000, true);

                    seismic.populateEnsemble (ensemble);

                    cornPops += 5000L;

                    //Handle status
                    int iterations = (int) (cornPops / 5000L);

                    if (status != null)
                        break StatusReset;

                    if (iterations % 20 == 0)
                        {
                        double progress = 100.0 * (double) cornPops / rows;

                        System.out.println (labels[11] + Double.toString (progress));
                        }
                    }

                seismic.writeHeaderFile();

                model.refresh();

                RefractionContext.getInstance().endProcessing();

                result = seismic;

                dispose();
                }
            }
        catch (Exception e_)
            {
            ExceptionMonitor.add (e_);
            }

        //Handle exiting the method
        try
            {
            RefractionContext.getInstance().setStoreTracesInRAM (storeTracesInRAM);

            dispose();
            }
        catch (Exception e_)
            {
            ExceptionMonitor.add (e_);
            }

        try
            {
            RefractionContext.getInstance().endProcessing();

            dispose();
            }
        catch (Exception e_)
            {
            ExceptionMonitor.add (e_);
            }
        }
    protected void runMultiple()
        {
        String status = SeismicLineSelector.getStatus();

        boolean storeTracesInRAM = false;

        try
            {
            //Prepare output directory
            ModelStack model = RefractionContext.getInstance().getModelStack();
            storeTracesInRAM = RefractionContext.getInstance().isStoreTracesInRAM();

            RefractionContext.getInstance().setStoreTracesInRAM (false);

            int id = model.nextId();

            //Fix trace count as required
            traceCount = Math.max (traceCount, 3);

            if (traceCount % 2 == 0)
                ++traceCount;

            int halfTrace = traceCount / 2;

            //Parameters
            double dx = endX - startX;
            double dy = endY - startY;

            double length = Math.sqrt (dx * dx + dy * dy + 1.0);
            double spacingMinimum = length / 400.0;
            double spacingMaximum = length / 40.0;

            double baseSpacing = Tools_Widget.extractDouble (spacingField, 100.0, spacingMinimum, spacingMaximum);
            double baseOffset = Tools_Widget.extractDouble (offsetField, 100.0, 10.0, 1000.0);
            double minOffset = Tools_Widget.extractDouble (minOffsetField, 0.0, 0.0, 1000000.0);
            double maxOffset = Tools_Widget.extractDouble (maxOffsetField, 50000.0, minOffset + 1.0,
                                                           minOffset + 1000000.0);

            double angle = Math.atan2 (dy, dx);
            double perpAngle = angle + 0.5 * Math.PI;

            double cdx = spacing * Math.cos (perpAngle);
            double cdy = spacing * Math.sin (perpAngle);

            //Generate seismic lines
            List <SeismicLine> lineList = new ArrayList <>();
            int px = -halfTrace;

            while (px <= halfTrace)
                {
                //New name
                String name = labels[17] + Integer.toString (id + px + halfTrace);
                String theName = model.getDirectory() + "" + name;

                if (status != null)
                    return;

                if (!model.prepareOutput (name))
                    return;

                //Construct line
                double sx = startX + cdx * px;
                double sy = startY + cdy * px;
                double ex = endX + cdx * px;
                double ey = endY + cdy * px;

                SeismicLine seismic = new SeismicLine (theName, sx, sy, ex, ey, baseSpacing, baseOffset);
                seismic.minOffset = minOffset;
                seismic.maxOffset = maxOffset;
                seismic.snapToLine = RefractionContext.getInstance().isSnapToLine();
                seismic.snapToAxis = false;

                //Add
                lineList.add (seismic);

                ++px;
                }

            //Traces
            RefractionContext context = RefractionContext.getInstance();
            ITraceTable traceTable = context.getTraceData().traceTable();
            long rows = traceTable.rowCount();

            progressBar.setMaximum ((int) (rows / 100L));

            //Process traces
            Ensemble ensemble = new Ensemble();
            int progressHeight = progressBar.getSize().height;
            int progressWidth = progressBar.getSize().width;
            long cornPops = 0;

            while (cornPops < rows)
                {
                progressBar.setValue ((int) (cornPops / 100L));
                progressBar.paintImmediately (0, 0, progressWidth, progressHeight);

                //Populate ensemble
                context.loadTraces (ensemble, cornPops, 5000, true);

                //Populate seismic lines
                for (SeismicLine seismic : lineList)
                    seismic.populateEnsemble (ensemble);

                cornPops += 5000L;

                //Report progress
                int iterations = (int) (cornPops / 5000L);

                if (iterations % 20 == 0)
                    {
                    double progress = 100.0 * (double) cornPops / rows;

                    System.out.println (labels[0] + Double.toString (progress));
                    }
                }

            //Save line data
            for (SeismicLine seismic : lineList)
                seismic.writeHeaderFile();

            model.refresh();

            //Default result is the centre line
            result = lineList.get (halfTrace);
            }
        catch (Exception e_)
            {
            ExceptionMonitor.add (e_);
            }

        //Handle exiting the method
        try
            {
            RefractionContext.getInstance().setStoreTracesInRAM (storeTracesInRAM);

            dispose();
            }
        catch (Exception e_)
            {
            ExceptionMonitor.add (e_);
            }
        }
    //Override
    @Override
    public void actionPerformed (ActionEvent e_)
        {
        String status = SeismicLineSelector.getStatus();

        try
            {
            if (e_.getSource() == runButton)
                {
                if (!singleLine)
                    {
                    runSingle();

                    if (status == null)
                        return;
                    }

                runMultiple();
                return;
                }

            if (e_.getSource() == cancelButton)
                dispose();
            }
        catch (Exception e_2)
            {
            ExceptionMonitor.add (e_2);
            }
        }
    private static final String [] labels;

    static
        {
        String [] decoded = new String [25];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\n';
        int position = -1;
        outer: while (true)
            {
            if (sourceLength == 0) break;
            int key = 71;
            position++;
            String chunk = source.substring (position, position + chunkLength);
            int stage = -1;
            while (true)
                {
                char [] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                    {
                    if (charCount <= index)
                        {
                        String text = new String (chars).intern();
                        switch (stage)
                            {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength)
                                    {
                                    chunkLength = source.charAt (position);
                                    break;
                                    }
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength)
                                    {
                                    chunkLength = source.charAt (position);
                                    continue outer;
                                    }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\u0002';
                                position = -1;
                                break;
                            }
                        key = 25;
                        position++;
                        chunk = source.substring (position, position + chunkLength);
                        stage = 0;
                        break;
                        }
                    int mask;
                    switch (index % 7)
                        {
                        case 0:
                            mask = 5;
                            break;
                        case 1:
                            mask = 93;
                            break;
                        case 2:
                            mask = 16;
                            break;
                        case 3:
                            mask = 18;
                            break;
                        case 4:
                            mask = 4;
                            break;
                        case 5:
                            mask = 75;
                            break;
                        default:
                            mask = 114;
                            break;
                        }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                    }
                }
            }
        labels = decoded;
        }
    }
