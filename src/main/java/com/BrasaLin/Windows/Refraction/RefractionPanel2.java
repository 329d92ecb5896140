/*
 * Builds a Swing workspace for refraction picking. A map view turns clicks into a trace ensemble,
 * a branch view plots that ensemble under the editable RefractionModel, and a section view shows
 * an interactive tomography model. It also carries controls for building an inversion grid and for
 * exporting traces. The panel registers itself for widget actions, axis changes, map clicks, key
 * presses and model drags, and routes each event by comparing its source by identity. The shared
 * state is the RefractionModel, the Ensemble refilled on clicks, and the TraceGrid fetched from
 * RefractionContext; redrawMapView and redrawBranchView rebuild their canvases from that state
 * after changes. Trace-table scans report through setPercentDone into whichever progress bar
 * activeProgress points to.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;
import com.BrasaLin.Data.TraceTable.TraceTableRunner;
import com.BrasaLin.Data.TraceTable.TraceTableWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Display.AxisDirection;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.TraceGrid;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyPressHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEventHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * As a horizontal split it holds the inversion controls and map on the left, and the tabbed branch
 * controls and section view on the right; it is its own listener for Swing actions, generic object
 * notifications from widgets and canvas handlers, parameter-widget changes and scan progress.
 */
public class RefractionPanel2 extends JSplitPane implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor
{ 
    //user controls
    protected PlotPanel mapView = new PlotPanel(false);
    /**
     * Plots the current ensemble with the model's branch layer; redrawBranchView rebuilds its
     * canvas and attaches modelEventHandler so drags can edit the model.
     */
    protected PlotPanel branchView = new PlotPanel(false);
    /**
     * xRange and yRange set the branch view's X and Y ranges; a change to either triggers a full
     * branch redraw, which reapplies both.
     */
    protected AxisWidget xRange;
    protected AxisWidget yRange;
    protected JButton resetButton;
    protected JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Rebuilt from modelEventHandler's points while a drag is in progress, and drawn in the
     * section view.
     */
    protected InteractiveTomographyModel interactiveModel = new InteractiveTomographyModel();
    
    //inversion controls
    protected LinearLayoutWidget inversionLayout;
    protected GridLayoutWidget inputGrid;
    /**
     * valueField and stepField are read only when an inversion starts, so edits take effect on the
     * next run.
     */
    protected JTextField valueField = new JTextField(STRINGS[42]);
    protected JTextField stepField = new JTextField(STRINGS[24]);
    protected JButton startButton;
    protected JButton stopButton;
    /**
     * Receives scan progress on the same 0 to 1000 scale that setPercentDone produces.
     */
    protected JProgressBar inversionProgress = new JProgressBar();
    
    //radio buttons
    protected JRadioButton traceRadio = new JRadioButton(STRINGS[3]);
    protected JRadioButton pickRadio = new JRadioButton(STRINGS[40]);
    protected JRadioButton sweepRadio = new JRadioButton(STRINGS[39]);    
    protected ButtonGroup radioGroup = new ButtonGroup();
    
    //branch-model controls
    protected JCheckBox filterCheckBox = new JCheckBox(STRINGS[51]);
    protected JTextField thicknessField = new JTextField(STRINGS[32]);
    
    //export controls
    protected JButton exportButton;
    protected ComboStringListWrapper exportColumnCombo;
    protected JProgressBar exportProgress = new JProgressBar();
    /**
     * Points at exportProgress or inversionProgress only while the matching scan runs; while null,
     * setPercentDone ignores progress.
     */
    protected JProgressBar activeProgress;
    
    //ensemble controls
    protected JComboBox<String> binSizeCombo = new JComboBox<String>();
    /**
     * Its selection becomes selectedTraceName, the series name shown in the branch view.
     */
    protected ComboStringListWrapper traceCombo;
    
    //paintables
    protected com.BrasaLin.Windows.Java2D.Paintables.PointLayer backgroundLayer = null;
    protected com.BrasaLin.Windows.Java2D.Paintables.PointLayer overlayLayer = null;
    /**
     * Both handlers are created in buildBottomPane and attached to the map canvas by
     * redrawMapView, so a map redraw that should react to input must come after buildBottomPane.
     */
    protected com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler clickHandler;
    protected com.BrasaLin.Windows.Java2D.UserEventHandler.KeyPressHandler keyHandler;
    protected String selectedTraceName = "";
    /**
     * Trace gather refilled by map clicks and emptied after an inversion, on entering trace mode,
     * or when a ray key press leaves no current point; an empty ensemble leaves the branch view
     * blank.
     */
    protected Ensemble ensemble = new Ensemble();
    protected com.BrasaLin.Windows.Java2D.Paintables.TracePaintable tracePaintable = new com.BrasaLin.Windows.Java2D.Paintables.TracePaintable();
    protected com.BrasaLin.Windows.Java2D.Paintables.LinePaintable linePaintable = new com.BrasaLin.Windows.Java2D.Paintables.LinePaintable();
    /**
     * Its dragging flag decides whether a notification only refreshes the section view or commits
     * the edit to the model.
     */
    protected ModelEventHandler modelEventHandler = new ModelEventHandler();
    
    //model paintables
    protected RefractionModel model = new RefractionModel();

    /**
     * World position of the last map click; in sweep mode it is replaced by the model's current
     * point before the nearest shot is looked up.
     */
    protected double clickX;
    protected double clickY;
    
    /**
     * Range widgets for the section view, applied straight to its display when they change.
     */
    protected AxisWidget sectionXRange;
    protected AxisWidget sectionZRange;
    protected PlotPanel sectionView = new PlotPanel(false);
    
    /**
     * Construction order matters: the model is loaded first because the profile tabs receive it,
     * buildLeftPane creates the click and key handlers that redrawMapView attaches, and
     * loadOverlays fills the layers that redrawMapView then draws. An exception is handed to
     * ExceptionMonitor and stops the remaining steps.
     */
    public RefractionPanel2() 
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            model.loadModel(context.projectPath());            
            // Initial series name for the branch view, replaced when the trace combo selection
            // changes.
            selectedTraceName = STRINGS[43];
            setRightComponent(buildRightPane());
            setLeftComponent(buildLeftPane());
            loadOverlays();
            redrawMapView();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Pairs the tabbed control pane with the section pane in a collapsible split; like the other
     * builders, it reports an exception and returns null.
     */
    protected JComponent buildRightPane()
    {
        try
        {
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            split.setLeftComponent(buildControlPane());
            split.setRightComponent(buildSectionPane());
            split.setOneTouchExpandable(true);
            
            return split;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    protected JComponent buildSectionPane()
    {
        try
        {
            // The top row holds the Z and X range widgets at weight 2 each, and the section canvas
            // below takes weight 10 so it absorbs the extra space.
            LinearLayoutWidget pane = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget row = pane.createHorizontal(0, null, 0);
            
            sectionZRange = new AxisWidget(STRINGS[46], STRINGS[7]);
            sectionZRange.getChangeListener().addListener(this);
            row.addComponent(sectionZRange, 2);
            
            sectionXRange = new AxisWidget(STRINGS[52], STRINGS[21]);
            sectionXRange.getChangeListener().addListener(this);
            row.addComponent(sectionXRange, 2);           
            
            sectionView.setGridVisible(false, false);
            pane.addComponent(sectionView, 10);
            
            return pane;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     * Builds the first tab with axis ranges, branch filter and export controls above the branch
     * view, then adds velocity and time profile tabs constructed with the same model instance.
     */
    protected JComponent buildControlPane()
    {
        try
        {
            LinearLayoutWidget layout = new LinearLayoutWidget(Direction.Vertical, 0, null);
            LinearLayoutWidget row = layout.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            
            //axis range boxes
            xRange = new AxisWidget(STRINGS[33], STRINGS[50]);
            xRange.getChangeListener().addListener(this);

            yRange = new AxisWidget(STRINGS[14], STRINGS[15]);
            yRange.getChangeListener().addListener(this);

            row.addComponent(xRange, 0);
            row.addComponent(yRange, 0);
            
            //thickness controls
            LinearLayoutWidget col = row.createVertical(0, STRINGS[1], 0);            
            col.addComponent(filterCheckBox, 0);
            col.addHorzPair(new JLabel(STRINGS[11]), 0, thicknessField, 10);
            col.addStretch(10);
            
            // A JTextField fires an action when Enter is pressed, so typed thickness reaches the
            // model on Enter or on the next branch redraw.
            filterCheckBox.addActionListener(this);
            thicknessField.addActionListener(this);

             //export controls
            col = row.createVertical(0, STRINGS[20], 0);
            exportButton = col.createButton(STRINGS[25], this, 0);
            // This combo also registers the panel as a listener, but handleGenericObjectListener
            // reacts only to traceCombo, so the export column is read when an export starts.
            exportColumnCombo = createTraceCombo();

            col.addHorzPair(new JLabel(STRINGS[8]), 0, exportColumnCombo, 10);
            col.addComponent(exportProgress, 0);
            // Scale of 0 to 1000 matches the tenfold mapping in setPercentDone.
            exportProgress.setMaximum(1000);
            exportProgress.setMinimum(0);
            col.addStretch(10);
            
            row.addStretch(10);
            
            // Shrinks fonts by two steps for the control row only; the branch view is added after
            // this call and keeps its size.
            Tools_FontChanger.changeSizeOfFont(row, -2, null, true);
            
            branchView.setAxesVisible(true, true);
            branchView.setGridVisible(false, false);
            // The handler edits this same model instance and notifies this panel, which commits
            // edits in handleGenericObjectListener.
            modelEventHandler.addListener(this);
            modelEventHandler.enabled = true;
            modelEventHandler.model = model;
            layout.addComponent(branchView, 10);
            tabbedPane.addTab(STRINGS[6], layout);
            
            tabbedPane.addTab(STRINGS[18], new ProfilePanel(model, ProfilePanel.ProfileType.Velocity));
            tabbedPane.addTab(STRINGS[0], new ProfilePanel(model, ProfilePanel.ProfileType.Time));
            
            return tabbedPane;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     * Stacks the inversion controls above the map; the 300 by 300 minimum and preferred size keep
     * the left side from collapsing inside the outer split.
     */
    protected JComponent buildLeftPane()
    {  
        try
        {
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            split.setMinimumSize(new Dimension(300, 300));
            split.setPreferredSize(new Dimension(300, 300));
            split.setTopComponent(buildInversionPane());
            split.setBottomComponent(buildBottomPane());
            
            return split;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
  
    /**
     * Creates the click and key handlers without attaching them; redrawMapView attaches them to
     * the map canvas each time it redraws.
     */
    protected JComponent buildBottomPane()
    {
        try
        {
            LinearLayoutWidget layout = new LinearLayoutWidget(Direction.Vertical, 0, null);
            layout.createLabel(STRINGS[41], 2, 0);
            layout.createLabel(STRINGS[19], 2, 0);
            mapView.setAxesVisible(false, false);
            mapView.setGridVisible(false, false);
            layout.addComponent(mapView, 10);
            
            LinearLayoutWidget row = layout.createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
            resetButton = row.createButton(STRINGS[12], this, 0);
            row.addStretch(10);
            
            clickHandler = new ClickHandler(1);
            clickHandler.addListener(this);
            
            keyHandler = new KeyPressHandler();
            keyHandler.addListener(this);
            
            return layout;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    protected JComponent buildEmptyPane()
    {
        try
        {
            LinearLayoutWidget layout = new LinearLayoutWidget(Direction.Vertical, 0, null);
            return layout;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     * Builds the click-mode radios, the inversion controls and the ensemble inputs. Much of it
     * depends on whether RefractionContext has a database loaded. Without one, no start or stop
     * button or inversion progress is created. Trace mode is then unavailable, and the bin labels
     * use a format with one size argument instead of two.
     */
    protected JComponent buildInversionPane()
    {
        try
        {
            LinearLayoutWidget layout = new LinearLayoutWidget(Direction.Vertical, 0, null);
            LinearLayoutWidget modeBox = layout.createVertical(3, STRINGS[47], 0);
            
            modeBox.addComponent(traceRadio, 0);
            modeBox.addComponent(pickRadio, 0);
            modeBox.addComponent(sweepRadio, 0);
            
            // Loads any saved grid first so trace mode can be offered at startup when cells
            // already exist.
            getModelPaintable().loadFromFile();
            // Trace mode needs both a loaded database and grid cells; otherwise sweep mode starts
            // selected.
            boolean hasCells = RefractionContext.getInstance().isDatabaseLoaded() && getModelPaintable().hasCells();
            traceRadio.setEnabled(hasCells);
            traceRadio.setSelected(hasCells);
            sweepRadio.setSelected(!hasCells);
            
            if(RefractionContext.getInstance().isDatabaseLoaded())
            {
                inversionLayout = layout.createVertical(0, STRINGS[26], 0);
                GridLayoutWidget grid = inversionLayout.createGridLayoutWidget(3, 0);
                
                grid.addSimple(0, new JLabel(STRINGS[13]), valueField);
                grid.addSimple(1, new JLabel(STRINGS[34]), stepField);

                startButton = inversionLayout.createButton(STRINGS[4], this, 0);
                stopButton  = inversionLayout.createButton(STRINGS[2], this, 0);
                inversionLayout.addComponent(inversionProgress, 0);
                
                inversionProgress.setMaximum(1000);
                inversionProgress.setMinimum(0);
            }
            
            traceRadio.addActionListener(this);
            pickRadio.addActionListener(this);
            sweepRadio.addActionListener(this);
            radioGroup.add(traceRadio);
            radioGroup.add(pickRadio);
            radioGroup.add(sweepRadio);
            
            if(RefractionContext.getInstance().isDatabaseLoaded())
            {
                inputGrid = layout.createGridLayoutWidget(0, STRINGS[16], 0);
            }
            else
            {
                inputGrid = layout.createGridLayoutWidget(0, 0);
            }
            
            // Index 0 holds a separate first entry; for index k from 1 to 10 the label describes
            // the odd size 2k+1, so index 1 shows 3 and index 10 shows 21.
            binSizeCombo.addItem(STRINGS[28]);
            
            if(RefractionContext.getInstance().isDatabaseLoaded())
            {
                for(int i = 1; i < 11; i++)
                {
                    int size = 2 * i + 1;
                    String label = String.format(STRINGS[9], size, size);
                    binSizeCombo.addItem(label);
                }
            }
            else
            {
                for(int i = 1; i < 11; i++)
                {
                    int size = 2 * i + 1;
                    String label = String.format(STRINGS[29], size);
                    binSizeCombo.addItem(label);
                }
            }
            
            // Index 2 is the entry labelled with size 5; handleMapClick passes the selected index
            // itself, not the size shown in the label, to the ensemble builders.
            binSizeCombo.setSelectedIndex(2);
            
            traceCombo = createTraceCombo();
            inputGrid.addSimple(0, new JLabel(STRINGS[37]), binSizeCombo); 
            inputGrid.addSimple(1, new JLabel(STRINGS[45]), traceCombo);          
            
            // The bin and trace inputs are disabled while trace mode is selected and enabled
            // otherwise; the same rule is reapplied wherever trace mode changes.
            boolean inputsEnabled = !traceRadio.isSelected();
            Tools_Widget.setEnabled(inputGrid, inputsEnabled, true);
            
            layout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
            
            return layout;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     * Lists the trace table's column names for a fixed argument and subscribes this panel to
     * selection changes; it is used once for the export combo and once for the trace combo.
     */
    protected ComboStringListWrapper createTraceCombo()
    {
        try
        {
            ComboStringListWrapper combo = new ComboStringListWrapper(STRINGS[35]);

            ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
            ArrayList<String> names = table.columns(STRINGS[49]);

            combo.setStringArray(names);
            combo.listener().addListener(this);

            return combo;
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     * Fetches the TraceGrid from RefractionContext on each call instead of caching it; returns
     * null after a reported exception.
     */
    protected TraceGrid getModelPaintable()
    { 
        try
        {
            return RefractionContext.getInstance().getTraceGrid();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     * Delegates to the model only; neither view is redrawn here, so the change shows on the next
     * redraw.
     */
    public void addLayer(String layerName)
    { 
        try
        {
            model.addLayer(layerName);
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void removeLayer(String layerName)
    { 
        try
        {
            model.removeLayer(layerName);
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Reloads the model from the project path before asking the context to reload the project; no
     * view is redrawn here.
     */
    public void reloadModel()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();
            model.loadModel(context.projectPath());
            context.reloadProject();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected DatabaseConnection getDatabaseConnection()
    {
        try
        {
            return RefractionContext.getInstance().getDatabase();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    /**
     * Clears and saves the grid, then disables trace mode and selects sweep mode, since trace mode
     * is only offered when the grid has cells; the map is redrawn without the grid layer.
     */
    protected void resetInversion()
    {
        try
        {
            getModelPaintable().resetAndSave();

            traceRadio.setEnabled(false);
            traceRadio.setSelected(false);
            Tools_Widget.setEnabled(inputGrid, !traceRadio.isSelected(), true);
            sweepRadio.setSelected(true);
            redrawMapView();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Multiplies the value by ten onto the 0 to 1000 bar, so 100 fills it and 42.5 gives 425. The
     * scans are called directly from actionPerformed on the Swing event thread, where an ordinary
     * repaint request would wait until the handler returned; paintImmediately draws the bar at
     * once.
     */
    @Override
    public void setPercentDone(double value)
    {
        try
        {
            if(activeProgress != null)
            {
                System.out.println(STRINGS[44] + value);           
                
                double fractionDone = value;
                int updateDone = (int)(10 * fractionDone);

                activeProgress.setValue(updateDone);
                activeProgress.paintImmediately(0, 0, 777, 33);
            }
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void setMessage(String text)
    {
        
    }

    /**
     * Needs at least one selected item in the model and a confirmation naming the chosen column.
     * It then passes the trace table through a TraceTableWorker built with the current thickness,
     * while exportProgress shows the scan.
     */
    protected void exportTraces()
    {    
        try
        {
            if(model.countSelected(true) < 1)
            {
                JOptionPane.showMessageDialog(null, STRINGS[48], "", JOptionPane.ERROR_MESSAGE);
                return;
            }       

            String textColumn = exportColumnCombo.getSelectedString();
            String message = STRINGS[17] + textColumn + STRINGS[5];
            int response = JOptionPane.showConfirmDialog(null, message, "", JOptionPane.YES_NO_OPTION);

            // JOptionPane defines YES_OPTION and OK_OPTION as the same value, so a Yes passes this
            // check; No or closing the dialog returns without exporting.
            if(response != JOptionPane.OK_OPTION)
            {
                return;
            }

            // Routes setPercentDone to the export bar for the length of the scan.
            activeProgress = exportProgress;

            float thickness =(float) Tools_Widget.extractDouble(thicknessField, 40, 5, 2000);
            TraceTableWorker worker = new TraceTableWorker(textColumn, thickness, model);

            ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
            worker.run(table, this);
            // Cleared after the scan so later progress calls do nothing until another scan sets a
            // bar.
            activeProgress = null;
            exportProgress.setValue(0);

            JOptionPane.showMessageDialog(null, STRINGS[36], "", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Clears the grid and builds a new one from the value and step fields. It fills the grid by
     * scanning the trace table, then flushes and saves it. Trace mode is offered afterwards only
     * if the grid has cells. The ensemble is emptied, so the branch view stays blank until the
     * next click.
     */
    protected void runInversion()
    {    
        try
        {
            resetInversion();
            getModelPaintable().resetAndSave();

            traceRadio.setEnabled(false);
            traceRadio.setSelected(false);

            TraceGrid grid = getModelPaintable();

            double value = Tools_Widget.extractDouble(valueField, 5000, 1, 20000);
            double stepSize = Tools_Widget.extractDouble(stepField, 300, 1, 10000);

            grid.buildGrid(value, stepSize);
            activeProgress = inversionProgress;

            TraceTableRunner runner = new TraceTableRunner(grid);
            ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
            runner.run(table, this);
            grid.flushAll();
            grid.saveToFile();

            activeProgress = null;
            traceRadio.setEnabled(grid.hasCells());
            traceRadio.setSelected(grid.hasCells());
            Tools_Widget.setEnabled(inputGrid, !traceRadio.isSelected(), true);
            redrawMapView();
            inversionProgress.setValue(0);
            ensemble.clearTraces(false);
            redrawBranchView();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Dispatches on the event source; without a database startButton is null, so no event source
     * matches it and that branch is never taken.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {     
        try
        {
            if(evt.getSource() == filterCheckBox || evt.getSource() == thicknessField) 
            {
                model.thickness = Tools_Widget.extractDouble(thicknessField, 40, 5, 2000);
                model.filterEnabled = filterCheckBox.isSelected();
                branchView.getCanvas().refresh();
            }                        
            else if(evt.getSource() == exportButton)
            {
                exportTraces();
            }
            else if(evt.getSource() == startButton)
            {
                runInversion();
            }
            else if(evt.getSource() == traceRadio)
            {
                Tools_Widget.setEnabled(inputGrid, !traceRadio.isSelected(), true);
                redrawMapView();

                // Entering trace mode resets the model and drops the ensemble, since trace clicks
                // refill both from grid cells.
                if(traceRadio.isSelected())
                {
                    model.reset();
                    ensemble.clearTraces(false);
                    redrawBranchView();
                }
            }
            else if(evt.getSource() == sweepRadio || evt.getSource() == pickRadio)
            {
                Tools_Widget.setEnabled(inputGrid, true, true);
                redrawMapView();
            }
            else if(evt.getSource() == resetButton)
            {
                // Resets the model but keeps the ensemble, so the branch view redraws the same
                // traces against the reset model.
                model.reset();
                redrawBranchView();
                redrawMapView();
            }
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void handleParameterWidgetChanged(Object source)
    {

    }

    /**
     * Updates the section view rather than the map. It rebuilds interactiveModel from the
     * handler's fixed points plus the point being edited, so three fixed points give four added
     * points. It then redraws the section canvas with a bordered grid and an inverted axis
     * direction.
     */
    protected void refreshMapView()
    {
        try
        {
            interactiveModel.clear();
            interactiveModel.enabled = false;
            for(int i = 0; i < modelEventHandler.pointCount; i++)
            {
                interactiveModel.addPoint(modelEventHandler.pointOffsets[i], modelEventHandler.pointTimes[i]);
            }

            interactiveModel.addPoint(modelEventHandler.editX, modelEventHandler.editY);
            interactiveModel.build();

            sectionView.setTitle(STRINGS[27]);
            sectionView.setSubtitle(STRINGS[31]);

            BoundsPaintable p = new BoundsPaintable();
            p.showBorder = true;
            p.showGrid = true;

            MapCanvas canvas = sectionView.getCanvas();
            canvas.clearLayers();
            canvas.addLayer(interactiveModel, 2000);
            canvas.addLayer(p, 2000);
            canvas.getDisplay().setAxisDirection(AxisDirection.Inverted);
            canvas.refresh();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Routes notifications by source identity. Model-handler notifications refresh the section
     * view while dragging and commit the edit once dragging stops. Section axis widgets adjust
     * that view directly, the trace combo renames the plotted series, the R key adds a ray at the
     * key's world position, and a click runs handleMapClick.
     */
    public void handleGenericObjectListener(Object source, Object arg)
    {
        try
        {
            if(source == modelEventHandler && modelEventHandler.dragging)
            {
                refreshMapView();
                return;
            }

            // Reached only once the drag has ended; the model is rebuilt before the redraw so the
            // branch view shows the edited model.
            if(source == modelEventHandler  && !modelEventHandler.dragging)
            {
                model.applyEdit(modelEventHandler.editX, modelEventHandler.editY, modelEventHandler.editValue);
                model.rebuild();
                redrawBranchView();
            }

            if(source == sectionZRange)
            {
                sectionView.getCanvas().getDisplay().setYRange(sectionZRange.getMin(), sectionZRange.getMax(), sectionZRange.getStep());
                sectionView.getCanvas().refresh();
                return;
            }

            if(source == sectionXRange)
            {
                sectionView.getCanvas().getDisplay().setXRange(sectionXRange.getMin(), sectionXRange.getMax(), sectionXRange.getStep());
                sectionView.getCanvas().refresh();
                return;
            }

            if(source == traceCombo)
            {
                selectedTraceName = traceCombo.getSelectedString();
                redrawBranchView();
            }

            // Only the R key is handled; other key notifications fall through the remaining
            // checks, none of which match the key handler.
            if(source == keyHandler && keyHandler.keyCode == KeyEvent.VK_R )
            {
                model.addRay(keyHandler.worldX, keyHandler.worldY);
                redrawMapView();
                mapView.getCanvas().repaint();

                // When the model has no current point after the ray is added, the previous
                // ensemble is dropped and the branch view cleared.
                if(model.currentPoint == null)
                {
                    ensemble.clearTraces(false);
                    redrawBranchView();
                }
                return;
            }

            if(source == clickHandler)
            {
                handleMapClick();
                return;
            }

            // Either branch axis widget redraws the whole branch view, which reads both ranges
            // again.
            if(source == xRange || source == yRange)
            {
                redrawBranchView();
            }
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
                
    }
    
    /**
     * Refills the ensemble for a map click in one of three ways. Sweep mode positions the model
     * and loads the shot nearest the model's current point. With a database, trace mode copies the
     * nearest grid cell and positions the model on it, while other modes gather a 3D bin at the
     * clicked inline and crossline. Without a database a 2D bin index is used. The branch and map
     * views are redrawn afterwards.
     */
    public void handleMapClick()
    {        
        try
        {
            ensemble.clearTraces(false);
            clickX = clickHandler.worldX;
            clickY = clickHandler.worldY;

            if(sweepRadio.isSelected())
            {            
                model.setPosition(clickHandler.screenX, clickHandler.screenY, clickX, clickY);
                model.rebuild();
                // clickX and clickY now hold the model's current point after rebuild rather than
                // the raw click, and the shot search starts from there.
                this.clickX = model.currentPoint.x;
                this.clickY = model.currentPoint.y;

                ensemble.clearTraces(true);

                RefractionContext.getInstance().shotTable().selectNearestSpatialPoint(clickX, clickY);
                int shotIndex = RefractionContext.getInstance().shotTable().nearestValue;
                RefractionContext.getInstance().ensemble_Shot(ensemble, shotIndex, false);
            }

            else if(RefractionContext.getInstance().isDatabaseLoaded())
            {
                if(traceRadio.isSelected())
                {
                    getModelPaintable().copyNearestCellToEnsemble(ensemble, clickHandler.screenX, clickHandler.screenY);
                    // Passes the grid's selected indices and coordinates in the slots that other
                    // modes fill with the click's screen and world positions.
                    model.setPosition(getModelPaintable().selectedIndexX, getModelPaintable().selectedIndexY, getModelPaintable().selectedX, getModelPaintable().selectedY);
                    model.rebuild();
                }
                else
                {
                    model.setPosition(clickHandler.screenX, clickHandler.screenY, clickX, clickY);
                    model.rebuild();
                    Grid3D_Conversion grid = RefractionContext.getInstance().gridConversion();
                    grid.setWorldLocation(clickHandler.worldX, clickHandler.worldY);
                    int binSize = binSizeCombo.getSelectedIndex();
                    RefractionContext.getInstance().ensemble_Bin3D(ensemble, grid.inlineIndex, grid.crosslineIndex, binSize, false);
                }
            }

            else
            {
                model.setPosition(clickHandler.screenX, clickHandler.screenY, clickX, clickY);
                model.rebuild();
                BinIndexer indexer = RefractionContext.getInstance().getBinIndexer();
                int binX = indexer.getBinIndex(clickHandler.worldX, clickHandler.worldY);
                int binSize = binSizeCombo.getSelectedIndex();
                RefractionContext.getInstance().ensemble_Bin2D(ensemble, binX, binSize, false);
            }

            redrawBranchView();

            MapCanvas canvas = mapView.getCanvas();
            canvas.refresh();
            canvas.repaint();
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Creates the two map layers from fixed names; if the first call throws, the second is not
     * attempted and both stay as they were.
     */
    protected void loadOverlays()
    {
        try
        {
            backgroundLayer = LayerFactory.createLayer(STRINGS[38]);
            overlayLayer    = LayerFactory.createLayer(STRINGS[30]);
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Rebuilds the branch canvas from scratch; an empty ensemble leaves it cleared. Otherwise it
     * stacks the traces, a dashed reference line from x -200 to -100 at y 0, and the model's
     * branch layer. It then applies the xRange and yRange values with an inverted axis direction
     * and attaches modelEventHandler so drags can edit the model.
     */
    protected void redrawBranchView()
    {
        try
        {
            MapCanvas canvas = branchView.getCanvas();
            canvas.clearLayers();
            canvas.resetView();

            if(ensemble.traceCount() < 1)
            {
                canvas.refresh();
            }
            else
            {
                tracePaintable.setEnsemble(ensemble);
                tracePaintable.setLabels(STRINGS[10], STRINGS[23]);
                tracePaintable.setSeriesName(STRINGS[22], selectedTraceName);
                tracePaintable.lineWidth = 5;
                tracePaintable.color = Color.BLACK;
                tracePaintable.symbol = Java2D_PointSymbol.Plus;
                tracePaintable.filled = false;
                tracePaintable.offset = 0;
                canvas.addLayer(tracePaintable, -9999);

                linePaintable.visible = true;
                linePaintable.x1 = -200;
                linePaintable.y1 = 0;
                linePaintable.dashed = true;
                linePaintable.x2 = -100;
                linePaintable.y2 = 0;
                canvas.addLayer(linePaintable, -9999);

                // Synced from the widgets here as well, so a thickness typed without pressing
                // Enter still applies on the next redraw.
                model.thickness = Tools_Widget.extractDouble(thicknessField, 40, 5, 2000);
                model.filterEnabled = filterCheckBox.isSelected();

                canvas.addLayer(model, RefractionModel.ModelLayer.Branch.ordinal());

                canvas.getDisplay().setXRange(xRange.getMin(), xRange.getMax(), xRange.getStep());
                canvas.getDisplay().setYRange(yRange.getMin(), yRange.getMax(), yRange.getStep());
                canvas.getDisplay().setAxisDirection(AxisDirection.Inverted);
                // The view is reset only after the layers and ranges are in place, and refreshed
                // again so the reset takes effect in the drawing.
                canvas.refresh();
                canvas.resetView();
                canvas.refresh();
                canvas.addHandler(modelEventHandler);
            }
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Rebuilds the map canvas. It draws the overlays when present, the grid only while trace mode
     * is selected and the grid has cells, then the model's map layer on a basemap axis. The click
     * and key handlers are attached last. A null grid from a failed lookup just skips the grid
     * layer.
     */
    protected void redrawMapView()
    {
        try
        {
            MapCanvas canvas = mapView.getCanvas();
        
            canvas.clearLayers();
            canvas.resetView();
        
            if(backgroundLayer != null)
            {
                canvas.addLayer(backgroundLayer, -9999);
            }

            if(overlayLayer != null)
            {
                canvas.addLayer(overlayLayer, -9999);
            }

            if(traceRadio != null && getModelPaintable() != null && traceRadio.isSelected() && getModelPaintable().hasCells())
            {
                canvas.addLayer(getModelPaintable(), -9999);
            }

            canvas.addLayer(model, RefractionModel.ModelLayer.Map.ordinal());
            canvas.getDisplay().setAxisDirection(AxisDirection.Basemap);
            canvas.refresh();
            canvas.resetView();
            canvas.refresh();
            canvas.addHandler(clickHandler);
            canvas.addHandler(keyHandler);
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Does nothing unless the model flags a pending update; then, when the current point has no
     * stations, the model's own offset and time arrays go back through setPoints, with the offset
     * count as the length, before rebuilding.
     */
    protected void updateModel()
    {
        try
        {
            if(!model.needsUpdate)
            {
                return;
            }

            if(model.currentPoint.stations == null)
            {
                model.setPoints(model.pointOffsets.length, model.pointOffsets, model.pointTimes);
                model.rebuild();
            }
        }
        catch (Exception ex) 
        {
            ExceptionMonitor.add(ex);
        }
    }
    /**
     * Filled once by the static initializer; the panel's labels, titles, format patterns and
     * messages are looked up here by index, so the indices must stay in step with this table.
     */
    private static final String[] STRINGS;

    // decodes the packed string table: length-prefixed chunks, each XORed with a per-block key
    static
    {
        // Sized for indices 0 to 52.
        String[] decoded = new String[53];
        int count = 0;
        String text = "";
        int len = text.length();
        // Only the first chunk of a block has a preset length; each later length is read from the
        // character that follows the previous chunk.
        int chunkSize = 14;
        int key = 109;
        boolean lastBlock = false;
        int index = -1;
        while(true)
        {
            if (len == 0) break;
            // Stepping past the length character before each read; starting from -1, the first
            // read begins at 0.
            index++;
            char[] chars = text.substring(index, index + chunkSize).toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int mask;
                // The mask repeats every seven characters within a chunk and is combined with the
                // block's key.
                switch (i % 7)
                {
                    case (0):
                        mask = 103;
                        break;
                    case (1):
                        mask = 70;
                        break;
                    case (2):
                        mask = 24;
                        break;
                    case (3):
                        mask = 32;
                        break;
                    case (4):
                        mask = 8;
                        break;
                    case (5):
                        mask = 68;
                        break;
                    default:
                        mask = 13;
                        break;
                }
                // XOR with the same value is its own inverse, so the same step both encodes and
                // decodes a character.
                chars[i] = (char)(chars[i] ^ (key ^ mask));
            }
            // Interned so equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            index += chunkSize;
            if (index < len)
            {
                chunkSize = text.charAt(index);
            }
            else if (!lastBlock)
            {
                // When the first block's text runs out, decoding switches to a second block with
                // its own key and initial chunk length, and index is reset to -1 so the next read
                // starts at 0.
                text = "";
                len = text.length();
                chunkSize = 25;
                key = 83;
                index = -1;
                lastBlock = true;
            }
            else
            {
                // Stops after the second block's text is used up.
                break;
            }
        }
        STRINGS = decoded;
    }
}
