package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.GLI.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveTomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;
import com.BrasaLin.Tools.DockArea;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleArrangement;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.BoundsPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GatherPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyPressHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CmpEventHandler;
import com.BrasaLin.Windows.Java2D.AxisWidget;
import com.BrasaLin.Windows.Java2D.MapCanvas;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Shared.DockPanel;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class RefractionSetupDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
{
    public boolean accepted = false;
    protected PlotPanel plotPanel;
    protected ModeSelectorWidget modeSelector;
    protected ComboStringListWrapper stringList = new ComboStringListWrapper();

    protected JLabel headerLabel = new JLabel(STRINGS[0]);
    protected JLabel statusLabel = new JLabel("");
    protected JLabel minLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel maxLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel stepLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel offsetLabel = new JLabel("", JLabel.RIGHT);
    protected JLabel unitLabel = new JLabel("", JLabel.RIGHT);
    protected JTextField angleField = new JTextField("");
    protected JTextField yField = new JTextField(STRINGS[48]);
    protected JTextField zField = new JTextField(STRINGS[31]);
    protected JTextField outputField = new JTextField("");
    protected JTextField timeRangeField = new JTextField(STRINGS[24]);
    protected JButton saveButton;
    protected JButton cancelButton;
    protected JButton computeButton;
    protected JCheckBox gatherCheckBox;
    protected JComboBox<String> levelCombo = new JComboBox<String>();

    protected CmpEventHandler cmpHandler = new CmpEventHandler();
    protected MouseHandler pickHandler = new MouseHandler();

    protected ClickHandler clickHandler;
    protected KeyPressHandler keyHandler;

    protected AxisWidget axisWidget;
    protected AxisWidget firstAxis;
    protected AxisWidget secondAxis;

    protected SliderWidget velocitySlider;

    protected EnsembleDisplay ensembleDisplay;
    protected PaintOptionsWidget paintOptions;
    protected SequenceWidget sequenceWidget;
    protected EnsembleWorker_Sequence sequenceWorker;

    protected PlotPanel basemapPanel = new PlotPanel(false);
    protected PlotPanel sectionPanel = new PlotPanel(false);

    protected PointLayer shotLayer = null;
    protected PointLayer receiverLayer = null;

    protected double cursorX;
    protected double cursorY;
    protected double interpolatedValue;

    protected Ensemble ensemble = new Ensemble();
    protected Ensemble ensembleCopy = new Ensemble();
    protected Ensemble processedEnsemble = new Ensemble();
    protected InteractiveTomographyModel picks = new InteractiveTomographyModel();
    protected InteractiveTomographyModel appliedPicks = null;

    protected boolean applyCorrection;
    protected boolean ready = false;

    private static final String[] STRINGS;

    public RefractionSetupDialog()
    {

        try
        {
            getContentPane().setLayout(new BorderLayout());

            picks.enabled = false;

            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setLeftComponent(createLeftPanel());
            splitPane.setRightComponent(createMainPanel());

            loadShotReceiverLayers();
            refreshBasemapPanel();

            getContentPane().add(splitPane, STRINGS[49]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            setSize(950, 750);
            setTitle(STRINGS[15]);
            setLocationRelativeTo(null);

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadLevels()
    {
        try
        {
            ArrayList<String> levels = RefractionContext.getInstance().getLevelNames();

            stringList.setStringArray(levels);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void showDialog()
    {
        try
        {
            accepted = false;

            refreshAll();

            setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected JComponent createLeftPanel()
    {
        try
        {
            sequenceWidget = new SequenceWidget(STRINGS[30], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker = sequenceWidget.getWorker();
            sequenceWorker.addListener(this);

            LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            paintOptions = new PaintOptionsWidget(null);
            paintOptions.setFillAndOutlineSelected(false, true);
            paintOptions.setSmoothSelected(true);
            paintOptions.selectSecondaryRadio();

            column.addComponent(paintOptions, 0);
            column.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(column, -2, null, true);

            DockPanel dock = new DockPanel();
            dock.addPanel(DockArea.Basemap, createOptionsPanel(), STRINGS[47]);
            dock.addPanel(DockArea.Sequence, sequenceWidget, STRINGS[54]);
            dock.addPanel(DockArea.Wiggle, column, STRINGS[57]);

            return dock;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected JComponent createMainPanel()
    {
        try
        {
            JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setLeftComponent(createEnsemblePanel());
            splitPane.setRightComponent(createSectionPanel());

            return splitPane;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected JComponent createEnsemblePanel()
    {
        try
        {
            LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget row = column.createHorizontal(0, null, 0);

            axisWidget = new AxisWidget(STRINGS[40], STRINGS[35]);
            axisWidget.getChangeListener().addListener(this);

            row.addComponent(axisWidget, 2);

            velocitySlider = new SliderWidget(this, STRINGS[3], STRINGS[16], 0, 3000.0, 1000.0, 22000.0);
            row.addComponent(velocitySlider, 3);

            ensembleDisplay = new EnsembleDisplay(1);
            ensembleDisplay.setOrigin(0, 0);
            ensembleDisplay.zoom = 0;
            ensembleDisplay.setArrangement(EnsembleArrangement.TraceHeader);
            ensembleDisplay.setLabels(STRINGS[44], STRINGS[50]);
            ensembleDisplay.setPaintOptions(paintOptions);

            column.addComponent(statusLabel, 0);
            column.addComponent(ensembleDisplay, 10);

            ensembleDisplay.initDisplay();
            ensembleDisplay.addHandler(0, pickHandler);

            pickHandler.addListener(this);

            return column;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected JComponent createSectionPanel()
    {
        try
        {
            LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget row = column.createHorizontal(0, null, 0);

            firstAxis = new AxisWidget(STRINGS[52], STRINGS[38]);
            firstAxis.getChangeListener().addListener(this);

            row.addComponent(firstAxis, 2);

            secondAxis = new AxisWidget(STRINGS[37], STRINGS[38]);
            secondAxis.getChangeListener().addListener(this);

            row.addComponent(secondAxis, 2);

            sectionPanel.setToolbarVisible(false);
            column.addComponent(sectionPanel, 10);

            return column;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected JComponent createOptionsPanel()
    {
        try
        {
            LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            gatherCheckBox = new JCheckBox(STRINGS[14]);

            if (RefractionContext.getInstance().is3D())
            {
                LinearLayoutWidget gatherRow = column.createVertical(3, STRINGS[51], 0);
                gatherRow.addComponent(gatherCheckBox, 0);

                gatherRow.createLabel(STRINGS[29], 0, 0);

                SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                gatherCheckBox.setSelected(gatherManager.valid());
                gatherCheckBox.setEnabled(gatherManager.valid());
                gatherCheckBox.addActionListener(this);
            }
            else
            {
                gatherCheckBox.setSelected(false);
                gatherCheckBox.setEnabled(false);
            }

            saveButton = new JButton(STRINGS[32]);
            saveButton.addActionListener(this);
            timeRangeField.addActionListener(this);
            outputField.addActionListener(this);

            GridLayoutWidget gridWidget = column.createGridLayoutWidget(0, STRINGS[4], 0);
            gridWidget.addSimple(0, new JLabel(STRINGS[19]), outputField);
            gridWidget.addSimple(1, new JLabel(STRINGS[36]), timeRangeField);
            gridWidget.addSimple(2, new JLabel(" "), saveButton);

            LinearLayoutWidget levelRow = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[42], 0);
            levelCombo.addItem(STRINGS[1]);

            if (RefractionContext.getInstance().is3D())
            {
                for (int level=1; level<11; level++)
                {
                    int numberBins = 2 * level + 1;
                    String message = String.format(STRINGS[13], numberBins, numberBins);
                    levelCombo.addItem(message);
                }
            }
            else
            {
                for (int level=1; level<11; level++)
                {
                    int numberBins = 2 * level + 1;

                    String message = String.format(STRINGS[41], numberBins);
                    levelCombo.addItem(message);
                }
            }

            levelCombo.setSelectedIndex(1);
            levelRow.addComponent(levelCombo, 10);

            column.createLabel(STRINGS[8], 2, 0);
            column.createLabel(STRINGS[58], 2, 0);

            basemapPanel.setScrollbarsVisible(false, false);
            basemapPanel.setToolbarVisible(true);

            column.addComponent(basemapPanel, 10);

            LinearLayoutWidget buttonRow = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            computeButton = buttonRow.createButton(STRINGS[43], this, 0);

            buttonRow.addStretch(10);

            clickHandler = new ClickHandler(MouseEvent.BUTTON1);
            clickHandler.addListener(this);

            keyHandler = new KeyPressHandler();
            keyHandler.addListener(this);

            return column;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected PointLayer createPointLayer(String tableName, String xColumn, String yColumn)
    {
        try
        {
            PointLayer layer = new PointLayer();

            String suffixedName = tableName + STRINGS[17];

            String selectQuery = String.format(STRINGS[12], xColumn, yColumn, suffixedName, tableName);

            DatabaseConnection connection = getDatabase();

            Table_Abstract table = connection.query(tableName, selectQuery, Pecos.EMPTY_CELL_TEXT);

            layer.setTable(table);

            layer.drawLines = false;
            layer.color = Color.BLACK;
            layer.symbol = Java2D_PointSymbol.Plus;
            layer.drawLabels = false;

            layer.visible = true;
            layer.symbolSize = 3;

            layer.setXColumn(xColumn);
            layer.setYColumn(yColumn);

            return layer;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected DatabaseConnection getDatabase()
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

    protected boolean validateOutput()
    {
        try
        {
            String name = outputField.getText();

            if (name == null)
            {
                JOptionPane.showMessageDialog(null, STRINGS[7], STRINGS[11], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            name = Tools_Strings.removeCrap(name, true);
            outputField.setText(name);

            if (name.length() < 2)
            {
                JOptionPane.showMessageDialog(null, STRINGS[6], STRINGS[20], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            String path = "";

            if (Tools_FileSystem.exists_path(path))
            {
                JOptionPane.showMessageDialog(null, STRINGS[45], STRINGS[20], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (name.equalsIgnoreCase(STRINGS[55]))
            {
                JOptionPane.showMessageDialog(null, STRINGS[2], STRINGS[20], JOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected void saveAndClose()
    {
        try
        {
            if (!validateOutput())
                return;

            String name = outputField.getText();

            RefractionSession session = new RefractionSession();

            session.setName(name);

            RefractionContext.getInstance().setSession(session);
            RefractionContext.getInstance().gliSession().write(session.picks());

            dispose();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected boolean hasRequiredColumns(Table_Abstract table)
    {
        try
        {
            if (!table.column_exists(STRINGS[34]))
                return false;

            if (!table.column_exists(STRINGS[28]))
                return false;

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected boolean hasAllColumns()
    {
        try
        {
            RefractionContext context = RefractionContext.getInstance();

            Table_Abstract shots = context.shotTable();
            Table_Abstract receivers = context.receiverTable();

            if (!hasRequiredColumns(shots))
                return false;

            if (!hasRequiredColumns(receivers))
                return false;

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    protected void refreshAll()
    {
        try
        {
            refreshBasemapPanel();

            refreshEnsembleDisplay();

            refreshSectionPanel(false, false);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void refreshBasemapPanel()
    {
        try
        {
            MapCanvas canvas = basemapPanel.getCanvas();

            canvas.clearLayers();
            canvas.resetView();

            if (shotLayer != null) {
                canvas.addLayer(shotLayer, -9999);
            }

            if (receiverLayer != null) {
                canvas.addLayer(receiverLayer, -9999);
            }

            if ((gatherCheckBox != null) && gatherCheckBox.isSelected())
            {
                SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                if (gatherManager.size() > 0)
                {
                    GatherPaintable gatherPaintable = new GatherPaintable(gatherManager);
                    canvas.addLayer(gatherPaintable, -9999);
                }
            }

            TomographyPicks result = RefractionContext.getInstance().getTomographyPicks();
            canvas.addLayer(result, -9999);

            canvas.getDisplay().setAxisDirection(Display.AxisDirection.Basemap);

            canvas.refresh();
            canvas.resetView();
            canvas.resetView();

            canvas.addHandler(clickHandler);
            canvas.addHandler(keyHandler);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void refreshSectionPanel(boolean showPicks, boolean setDefaultPicks)
    {
        try {
            TomographyPicks result = RefractionContext.getInstance().getTomographyPicks();

            MapCanvas canvas = sectionPanel.getCanvas();

            sectionPanel.setTitle(STRINGS[10]);

            sectionPanel.setSubtitle(STRINGS[18]);

            BoundsPaintable bounds = new BoundsPaintable();
            bounds.showBorder = true;
            bounds.showGrid = true;

            canvas.clearLayers();
            canvas.addLayer(bounds, 2000);

            if (setDefaultPicks || appliedPicks != result.getModel())
            {
                appliedPicks = result.getModel();

                if (applyCorrection) {
                    int nop = 1;
                }

                if (appliedPicks != null)
                {
                    appliedPicks.setCorrected(applyCorrection);

                    if (appliedPicks.isVisible()) {
                        appliedPicks.color = Color.RED;
                    }
                }
            }

            if (appliedPicks != null) {
                canvas.addLayer(appliedPicks, 2001);
            }

            if (showPicks)
            {
                pickHandler.apply(picks, true);
                picks.setCorrected(applyCorrection);

                if (picks.isVisible()) {
                    canvas.addLayer(picks, 2000);
                }
            }

            canvas.getDisplay().setAxisDirection(Display.AxisDirection.Inverted);
            canvas.refresh();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void recompute()
    {
        try {
            cursorX = clickHandler.worldX;
            cursorY = clickHandler.worldY;

            if (gatherCheckBox.isSelected())
            {
                SparseCmpGatherManager gatherManager = RefractionContext.getInstance().getGatherManager();
                gatherManager.selectNearestCMP(clickHandler.worldX, clickHandler.worldY, ensemble);

                cursorX = gatherManager.currentX;
                cursorY = gatherManager.currentY;

                RefractionContext.getInstance().updateEnsemble(ensemble, true, true);
                RefractionContext.getInstance().finishEnsemble(ensemble);
            }
            else if (RefractionContext.getInstance().is3D())
            {
                Grid3D_Conversion grid = RefractionContext.getInstance().gridConversion();
                grid.setWorldLocation(clickHandler.worldX, clickHandler.worldY);

                int levelIndex = levelCombo.getSelectedIndex();

                ensemble.clearTraces(false);
                RefractionContext.getInstance().ensemble_Bin3D(ensemble, grid.inlineIndex, grid.crosslineIndex, levelIndex, true);
            }
            else
            {
                BinIndexer binIndexer = RefractionContext.getInstance().getBinIndexer();
                int bin = binIndexer.getBinIndex(clickHandler.worldX, clickHandler.worldY);

                int levelIndex = levelCombo.getSelectedIndex();

                cursorX = binIndexer.xOf(bin);
                cursorY = binIndexer.yOf(bin);

                ensemble.clearTraces(false);
                RefractionContext.getInstance().ensemble_Bin2D(ensemble, bin, levelIndex, true);
            }

            TomographyPicks result = RefractionContext.getInstance().getTomographyPicks();

            double extent = 300.0;

            if (RefractionContext.getInstance().units_feet()) {
                extent = 1000.0;
            }

            interpolatedValue = interpolateValue(cursorX, cursorY);
            int nop = 0;

            result.setPick(cursorX, cursorY, interpolatedValue, extent);

            nop = 0;

            if (result.getModel() != null)
            {
                result.getModel().moveoutEnabled = velocitySlider.isCheckSelected();
                result.getModel().moveoutVelocity = velocitySlider.getDoubleValue();
            }

            processEnsemble(true);

            MapCanvas canvas = basemapPanel.getCanvas();
            canvas.resetView();
            canvas.repaint();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // inverse-distance weighting of the shot and receiver values
    protected double interpolateValue(double x, double y)
    {
        try
        {
            double sum = 0.0;
            double sumWeights = 1e-50;

            Table_Abstract shots = RefractionContext.getInstance().shotTable();
            Table_Abstract receivers = RefractionContext.getInstance().receiverTable();

            int sourceXIndex = shots.column_indexOfColumn(STRINGS[26]);
            int sourceYIndex = shots.column_indexOfColumn(STRINGS[22]);
            int dataIndex = shots.column_indexOfColumn(STRINGS[23]);

            int receiverXIndex = receivers.column_indexOfColumn(STRINGS[46]);
            int receiverYIndex = receivers.column_indexOfColumn(STRINGS[5]);
            int receiverDataIndex = receivers.column_indexOfColumn(STRINGS[23]);

            int shotFlagsIndex = shots.column_indexOfColumn(STRINGS[21]);
            int receiverFlagsIndex = receivers.column_indexOfColumn(STRINGS[56]);

            for (int row = 0; row < shots.row_count(); row++) {
                boolean flag = shots.getBool(row, shotFlagsIndex);
                if (flag) {
                    continue;
                }

                double sx = shots.getDouble(row, sourceXIndex);
                double sy = shots.getDouble(row, sourceYIndex);
                double data = shots.getDouble(row, dataIndex);

                double dx = x - sx;
                double dy = y - sy;
                double distance2 = dx * dx + dy * dy;
                double weight = 1.0 / (1 + (distance2 * distance2));

                sum += weight * data;
                sumWeights += weight;
            }

            for (int row = 0; row < receivers.row_count(); row++) {
                boolean flag = receivers.getBool(row, receiverFlagsIndex);
                if (flag) {
                    continue;
                }

                double sx = receivers.getDouble(row, receiverXIndex);
                double sy = receivers.getDouble(row, receiverYIndex);
                double data = receivers.getDouble(row, receiverDataIndex);

                double dx = x - sx;
                double dy = y - sy;
                double distance2 = dx * dx + dy * dy;
                double weight = 1.0 / (1 + (distance2 * distance2));

                sum += weight * data;
                sumWeights += weight;
            }

            return sum / sumWeights;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return 0.0;
        }
    }

    protected void processEnsemble(boolean refreshDisplay)
    {
        try {
            if (ensemble == null)
            {
                processedEnsemble = null;
            }
            else
            {
                ensemble.copyToOtherEnsemble(ensembleCopy);
                processedEnsemble = sequenceWorker.work(ensembleCopy);
            }

            applyShifts();

            if (refreshDisplay)
                refreshEnsembleDisplay();
            else
                ensembleDisplay.refreshDisplay();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void applyShifts()
    {
        try {
            if (processedEnsemble == null) {
                return;
            }

            EnsembleHeaderDictionary dictionary = processedEnsemble.dictionary();

            if (!dictionary.containsEntry(STRINGS[9], STRINGS[53])) {
                return;
            }

            int idx = processedEnsemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[53]);

            if (velocitySlider.isCheckSelected()) {
                double velocity = velocitySlider.getDoubleValue();

                for (int k = 0; k < processedEnsemble.traceCount(); k++) {
                    FloatArrayWrapper data = processedEnsemble.trace(k).data();
                    double offset = processedEnsemble.trace(k).header().getDouble(idx);
                    // travel time in milliseconds
                    float tt1 = (float)(1000.0*(offset / velocity));

                    data.addShiftToFirstSampleCoord(0.0f - tt1);
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void refreshEnsembleDisplay()
    {
        try {
            double maxTime = Tools_Widget.extractDouble(timeRangeField, 2000.0, 10.0, 22000.0);

            ensembleDisplay.setScale(true, 0.0, maxTime);
            ensembleDisplay.setEnsemble(0, processedEnsemble);
            ensembleDisplay.setRanges(0, true, 0.0, 0.0, true, 0.0, 0.0);
            ensembleDisplay.beginUpdate();

            TomographyPicks result = RefractionContext.getInstance().getTomographyPicks();

            if (result.getModel() != null)
            {
                result.getModel().setCorrected(applyCorrection);
                ensembleDisplay.addLayer(0, result.getModel(), 1000);
            }

            ensembleDisplay.refreshDisplay();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void loadShotReceiverLayers()
    {
        try
        {
            shotLayer = LayerFactory.createLayer(STRINGS[27], STRINGS[39]);
            receiverLayer = LayerFactory.createLayer(STRINGS[33], STRINGS[23]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object changeType)
    {
        try
        {
            TomographyPicks result = RefractionContext.getInstance().getTomographyPicks();

            if (sender == pickHandler)
            {
                statusLabel.setText(" ");

                applyCorrection = false;

                if (pickHandler.hasPick)
                {
                    if (!pickHandler.isPickValid())
                    {
                        statusLabel.setForeground(Color.RED);
                        statusLabel.setText(pickHandler.getErrorText());
                    }
                    else
                    {
                        statusLabel.setForeground(Color.BLUE);

                        String message = String.format(STRINGS[25], (int)pickHandler.getPickValue());
                        statusLabel.setText(message);
                    }

                    refreshSectionPanel(true, false);
                }

                if (pickHandler.hasDrag)
                {
                    applyCorrection = true;

                    if (result.getModel() != null)
                    {
                        pickHandler.apply(result.getModel(), false);
                        pickHandler.commit();

                        result.updatePicks();
                    }

                    refreshSectionPanel(false, true);
                    refreshEnsembleDisplay();
                }
            }

            if (sender == stringList)
            {
                return;
            }

            if (sender == cmpHandler)
            {
                double angle = (180.0 * cmpHandler.angle / Math.PI);

                angleField.setText(Double.toString(angle));

                refreshAll();
            }

            if (sender == firstAxis)
            {
                sectionPanel.getCanvas().getDisplay().setHorizontalRange(firstAxis.getMin(), firstAxis.getMax(), firstAxis.isFixed());
                sectionPanel.getCanvas().refresh();
                return;
            }

            if (sender == secondAxis)
            {
                sectionPanel.getCanvas().getDisplay().setVerticalRange(secondAxis.getMin(), secondAxis.getMax(), secondAxis.isFixed());
                sectionPanel.getCanvas().refresh();
                return;
            }

            if (sender == axisWidget)
            {
                ensembleDisplay.setAmplitudeRange(axisWidget.getMin(), axisWidget.getMax(), axisWidget.isFixed());
                return;
            }

            if (sender == sequenceWorker)
            {
                if (sequenceWorker.modified)
                    processEnsemble(false);

                return;
            }

            if (sender == keyHandler)
            {
                if (keyHandler.keyCode == KeyEvent.VK_R)
                {
                    refreshBasemapPanel();
                    basemapPanel.getCanvas().repaint();
                }

                return;
            }

            if (sender == clickHandler)
            {
                recompute();
                return;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
    }

    @Override
    public void handleParameterWidgetChanged(Object sender)
    {
        try {
            if (sender == velocitySlider) {
                pickHandler.useMoveout = velocitySlider.isCheckSelected();
                pickHandler.moveoutVelocity = velocitySlider.getDoubleValue();

                TomographyPicks result = RefractionContext.getInstance().getTomographyPicks();

                if (result.getModel() != null) {
                    result.getModel().moveoutEnabled = velocitySlider.isCheckSelected();
                    result.getModel().moveoutVelocity = velocitySlider.getDoubleValue();
                }

                processEnsemble(false);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            if (e.getSource() == angleField)
            {
                refreshAll();
                return;
            }

            if (e.getSource() == yField)
            {
                refreshAll();
                return;
            }

            if (e.getSource() == zField)
            {
                refreshAll();
                return;
            }

            if (e.getSource() == cancelButton)
            {
                dispose();
                return;
            }

            if (e.getSource() == saveButton)
            {
                saveAndClose();
                return;
            }

            if (e.getSource() == computeButton)
            {
                TomographyPicks result = RefractionContext.getInstance().getTomographyPicks();
                result.reset();

                ensemble.clearTraces(true);

                processEnsemble(true);
                refreshBasemapPanel();

                return;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    // decodes the string table
    static
    {
        String[] decoded = new String[59];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true)
        {
            if (encodedLength == 0) break;
            int key = 24;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true)
            {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (currentMode)
                        {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0016';
                                position = -1;
                                break;
                        }
                        key = 87;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 4;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 23;
                            break;
                        case 3:
                            mask = 86;
                            break;
                        case 4:
                            mask = 124;
                            break;
                        case 5:
                            mask = 80;
                            break;
                        default:
                            mask = 60;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
        STRINGS = decoded;
    }

}
