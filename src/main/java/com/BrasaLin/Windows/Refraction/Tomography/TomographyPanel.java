/*
 * Swing panel for interactive refraction-tomography picking. A click on the basemap selects a
 * location; traces binned around it, or the nearest CMP gather, are loaded into sourceEnsemble,
 * run through the interactive processing sequence, optionally shifted by a linear moveout and
 * shown in the ensemble display. Mouse drags on that display edit the current model's picks, which
 * are redrawn in the offset plot and on the map, and the two solver buttons run the eikonal or VNS
 * solver on the collected picks and broadcast the result. Picks, gather manager, bin geometry and
 * shot and receiver tables all come from the shared RefractionContext singleton, and the
 * constructor's build order matters because later builders use fields set by earlier ones.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.Tomography.EikonalSolver;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Tools.DockArea;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleArrangement;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintOptionsWidget;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyPressHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseHandler;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyOptionsPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Shared.DockPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * The panel is its own listener for buttons, parameter widgets and the generic-object events
 * raised by the mouse, click and key handlers, the axis widgets and the sequence worker, and it
 * dispatches on the event source in each callback.
 */
public class TomographyPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ApplicationPanel
{
    /**
     * Every user-visible label, title, format string and header name is read from this table by
     * index, so the order of entries in it must stay fixed.
     */
    private static final String[] stringTable;
    static {
        // Fills the table in order from packed chunks: the character just before each chunk gives
        // its length, and each character is XORed with the current key combined with one of seven
        // masks chosen by its position modulo 7; decoded values are interned before being stored.
        String[] decoded = new String[53];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk length is set here; each later length is read from the character that
        // follows the previous chunk, which is why pos is advanced past the chunk before the next
        // charAt.
        char chunkLength = '\n';
        int pos = -1;
        Label_0018:
        while (true) {
            if (packedLength == 0) break;
            // Key for the first packed source; it is replaced after that source is consumed.
            int key = 30;
            ++pos;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                final char[] chars = chunk.toCharArray();
                int idx = 0;
                while (idx < chars.length) {
                    int mask;
                    switch (idx % 7) {
                        case 0: {
                            mask = 50;
                            break;
                        }
                        case 1: {
                            mask = 4;
                            break;
                        }
                        case 2: {
                            mask = 127;
                            break;
                        }
                        case 3: {
                            mask = 64;
                            break;
                        }
                        case 4: {
                            mask = 80;
                            break;
                        }
                        case 5: {
                            mask = 24;
                            break;
                        }
                        default: {
                            mask = 111;
                            break;
                        }
                    }
                    // XOR is its own inverse, so applying key ^ mask once recovers each character.
                    chars[idx] = (char)(chars[idx] ^ (key ^ mask));
                    ++idx;
                }
                final String value = new String(chars).intern();
                // Stage -1 handles the first source, returning to the outer loop after each chunk;
                // stage 0 handles the second source inside this inner loop until its end breaks
                // out of both loops.
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((pos += chunkLength) >= packedLength) {
                        break Label_0018;
                    }
                    chunkLength = packed.charAt(pos);
                }
                else {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue Label_0018;
                    }
                    // Once the first source is used up, the source, its length, the first chunk
                    // length and the position are all reset for the second source.
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0016';
                    pos = -1;
                }
                // the following chunks are decoded with the second key
                key = 97;
                ++pos;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        stringTable = decoded;
    }
    
    /**
     * Title, subtitle and description come from fixed table entries, so they do not change while
     * the panel is open.
     */
    @Override
    public String getTitle() {
        return TomographyPanel.stringTable[42];
    }
    
    @Override
    public String getSubtitle() {
        return TomographyPanel.stringTable[24];
    }
    
    @Override
    public String getDescription() {
        return TomographyPanel.stringTable[23];
    }
    
    @Override
    public boolean isClosable() {
        return true;
    }
    
    /**
     * sourceEnsemble holds the raw traces for the selected location and is never processed in
     * place; each update copies it into workingEnsemble, runs the sequence on that copy, and keeps
     * the worker's output in resultEnsemble, which is what is displayed and shifted.
     */
    protected Ensemble sourceEnsemble;
    protected Ensemble workingEnsemble;
    protected Ensemble resultEnsemble;
    /**
     * Entry 0 is a separate first item; entry n for n = 1 to 10 describes a bin window of size 2n
     * + 1, and the selected index itself is passed as the bin size argument when gathering traces.
     */
    protected JComboBox<String> sizeComboBox;
    protected EnsembleDisplay ensembleView;
    protected PaintOptionsWidget ensembleCanvas;
    protected SequenceWidget sequenceWorkerPanel;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected AxisWidget velocityField;
    protected AxisWidget maxOffsetField;
    protected AxisWidget minOffsetField;
    protected JLabel statusLabel;
    protected MouseHandler mouseHandler;
    /**
     * Location and interpolated value of the last map pick; in gather mode or 2D mode the location
     * is snapped to the chosen CMP or bin centre before use.
     */
    protected double pickX;
    protected double pickY;
    protected double pickValue;
    protected JCheckBox showGathersCheckBox;
    protected com.BrasaLin.Windows.Java2D.PlotPanel mapView;
    protected JButton resetButton;
    protected PointLayer basemapLayer;
    protected PointLayer gridLayer;
    protected ClickHandler clickHandler;
    protected KeyPressHandler keyHandler;
    protected JTextField velocityTextField;
    protected JButton eikonalButton;
    protected JButton vnsButton;
    protected LinearLayoutWidget controlLayout;
    protected TableWidget topSlot;
    protected TableWidget bottomSlot;
    protected com.BrasaLin.Windows.Java2D.PlotPanel offsetView;
    protected SliderWidget velocitySlider;
    /**
     * Scratch model the mouse handler writes its hover pick into for preview in the offset plot;
     * it starts disabled and is drawn only when visible.
     */
    protected InteractiveTomographyModel highlightModel;
    protected EikonalSolver eikonalSolver;
    protected VnsSolver vnsSolver;
    /**
     * The model last drawn in the offset plot, compared by identity so traces are recomputed only
     * when the picks object swaps in a different model or a reload is forced.
     */
    protected InteractiveTomographyModel currentModel;
    protected float[] primaryBuffer;
    protected float[] secondaryBuffer;
    
    /**
     * The order is required: createLeftPanel builds ensembleCanvas, the show-gathers checkbox and
     * the click and key handlers, which createSplitPane and rebuildMapLayers then use, and
     * loadBasemapLayers must run before rebuildMapLayers so the layers exist when the map is
     * filled.
     */
    public TomographyPanel() {
        // 1 is JSplitPane.HORIZONTAL_SPLIT, so controls sit to the left of the trace and offset
        // views.
        super(1);
        this.sourceEnsemble = new Ensemble();
        this.workingEnsemble = new Ensemble();
        this.resultEnsemble = new Ensemble();
        this.sizeComboBox = new JComboBox<String>();
        // A single space keeps the status label at text height while empty; 0 centres it.
        this.statusLabel = new JLabel(" ", 0);
        this.mouseHandler = new MouseHandler();
        this.mapView = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
        this.basemapLayer = null;
        this.gridLayer = null;
        this.velocityTextField = new JTextField(TomographyPanel.stringTable[48]);
        this.offsetView = new com.BrasaLin.Windows.Java2D.PlotPanel(false);
        this.highlightModel = new InteractiveTomographyModel();
        this.currentModel = null;
        this.primaryBuffer = new float[100];
        this.secondaryBuffer = new float[100];
        try {
            this.highlightModel.enabled = false;
            // The instance is not kept; the call is made before any builder that queries the
            // context.
            RefractionContext.getInstance();
            this.setLeftComponent(this.createLeftPanel());
            this.setRightComponent(this.createSplitPane());
            this.loadBasemapLayers();
            this.rebuildMapLayers();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Asks the shared layer factory to refresh itself from the current context parameters;
     * failures are only recorded.
     */
    public void refreshModel() {
        try {
            final RefractionContext instance = RefractionContext.getInstance();
            instance.getLayerFactory().refresh(instance.parameters());
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Builds the basemap dock: gather toggle (3D only), velocity entry with the two solver
     * buttons, bin size selector, the map plot and a reset row. It also creates the click and key
     * handlers that rebuildMapLayers later attaches to the map canvas, so it must run before that
     * method.
     */
    protected JComponent createControlPanel() {
        try {
            final LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            this.showGathersCheckBox = new JCheckBox(TomographyPanel.stringTable[8]);
            // The gather toggle starts ticked and is usable only when the context is 3D and its
            // gather manager reports valid; otherwise it stays unticked and disabled, so
            // updatePickSelection always falls through to bin gathering.
            if (RefractionContext.getInstance().is3D()) {
                final LinearLayoutWidget vertical = linearLayoutWidget.createVertical(3, TomographyPanel.stringTable[33], 0);
                vertical.addComponent(this.showGathersCheckBox, 0);
                vertical.createLabel(TomographyPanel.stringTable[15], 0, 0);
                final SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                // Listening is attached only in 3D, so in 2D the checkbox never triggers a map
                // rebuild.
                this.showGathersCheckBox.setSelected(gatherManager.valid());
                this.showGathersCheckBox.setEnabled(gatherManager.valid());
                this.showGathersCheckBox.addActionListener(this);
            }
            else {
                this.showGathersCheckBox.setSelected(false);
                this.showGathersCheckBox.setEnabled(false);
            }
            this.eikonalButton = new JButton(TomographyPanel.stringTable[49]);
            this.eikonalButton.addActionListener(this);
            this.vnsButton = new JButton(TomographyPanel.stringTable[50]);
            this.vnsButton.addActionListener(this);
            this.velocityTextField.addActionListener(this);
            final GridLayoutWidget gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, TomographyPanel.stringTable[52], 0);
            gridLayoutWidget.addSimple(0, new JLabel(TomographyPanel.stringTable[39]), this.velocityTextField);
            gridLayoutWidget.addSimple(1, new JLabel(" "), this.eikonalButton);
            gridLayoutWidget.addSimple(2, new JLabel(" "), this.vnsButton);
            final LinearLayoutWidget linearLayoutWidget2 = linearLayoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, TomographyPanel.stringTable[41], 0);
            // This first entry sits at index 0, which shifts the sized entries to start at index
            // 1.
            this.sizeComboBox.addItem(TomographyPanel.stringTable[6]);
            if (RefractionContext.getInstance().is3D()) {
                // Sizes run 3, 5, ... 21; for example loop value 4 gives size 9 at combo index 4,
                // and in 3D the format receives the size twice for a square window.
                for (int n3 = 1; n3 < 11; ++n3) {
                    final int size = 2 * n3 + 1;
                    this.sizeComboBox.addItem(String.format(TomographyPanel.stringTable[25], Integer.valueOf(size), Integer.valueOf(size)));
                }
            }
            else {
                for (int n5 = 1; n5 < 11; ++n5) {
                    final int size = 2 * n5 + 1;
                    this.sizeComboBox.addItem(String.format(TomographyPanel.stringTable[11], Integer.valueOf(size)));
                }
            }
            // Index 1 selects the smallest window, size 3.
            this.sizeComboBox.setSelectedIndex(1);
            linearLayoutWidget2.addComponent(this.sizeComboBox, 10);
            linearLayoutWidget.createLabel(TomographyPanel.stringTable[18], 2, 0);
            linearLayoutWidget.createLabel(TomographyPanel.stringTable[29], 2, 0);
            this.mapView.setGridVisible(false, false);
            this.mapView.setAxesVisible(true, true);
            linearLayoutWidget.addComponent(this.mapView, 10);
            final LinearLayoutWidget linearLayoutWidget3 = linearLayoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            this.resetButton = linearLayoutWidget3.createButton(TomographyPanel.stringTable[20], this, 0);
            linearLayoutWidget3.addStretch(10);
            (this.clickHandler = new ClickHandler(1)).addListener(this);
            (this.keyHandler = new KeyPressHandler()).addListener(this);
            return linearLayoutWidget;
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
            return null;
        }
    }
    
    /**
     * Builds the left dock holding three panels: the basemap controls, the interactive processing
     * sequence and the paint options. The sequence worker is registered here so that edits to the
     * sequence reach handleGenericObjectListener and re-run the traces.
     */
    protected JComponent createLeftPanel() {
        try {
            this.sequenceWorkerPanel = new SequenceWidget(TomographyPanel.stringTable[44], EnsembleWorker_Sequence.SequenceType.Interactive);
            this.sequenceWorker = this.sequenceWorkerPanel.getWorker();
            this.sequenceWorker.addListener(this);
            final LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            (this.ensembleCanvas = new PaintOptionsWidget(null)).setFillAndOutlineSelected(false, true);
            this.ensembleCanvas.setSmoothSelected(true);
            this.ensembleCanvas.selectSecondaryRadio();
            linearLayoutWidget.addComponent(this.ensembleCanvas, 0);
            linearLayoutWidget.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(linearLayoutWidget, -2, null, true);
            final DockPanel dockPanel = new DockPanel();
            // createControlPanel is called here, so the control widgets exist only after the left
            // panel is built.
            dockPanel.addPanel(DockArea.Basemap, this.createControlPanel(), TomographyPanel.stringTable[28]);
            dockPanel.addPanel(DockArea.Sequence, this.sequenceWorkerPanel, TomographyPanel.stringTable[2]);
            dockPanel.addPanel(DockArea.Wiggle, linearLayoutWidget, TomographyPanel.stringTable[51]);
            return dockPanel;
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
            return null;
        }
    }
    
    /**
     * Builds the trace view: a vertical-range axis widget and the moveout velocity slider above
     * the ensemble display, with the status label in between. The display draws with the paint
     * options from createLeftPanel, so that method must run first.
     */
    protected JComponent createEnsemblePanel() {
        try {
            final LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
            final LinearLayoutWidget horizontal = vert.createHorizontal(0, null, 0);
            (this.velocityField = new AxisWidget(TomographyPanel.stringTable[13], TomographyPanel.stringTable[31])).getChangeListener().addListener(this);
            horizontal.addComponent(this.velocityField, 2);
            horizontal.addComponent(this.velocitySlider = new SliderWidget(this, TomographyPanel.stringTable[46], TomographyPanel.stringTable[34], 0, 3000.0, 1000.0, 22000.0), 3);
            this.ensembleView = new EnsembleDisplay(1);
            this.ensembleView.setOrigin(0, 0);
            this.ensembleView.zoom = 0;
            this.ensembleView.setArrangement(EnsembleArrangement.TraceHeader);
            this.ensembleView.setLabels(TomographyPanel.stringTable[43], TomographyPanel.stringTable[26]);
            this.ensembleView.setPaintOptions(this.ensembleCanvas);
            vert.addComponent(this.statusLabel, 0);
            vert.addComponent(this.ensembleView, 10);
            this.ensembleView.initDisplay();
            // The mouse handler both edits picks on the display and reports back through
            // handleGenericObjectListener, where hover and drag updates are handled.
            this.ensembleView.addHandler(0, this.mouseHandler);
            this.mouseHandler.addListener(this);
            return vert;
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
            return null;
        }
    }
    
    /**
     * Builds the offset plot with two axis widgets; the first sets the plot's x range and the
     * second its y range when changed, as handled in handleGenericObjectListener.
     */
    protected JComponent createOffsetPanel() {
        try {
            final LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
            final LinearLayoutWidget horizontal = vert.createHorizontal(0, null, 0);
            (this.minOffsetField = new AxisWidget(TomographyPanel.stringTable[0], TomographyPanel.stringTable[1])).getChangeListener().addListener(this);
            horizontal.addComponent(this.minOffsetField, 2);
            (this.maxOffsetField = new AxisWidget(TomographyPanel.stringTable[16], TomographyPanel.stringTable[31])).getChangeListener().addListener(this);
            horizontal.addComponent(this.maxOffsetField, 2);
            this.offsetView.setAxesVisible(false, false);
            vert.addComponent(this.offsetView, 10);
            return vert;
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
            return null;
        }
    }
    
    /**
     * Places the trace view on the left and the offset plot on the right of a nested horizontal
     * split.
     */
    protected JComponent createSplitPane() {
        try {
            final JSplitPane splitPane = new JSplitPane(1);
            splitPane.setLeftComponent(this.createEnsemblePanel());
            splitPane.setRightComponent(this.createOffsetPanel());
            return splitPane;
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
            return null;
        }
    }
    
    @Override
    public void handleParameterWidgetChanged(final Object source) {
        try {
            if (source == this.velocitySlider) {
                this.mouseHandler.useMoveout = this.velocitySlider.isCheckSelected();
                this.mouseHandler.moveoutVelocity = this.velocitySlider.getDoubleValue();
                final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
                // The picks object may have no model yet, in which case only the mouse handler is
                // updated.
                if (tomographyModel.getModel() != null) {
                    tomographyModel.getModel().moveoutEnabled = this.velocitySlider.isCheckSelected();
                    tomographyModel.getModel().moveoutVelocity = this.velocitySlider.getDoubleValue();
                }
                this.updateTraces(false);
            }
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Creates the two fixed basemap layers from the layer factory; either may be left null if
     * creation fails, which rebuildMapLayers tolerates.
     */
    protected void loadBasemapLayers() {
        try {
            this.basemapLayer = LayerFactory.createLayer(TomographyPanel.stringTable[38], TomographyPanel.stringTable[9]);
            this.gridLayer = LayerFactory.createLayer(TomographyPanel.stringTable[12], TomographyPanel.stringTable[47]);
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Clears and refills the map canvas in a fixed order: basemap, grid, CMP gathers when shown
     * and present, then the picks layer last so it draws over the others. The click and key
     * handlers are added again on each rebuild.
     */
    protected void rebuildMapLayers() {
        try {
            final MapCanvas canvas = this.mapView.getCanvas();
            canvas.clearLayers();
            canvas.resetView();
            if (this.basemapLayer != null) {
                canvas.addLayer(this.basemapLayer, -9999);
            }
            if (this.gridLayer != null) {
                canvas.addLayer(this.gridLayer, -9999);
            }
            // The checkbox can still be null if the control panel failed to build.
            if (this.showGathersCheckBox != null && this.showGathersCheckBox.isSelected()) {
                final SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                if (gatherManager.size() > 0) {
                    canvas.addLayer(new GatherPaintable(gatherManager), -9999);
                }
            }
            final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
            // The picks object itself is a map layer, so changes to it show after a canvas
            // refresh.
            canvas.addLayer(tomographyModel, -9999);
            canvas.getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
            canvas.refresh();
            canvas.resetView();
            canvas.resetView();
            canvas.addHandler(this.clickHandler);
            canvas.addHandler(this.keyHandler);
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Runs the eikonal solver on the interactive picks. With no picks an error dialog is shown and
     * nothing runs; otherwise the picks are prepared, the solver is created once and reused, and
     * only a ready result opens the tomography window and is broadcast to listeners.
     */
    public void runEikonalSolver() {
        try {
            final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
            if (tomographyModel.pickCount() < 1) {
                // Message type 0 is JOptionPane.ERROR_MESSAGE.
                JOptionPane.showMessageDialog(null, TomographyPanel.stringTable[4], "", 0);
                return;
            }
            tomographyModel.prepare();
            if (this.eikonalSolver == null) {
                this.eikonalSolver = new EikonalSolver(EikonalSolver.Mode.Eikonal3D, EikonalSolver.PickSource.InteractivePicks);
            }
            this.eikonalSolver.run();
            // A solver that did not become ready leaves the window closed and sends no message.
            if (!this.eikonalSolver.ready) {
                return;
            }
            final IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
            final String name = TomographyWindow.class.getName();
            // The component is identified by the TomographyWindow class name, so it is looked up
            // by that name in the component manager.
            componentManager.showComponent(name, TomographyPanel.stringTable[35], TomographyPanel.stringTable[36], true);
            Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, this.eikonalSolver.getResult());
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Same flow as runEikonalSolver but with the VNS solver, opening the tomography options
     * component and broadcasting the VNS model change.
     */
    public void runVnsSolver() {
        try {
            final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
            if (tomographyModel.pickCount() < 1) {
                JOptionPane.showMessageDialog(null, TomographyPanel.stringTable[3], "", 0);
                return;
            }
            tomographyModel.prepare();
            if (this.vnsSolver == null) {
                this.vnsSolver = new VnsSolver(VnsSolver.Mode.InteractivePicks);
            }
            this.vnsSolver.run();
            if (!this.vnsSolver.ready) {
                return;
            }
            final IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
            final String name = TomographyOptionsPanel.class.getName();
            componentManager.showComponent(name, TomographyPanel.stringTable[19], TomographyPanel.stringTable[14], true);
            Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, this.vnsSolver.getResult());
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        try {
            if (actionEvent.getSource() == this.velocityTextField) {
                this.updateTraces(true);
                return;
            }
            if (actionEvent.getSource() == this.vnsButton) {
                this.runVnsSolver();
            }
            if (actionEvent.getSource() == this.eikonalButton) {
                this.runEikonalSolver();
            }
            if (actionEvent.getSource() == this.resetButton) {
                final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
                tomographyModel.reset();
                this.sourceEnsemble.clearTraces(true);
                this.updateTraces(true);
                this.rebuildMapLayers();
            }
            if (actionEvent.getSource() == this.showGathersCheckBox) {
                this.rebuildMapLayers();
            }
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Resets the display's scale from the velocity text field, shows resultEnsemble with default
     * ranges, and inside a begin/end update pair redraws the current pick model on top. The
     * model's selection is cleared and its traces recomputed before being added as a layer at
     * depth 1000.
     */
    public void applyVelocity() {
        try {
            final double extractDouble = Tools_Widget.extractDouble(this.velocityTextField, 2000.0, 100.0, 22000.0);
            // The value from the text field is parsed by Tools_Widget.extractDouble with the
            // constants 2000, 100 and 22000 and passed as the display scale.
            this.ensembleView.setScale(true, 0.0, extractDouble);
            this.ensembleView.setEnsemble(0, this.resultEnsemble);
            this.ensembleView.setRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
            this.ensembleView.beginUpdate();
            final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
            // With no pick model only the traces are shown.
            if (tomographyModel.getModel() != null) {
                tomographyModel.getModel().clearSelection();
                tomographyModel.getModel().computeTraces();
                this.ensembleView.addLayer(0, tomographyModel.getModel(), 1000);
            }
            this.ensembleView.endUpdate();
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Rebuilds resultEnsemble from sourceEnsemble through the sequence worker, applies the moveout
     * shift, then either resets scale and layers (fullUpdate) or only repaints the display. The
     * moveout is applied after every rebuild, so a slider change calls this method instead of
     * shifting the displayed traces again.
     */
    protected void updateTraces(final boolean fullUpdate) {
        try {
            // A null source leaves resultEnsemble null, which applyMoveout skips.
            if (this.sourceEnsemble == null) {
                this.resultEnsemble = null;
            }
            else {
                this.sourceEnsemble.copyToOtherEnsemble(this.workingEnsemble);
                this.resultEnsemble = this.sequenceWorker.work(this.workingEnsemble);
            }
            this.applyMoveout();
            if (fullUpdate) {
                this.applyVelocity();
                return;
            }
            // A partial update keeps the current scale, ranges and pick layer and only repaints.
            this.ensembleView.refreshDisplay();
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Shifts each trace of resultEnsemble by a linear moveout built from one header value and the
     * slider velocity. Nothing happens when there is no result, when the result's dictionary lacks
     * that header entry, or when the slider's check box is off.
     */
    protected void applyMoveout() {
        try {
            if (this.resultEnsemble == null) {
                return;
            }
            if (!this.resultEnsemble.dictionary().containsEntry(TomographyPanel.stringTable[5], TomographyPanel.stringTable[27])) {
                return;
            }
            final int entryIndex = this.resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[5], TomographyPanel.stringTable[27]);
            this.resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[32], TomographyPanel.stringTable[37]);
            this.resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[32], TomographyPanel.stringTable[40]);
            this.resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[32], TomographyPanel.stringTable[47]);
            this.resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[45], TomographyPanel.stringTable[37]);
            this.resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[45], TomographyPanel.stringTable[40]);
            this.resultEnsemble.dictionary().getEntryIndex(TomographyPanel.stringTable[45], TomographyPanel.stringTable[47]);
            if (this.velocitySlider.isCheckSelected()) {
                final double doubleValue = this.velocitySlider.getDoubleValue();
                int i = 0;
                while (i < this.resultEnsemble.traceCount()) {
                    final FloatArrayWrapper data = this.resultEnsemble.trace(i).data();
                    // shift the trace start by 1000 * header value / velocity
                    final float shift = (float)(1000.0 * this.resultEnsemble.trace(i).header().getDouble(entryIndex) / doubleValue);
                    // Example: header value 500 and velocity 2000 give a shift of 1000 * 500 /
                    // 2000 = 250, so the trace's first-sample coordinate is moved by -250; larger
                    // header values move further.
                    data.addShiftToFirstSampleCoord(0.0f - shift);
                    ++i;
                }
            }
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Redraws the offset plot: a bordered grid, the current pick model in red, and optionally the
     * mouse handler's hover preview. The model's traces are recomputed only when forceReload is
     * set or the picks object returns a different model instance.
     */
    public void updateMapView(final boolean includeHighlight, final boolean forceReload) {
        try {
            final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
            final MapCanvas canvas = this.offsetView.getCanvas();
            this.offsetView.setXLabel(TomographyPanel.stringTable[7]);
            this.offsetView.setYLabel(TomographyPanel.stringTable[22]);
            final BoundsPaintable boundsPaintable = new BoundsPaintable();
            boundsPaintable.showBorder = true;
            boundsPaintable.showGrid = true;
            // Layers are cleared each call, so every layer added below is rebuilt from current
            // state.
            canvas.clearLayers();
            canvas.addLayer(boundsPaintable, 2000);
            // Edits made in place keep the same model reference, so callers that changed picks
            // pass forceReload to get the traces recomputed.
            if (forceReload || this.currentModel != tomographyModel.getModel()) {
                this.currentModel = tomographyModel.getModel();
                if (this.currentModel != null) {
                    this.currentModel.clearSelection();
                    // A hidden model is still kept as current and added as a layer, but its colour
                    // and traces are left untouched.
                    if (this.currentModel.isVisible()) {
                        this.currentModel.color = Color.RED;
                        this.currentModel.computeTraces();
                    }
                }
            }
            if (this.currentModel != null) {
                canvas.addLayer(this.currentModel, 2001);
            }
            // The preview is filled from the mouse handler's current pick and drawn only if
            // visible after that.
            if (includeHighlight) {
                this.mouseHandler.apply(this.highlightModel, true);
                this.highlightModel.clearSelection();
                if (this.highlightModel.isVisible()) {
                    canvas.addLayer(this.highlightModel, 2000);
                }
            }
            // The plot uses the inverted axis direction, whereas the basemap uses the basemap
            // direction.
            canvas.getDisplay().setAxisDirection(Display.AxisDirection.Inverted);
            canvas.refresh();
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    @Override
    public void handleGenericObjectListener(final Object source, final Object data) {
        try {
            final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
            if (source == this.mouseHandler) {
                this.statusLabel.setText(" ");
                // A valid hover shows its value in blue; an invalid one shows the handler's error
                // text in red. Either way the offset plot is redrawn with the preview.
                if (this.mouseHandler.hasPick) {
                    if (!this.mouseHandler.isPickValid()) {
                        this.statusLabel.setForeground(Color.red);
                        this.statusLabel.setText(this.mouseHandler.getErrorText());
                    }
                    else {
                        this.statusLabel.setForeground(Color.blue);
                        // The pick value is truncated toward zero, so 123.9 is shown as 123.
                        final String format = String.format(TomographyPanel.stringTable[10], Integer.valueOf((int)this.mouseHandler.getPickValue()));
                        this.statusLabel.setText(format);
                    }
                    this.updateMapView(true, false);
                }
                // A drag writes into the model, commits the handler, and asks the picks object to
                // update, then forces an offset-plot reload because the model reference is
                // unchanged, and applyVelocity redraws the traces with the edited picks.
                if (this.mouseHandler.hasDrag) {
                    if (tomographyModel.getModel() != null) {
                        this.mouseHandler.apply(tomographyModel.getModel(), false);
                        this.mouseHandler.commit();
                        tomographyModel.updatePicks();
                    }
                    this.updateMapView(false, true);
                    this.applyVelocity();
                }
            }
            // The first offset axis widget drives the x range, and the second the y range.
            if (source == this.minOffsetField) {
                this.offsetView.getCanvas().getDisplay().setXRange(this.minOffsetField.getMin(), this.minOffsetField.getMax(), this.minOffsetField.getStep());
                this.offsetView.getCanvas().refresh();
            }
            else if (source == this.maxOffsetField) {
                this.offsetView.getCanvas().getDisplay().setYRange(this.maxOffsetField.getMin(), this.maxOffsetField.getMax(), this.maxOffsetField.getStep());
                this.offsetView.getCanvas().refresh();
            }
            else if (source == this.velocityField) {
                this.ensembleView.setRange(this.velocityField.getMin(), this.velocityField.getMax(), this.velocityField.getStep());
            }
            else if (source == this.sequenceWorker) {
                if (this.sequenceWorker.modified) {
                    this.updateTraces(false);
                }
            }
            else if (source == this.keyHandler) {
                // 'R' key
                if (this.keyHandler.keyCode == 82) {
                    // Moves the picks object to the key event's world position, then empties the
                    // loaded traces and rebuilds the traces and the map so nothing from the old
                    // location remains on screen.
                    tomographyModel.setPosition(this.keyHandler.worldX, this.keyHandler.worldY);
                    this.sourceEnsemble.clearTraces(true);
                    this.updateTraces(true);
                    this.rebuildMapLayers();
                    this.mapView.getCanvas().repaint();
                }
            }
            else if (source == this.clickHandler) {
                this.updatePickSelection();
            }
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Loads traces for the clicked map location and records a pick there. The source depends on
     * the mode: with gathers shown, the nearest CMP gather (and its location); in 3D, a square bin
     * window around the clicked inline and crossline; in 2D, a bin window around the clicked bin,
     * snapped to its centre. The pick value is then interpolated from shot and receiver tables,
     * stored with a 50-unit radius, and the traces and map are redrawn.
     */
    public void updatePickSelection() {
        try {
            this.pickX = this.clickHandler.worldX;
            this.pickY = this.clickHandler.worldY;
            // Gather mode replaces the click position with the selected CMP's own position, so the
            // pick lands on a real gather.
            if (this.showGathersCheckBox.isSelected()) {
                final SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                gatherManager.selectNearestCMP(this.clickHandler.worldX, this.clickHandler.worldY, this.sourceEnsemble);
                this.pickX = gatherManager.currentX;
                this.pickY = gatherManager.currentY;
                RefractionContext.getInstance().updateEnsemble(this.sourceEnsemble, true, true);
                RefractionContext.getInstance().finishEnsemble(this.sourceEnsemble);
            }
            else if (RefractionContext.getInstance().is3D()) {
                final Grid3D_Conversion grid3D = RefractionContext.getInstance().gridConversion();
                grid3D.setWorldLocation(this.clickHandler.worldX, this.clickHandler.worldY);
                // The combo index is the window size argument; index 1 corresponds to the entry
                // labelled with size 3.
                final int selectedIndex = this.sizeComboBox.getSelectedIndex();
                this.sourceEnsemble.clearTraces(false);
                RefractionContext.getInstance().ensemble_Bin3D(this.sourceEnsemble, grid3D.inlineIndex, grid3D.crosslineIndex, selectedIndex, true);
            }
            else {
                // 2D mode snaps the pick to the centre of the bin under the click before
                // interpolating.
                final BinIndexer binIndexer = RefractionContext.getInstance().getBinIndexer();
                final int binIndex = binIndexer.getBinIndex(this.clickHandler.worldX, this.clickHandler.worldY);
                final int size = this.sizeComboBox.getSelectedIndex();
                this.pickX = binIndexer.xOf(binIndex);
                this.pickY = binIndexer.yOf(binIndex);
                this.sourceEnsemble.clearTraces(false);
                RefractionContext.getInstance().ensemble_Bin2D(this.sourceEnsemble, binIndex, size, true);
            }
            final TomographyPicks tomographyModel = RefractionContext.getInstance().getTomographyPicks();
            double pickRadius = 50.0;
            if (RefractionContext.getInstance().units_feet()) {
                pickRadius = 50.0;
            }
            // The value comes from the weighted average of nearby shot and receiver table rows at
            // the final, possibly snapped, position.
            this.pickValue = this.interpolateAt(this.pickX, this.pickY);
            tomographyModel.setPick(this.pickX, this.pickY, this.pickValue, pickRadius);
            // The model is refreshed with the slider's moveout so its picks match the shifted
            // traces drawn by updateTraces.
            if (tomographyModel.getModel() != null) {
                tomographyModel.getModel().moveoutEnabled = this.velocitySlider.isCheckSelected();
                tomographyModel.getModel().moveoutVelocity = this.velocitySlider.getDoubleValue();
            }
            // Full update so the display's scale and pick layer are reset for the new trace set.
            this.updateTraces(true);
            final MapCanvas canvas = this.mapView.getCanvas();
            canvas.refresh();
            canvas.repaint();
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
        }
    }
    
    /**
     * Returns a weighted average of one value column over every unskipped row of the receiver and
     * shot tables, weighted by distance from (x, y). Column indices are looked up by name in each
     * table, and any failure returns 0.
     */
    protected double interpolateAt(final double x, final double y) {
        double weightedSum;
        double weightSum;
        try {
            weightedSum = 0.0;
            // The tiny starting weight sum avoids division by zero: when every row is skipped or
            // both tables are empty, the result is 0 / 1e-50 = 0 rather than NaN.
            weightSum = 1.0E-50;
            // receiver table first, then shot table
            for (int tableIndex = 1; tableIndex <= 2; ++tableIndex) {
                Table_Abstract table_Abstract = RefractionContext.getInstance().receiverTable();
                if (tableIndex == 2) {
                    table_Abstract = RefractionContext.getInstance().shotTable();
                }
                final int xColumn = table_Abstract.column_indexOfColumn(TomographyPanel.stringTable[30]);
                final int yColumn = table_Abstract.column_indexOfColumn(TomographyPanel.stringTable[17]);
                final int valueColumn = table_Abstract.column_indexOfColumn(TomographyPanel.stringTable[47]);
                final int skipColumn = table_Abstract.column_indexOfColumn(TomographyPanel.stringTable[21]);
                for (int row = 0; row < table_Abstract.row_count(); ++row) {
                    // Rows whose flag column is true take no part in the average.
                    if (!table_Abstract.getBool(row, skipColumn)) {
                        final double dx = x - table_Abstract.getDouble(row, xColumn);
                        final double dy = y - table_Abstract.getDouble(row, yColumn);
                        final double distanceSquared = dx * dx + dy * dy;
                        final double value = table_Abstract.getDouble(row, valueColumn);
                        // inverse distance weighting with weight 1 / (1 + d^4)
                        final double weight = 1.0 / (1.0 + distanceSquared * distanceSquared);
                        // Example: a row at distance 0 gets weight 1, at distance 2 it gets 1 / (1
                        // + 16) = 1/17, at distance 10 it gets 1/10001, so rows within a few world
                        // units dominate the average.
                        weightedSum += weight * value;
                        weightSum += weight;
                    }
                }
            }
        }
        catch (Exception value) {
            ExceptionMonitor.add(value);
            return 0.0;
        }
        // Example: rows with values 100 at distance 0 and 200 at distance 2 give (100 + 200/17) /
        // (1 + 1/17), about 105.6.
        return weightedSum / weightSum;
    }
}
