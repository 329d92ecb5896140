/*
 * A Swing panel that lets the user choose which traces of a seismic ensemble take part in
 * refraction picking. There are four modes: every trace, traces whose delay-time header value
 * matches the index combo, traces matched through the hybrid model's delay-time data, or traces
 * whose header value lies in a numeric range. countSelectedTraces reports how many traces the
 * current mode would choose. applySelection writes the choice into each trace's paintInfo flags.
 * Every user change is re-sent through one broadcaster, and programmatic setters raise
 * suppressEvents while they update the widgets.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleSelectionWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Implements the AWT listener interfaces so it can watch its own buttons, fields and combos. It
 * also implements GenericObjectListener.Listener so it can hear the embedded ensemble picker.
 */
public class TracePickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener
{
    /**
     * The four mode buttons share buttonGroup, so at most one is selected at a time. The selected
     * button is the only state that countSelectedTraces and applySelection use to choose their
     * branch.
     */
    protected JRadioButton allTracesButton;
    protected JRadioButton rangeButton;
    protected JRadioButton indexButton;
    protected JRadioButton hybridButton;
    protected ButtonGroup buttonGroup;
    /**
     * Starts as Shot. setPickPlane replaces it and passes the new plane to the ensemble picker.
     */
    protected PickPlaneEnum pickPlane;
    protected LinearLayoutWidget indexRow;
    /**
     * Position 0 holds a catch-all entry, and positions 1 to 9 hold numbered entries. The selected
     * position, not the item text, is compared with trace header values.
     */
    protected JComboBox<String> indexCombo;
    protected LinearLayoutWidget hybridRow;
    /**
     * Laid out like indexCombo, but used by the hybrid mode. selectIndex keeps both combos on the
     * same position.
     */
    protected JComboBox<String> hybridCombo;
    /**
     * Vertical container holding the ensemble picker and the min/max fields. It is enabled only
     * while the range button is selected.
     */
    protected LinearLayoutWidget rangeRow;
    protected EnsembleSelectionWidget ensemblePicker;
    protected JTextField minValueField;
    protected JTextField maxValueField;
    /**
     * Binds each widget to a parameter key, so loadParameters and reset can move widget state to
     * and from a ParameterTree.
     */
    protected ParameterBinder layoutHelper;
    /**
     * Outgoing change channel. Every notification this widget sends passes this widget as sender
     * and null as argument, so listeners must read the new state back through the public methods.
     */
    protected GenericObjectListener broadcaster;
    /**
     * Raised by the programmatic setters so that itemStateChanged does not send a second
     * notification while they change combo selections. The setters lower it again after their
     * catch block, so it is cleared even when an update fails.
     */
    protected boolean suppressEvents;

    /**
     * Label and key table filled once when the class loads. Every STRINGS index used below refers
     * to this table.
     */
    private static final String[] STRINGS = decodeStrings();

    /**
     * Builds the layout from top to bottom: all-traces button, index button and its row, hybrid
     * button and its row, then range button and its row. It also wires the listeners and registers
     * each widget with the binder. Any exception is reported to ExceptionMonitor instead of being
     * thrown, so a partly built widget can still be returned.
     */
    public TracePickingWidget(String title)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, title);

        allTracesButton = new JRadioButton(STRINGS[24]);
        rangeButton = new JRadioButton(STRINGS[12]);
        indexButton = new JRadioButton(STRINGS[4]);
        hybridButton = new JRadioButton(STRINGS[15]);
        // Read once and reused by both labelled setup blocks below.
        int supportOctalFormat = RuntimeFlags.getFlagB();

        buttonGroup = new ButtonGroup();
        pickPlane = PickPlaneEnum.Shot;
        indexCombo = new JComboBox<>();
        hybridCombo = new JComboBox<>();
        minValueField = new JTextField("");
        maxValueField = new JTextField(STRINGS[29]);

        layoutHelper = new ParameterBinder();

        broadcaster = new GenericObjectListener();
        suppressEvents = false;

        try
        {
            // Registering this widget on the picker's listener lets a table or column change reach
            // handleGenericObjectListener, which re-sends it through this widget's broadcaster.
            ensemblePicker = new EnsembleSelectionWidget(3, STRINGS[19]);
            ensemblePicker.getListener().addListener(this);

            buttonGroup.add(allTracesButton);
            buttonGroup.add(rangeButton);
            buttonGroup.add(indexButton);
            buttonGroup.add(hybridButton);
            // Pressing Enter in either range field, or clicking any mode button, goes to
            // actionPerformed. That method updates the range row's enabled state and broadcasts.
            minValueField.addActionListener(this);
            maxValueField.addActionListener(this);
            allTracesButton.addActionListener(this);
            rangeButton.addActionListener(this);
            indexButton.addActionListener(this);
            hybridButton.addActionListener(this);

            addComponent(allTracesButton, 0);
            // All-traces is the starting mode, so rangeRow is created disabled further down.
            allTracesButton.setSelected(true);

            createGapLabel(20);

            addComponent(indexButton, 0);

            indexRow = createHorizontal(0, null, 0);

            indexRow.addComponent(new JLabel(STRINGS[9]), 0);
            indexRow.addComponent(indexCombo, 10);

            // Combo position 0, which the selection rule treats as matching any header value of 1
            // or more.
            indexCombo.addItem(STRINGS[3]);

            // A set runtime flag stops after the first item and skips the rest of this block.
            indexSetup:
            {
                // Adds the items for positions 1 to 9, each formatted with its number, so position
                // i stands for header value i.
                for (int i = 1; i < 10; i++)
                {
                    indexCombo.addItem(String.format(STRINGS[10], i));

                    if (supportOctalFormat != 0)
                    {
                        break indexSetup;
                    }
                }

                indexCombo.setSelectedIndex(0);
                // The item listener is attached only after the initial selection is made, so
                // setting position 0 does not broadcast during construction.
                indexCombo.addItemListener(this);

                createGapLabel(20);

                addComponent(hybridButton, 0);

                hybridRow = createHorizontal(0, null, 0);

                hybridRow.addComponent(new JLabel(STRINGS[22]), 0);
                hybridRow.addComponent(hybridCombo, 10);

                hybridCombo.addItem(STRINGS[20]);
            }

            rangeSetup:
            {
                // Fills the hybrid combo the same way the index combo was filled, with a catch-all
                // at position 0 and numbered positions 1 to 9.
                for (int i = 1; i < 10; i++)
                {
                    hybridCombo.addItem(String.format(STRINGS[17], i));

                    if (supportOctalFormat != 0)
                    {
                        break rangeSetup;
                    }
                }

                hybridCombo.setSelectedIndex(0);
                // Attached after the initial selection for the same reason as the index combo's
                // listener.
                hybridCombo.addItemListener(this);

                createGapLabel(20);

                addComponent(rangeButton, 0);

                // Created from this widget, so the range controls appear below the range button.
                rangeRow = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);

                rangeRow.addComponent(ensemblePicker, 0);
            }

            // Horizontal sub-row inside rangeRow for the minimum and maximum labels and fields.
            LinearLayoutWidget rangePanel = rangeRow.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            rangePanel.addComponent(new JLabel(STRINGS[14]), 0);
            rangePanel.addComponent(minValueField, 10);
            rangePanel.addComponent(new JLabel(STRINGS[11]), 0);
            rangePanel.addComponent(maxValueField, 10);

            // Because the range button is not selected at this point, the range controls start
            // disabled.
            rangeRow.setEnabled(rangeButton.isSelected());

            addStretch(10);

            // Applies a font size change of -2 across this widget after all children have been
            // added, so every child is affected.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            // The combos are stored under their own keys. The four radio buttons are stored as one
            // group under a shared key, so the saved value records which mode was active.
            layoutHelper.addComboBox(STRINGS[27], indexCombo, 0);
            layoutHelper.addComboBox(STRINGS[25], hybridCombo, 0);
            layoutHelper.addRadioGroup(STRINGS[13], 0);

            layoutHelper.addRadioButton(STRINGS[7], allTracesButton);
            layoutHelper.addRadioButton(STRINGS[7], indexButton);
            layoutHelper.addRadioButton(STRINGS[7], hybridButton);
            layoutHelper.addRadioButton(STRINGS[7], rangeButton);
            layoutHelper.addEnsemble(STRINGS[18], ensemblePicker, STRINGS[6], STRINGS[16]);
            layoutHelper.addTextField(STRINGS[1], minValueField, "");
            layoutHelper.addTextField(STRINGS[5], maxValueField, STRINGS[23]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Used by callers to learn whether the index mode is active, without exposing the buttons.
     */
    public boolean isIndexSelected()
    {
        return indexButton.isSelected();
    }

    /**
     * Looks up this widget's own subtree in the given tree and hands it to the binder, which
     * restores the bound widgets. Any lookup or binding failure is reported rather than thrown.
     */
    public void loadParameters(ParameterTree parameters)
    {
        try
        {
            layoutHelper.setParameters(parameters.ParameterTree_get(STRINGS[28]));
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Only delegates to the binder's saveAll. No widget is changed here directly.
     */
    public void reset()
    {
        try
        {
            layoutHelper.saveAll();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Counts the traces the active mode would choose, using the same matching rules as
     * applySelection. It returns 0 for a null ensemble, when no mode matches, when a needed header
     * entry or delay-time data is missing, and after any exception. In the index and hybrid modes
     * it also clears trace flags as a side effect.
     */
    public int countSelectedTraces(Ensemble ensemble)
    {
        // This method reads flag A, while the constructor and applySelection read flag B.
        int supportOctalFormatLocal = RuntimeFlags.getFlagA();

        try
        {
            if (ensemble == null)
            {
                return 0;
            }

            // All-traces mode needs no header lookup; the result is simply the ensemble's trace
            // count.
            if (allTracesButton.isSelected())
            {
                return ensemble.traceCount();
            }
            else if (hybridButton.isSelected())
            {
                // The hybrid mode takes its delay-time data from the shared refraction context,
                // not from this widget.
                HybridGliModel hybridModel = RefractionContext.getInstance().hybridGliModel();
                int entryIndex;
                int selectedIndex;

                int topIndex;

                // With no delay-time entries there is nothing to match, so the count is 0.
                if (hybridModel.getDelayTime().size() < 1)
                {
                    return 0;
                }
                else
                {
                    DelayTimeData delayData = hybridModel.getDelayTime();
                    // Applying the delay data to the ensemble comes before the dictionary check,
                    // because the header entry tested next is looked up only after that call.
                    delayData.apply(ensemble, STRINGS[0]);

                    if (ensemble.dictionary().containsEntry(STRINGS[6], STRINGS[0]))
                    {
                        selectedIndex = hybridCombo.getSelectedIndex();
                        entryIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[0]);
                        topIndex = 0;

                        // Each trace's integer header value is compared with the hybrid combo
                        // position. With position 2, only traces whose value is 2 are counted.
                        // With position 0, every trace with a value of 1 or more is counted.
                        for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
                        {
                            EnsembleTrace currentTrace = ensemble.trace(traceIndex);
                            int traceIndexValue = currentTrace.header().getInt(entryIndex);

                            try
                            {
                                // Clears each visited trace's selected flag, so a count in this
                                // mode also resets the selection that applySelection made earlier.
                                currentTrace.paintInfo.selected = false;

                                // With the runtime flag cleared the first header value is returned.
                                if (supportOctalFormatLocal == 0)
                                {
                                    return traceIndexValue;
                                }

                                if (traceIndexValue >= 1 && (traceIndexValue == selectedIndex || selectedIndex == 0))
                                {
                                    topIndex++;
                                }
                            }
                            catch (Exception ex)
                            {
                                // unwrap returns the same exception, so this rethrow reaches the
                                // outer catch. That catch reports the exception and returns 0.
                                throw unwrap(ex);
                            }
                        }

                        return topIndex;
                    }
                }

                return 0;
            }
            else if (indexButton.isSelected())
            {
                // The index mode uses the global delay-time settings rather than the hybrid model,
                // and it does not apply them to the ensemble first.
                DelayTimeSettings settings = RefractionContext.getDelayTimeSettings();

                if (settings.getDelayTimeData().size() < 1)
                {
                    return 0;
                }
                else
                {
                    if (ensemble.dictionary().containsEntry(STRINGS[6], STRINGS[26]))
                    {
                        int traceIndex;
                        int selectedIndex = indexCombo.getSelectedIndex();
                        int entryIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[26]);
                        int topIndex = 0;

                        for (traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
                        {
                            EnsembleTrace currentTrace = ensemble.trace(traceIndex);
                            int currentIndexValue = currentTrace.header().getInt(entryIndex);

                            try
                            {
                                // Unlike the hybrid branch, this branch resets both flags. It then
                                // re-highlights the traces that match, so a count in this mode
                                // leaves the matches highlighted.
                                currentTrace.paintInfo.selected = false;
                                currentTrace.paintInfo.highlighted = false;

                                if (supportOctalFormatLocal == 0)
                                {
                                    return currentIndexValue;
                                }

                                // Uses the same rule as the hybrid branch. For example, with combo
                                // position 0, header values 0, 1 and 5 give a count of 2, because
                                // 0 fails the test of being at least 1.
                                if (currentIndexValue >= 1 && (currentIndexValue == selectedIndex || selectedIndex == 0))
                                {
                                    topIndex++;
                                    currentTrace.paintInfo.highlighted = true;
                                }
                            }
                            catch (Exception ex)
                            {
                                throw unwrap(ex);
                            }
                        }

                        return topIndex;
                    }
                }

                return 0;
            }
            else if (rangeButton.isSelected())
            {
                int traceIndex;
                String ensembleName = ensemblePicker.getSelectedTable();
                String ensembleEntry = ensemblePicker.getSelectedColumn();
                int entryIndex;

                // The table and column chosen in the ensemble picker must exist in this ensemble's
                // dictionary. Otherwise the count is 0.
                if (ensemble.dictionary().containsEntry(ensembleName, ensembleEntry))
                {
                    entryIndex = ensemble.dictionary().getEntryIndex(ensembleName, ensembleEntry);
                }
                else
                {
                    return 0;
                }

                // Both bounds are read with a fallback of 0.0 and limits of -1e30 and 1e30.
                double minValue = Tools_Widget.extractDouble(minValueField, 0.0, -1e30, 1e30);
                double maxValue = Tools_Widget.extractDouble(maxValueField, 0.0, -1e30, 1e30);
                traceIndex = 0;

                for (int traceIndex1 = 0; traceIndex1 < ensemble.traceCount(); traceIndex1++)
                {
                    EnsembleTrace currentTrace = ensemble.trace(traceIndex1);
                    double traceValue = currentTrace.header().getDouble(entryIndex);

                    try
                    {
                        // Gives 1 when the value is above the minimum, 0 when it equals the
                        // minimum, and -1 when it is below.
                        int comparison = traceValue > minValue ? 1 : traceValue == minValue ? 0 : -1;

                        if (supportOctalFormatLocal == 0)
                        {
                            return comparison;
                        }

                        // Both ends are inclusive. With a minimum of 10 and a maximum of 20,
                        // values of 10, 15 and 20 are counted and 25 is not. If the minimum is
                        // above the maximum, no trace is counted.
                        if (comparison >= 0 && traceValue <= maxValue)
                        {
                            traceIndex++;
                        }
                    }
                    catch (Exception ex)
                    {
                        throw unwrap(ex);
                    }
                }

                // traceIndex is used as the match counter here; the loop itself runs on
                // traceIndex1.
                return traceIndex;
            }

            return 0;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return 0;
        }
    }

    /**
     * Writes the active mode's choice into each trace's paintInfo.selected and
     * paintInfo.highlighted flags. A null ensemble is ignored. Failures are reported to
     * ExceptionMonitor, not thrown.
     */
    public void applySelection(Ensemble ensemble)
    {
        // Flag B, the same flag the constructor reads.
        int supportOctalFormatLocal = RuntimeFlags.getFlagB();

        try
        {
            if (ensemble == null)
            {
                return;
            }

            // A set runtime flag stops after the first trace and skips the hybrid mode.
            hybridCheck:
            {
                // Marks every trace as selected and highlighted first. All-traces mode relies on
                // this loop alone, and the later branches narrow the marking from this starting
                // point.
                for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
                {
                    EnsembleTrace currentTrace = ensemble.trace(traceIndex);

                    try
                    {
                        currentTrace.paintInfo.selected = true;
                        currentTrace.paintInfo.highlighted = true;
                    }
                    catch (Exception ex)
                    {
                        throw unwrap(ex);
                    }

                    if (supportOctalFormatLocal != 0)
                    {
                        break hybridCheck;
                    }
                }

                if (hybridButton.isSelected())
                {
                    HybridGliModel hybridModel = RefractionContext.getInstance().hybridGliModel();
                    int entryIndex;
                    int selectedIndex;

                    // With no hybrid delay-time data the widget switches itself to all-traces
                    // mode. This uses setSelected, so no action event or broadcast follows, and
                    // the traces keep the all-selected state from the first loop.
                    if (hybridModel.getDelayTime().size() < 1)
                    {
                        allTracesButton.setSelected(true);
                        return;
                    }
                    else
                    {
                        DelayTimeData delayData = hybridModel.getDelayTime();
                        // Applies the hybrid delay data to the ensemble before the header entry is
                        // checked and read, as in the counting method.
                        delayData.apply(ensemble, STRINGS[21]);

                        if (ensemble.dictionary().containsEntry(STRINGS[2], STRINGS[0]))
                        {
                            selectedIndex = hybridCombo.getSelectedIndex();
                            entryIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[0]);

                            for (int traceIndex2 = 0; traceIndex2 < ensemble.traceCount(); traceIndex2++)
                            {
                                EnsembleTrace currentTrace = ensemble.trace(traceIndex2);
                                int traceIndexValue = currentTrace.header().getInt(entryIndex);

                                try
                                {
                                    // Only the selected flag is narrowed here. The highlighted
                                    // flag keeps the value set by the first loop.
                                    currentTrace.paintInfo.selected = false;

                                    // The same match rule as in countSelectedTraces, so the number
                                    // of traces selected here agrees with that count for the same
                                    // inputs.
                                    if (traceIndexValue >= 1 && (traceIndexValue == selectedIndex || selectedIndex == 0))
                                    {
                                        currentTrace.paintInfo.selected = true;
                                    }
                                }
                                catch (Exception ex)
                                {
                                    throw unwrap(ex);
                                }

                                if (supportOctalFormatLocal != 0)
                                {
                                    break;
                                }
                            }

                            // Returns straight after the hybrid pass, so the index and range
                            // branches below are never reached while the hybrid mode is selected.
                            return;
                        }
                    }

                    return;
                }
            }

            if (indexButton.isSelected())
            {
                DelayTimeSettings settings = RefractionContext.getDelayTimeSettings();
                int entryIndex;
                int selectedIndex;

                if (settings.getDelayTimeData().size() < 1)
                {
                    // Like the hybrid case, an empty delay-time set falls back to all-traces mode
                    // and leaves every trace marked.
                    allTracesButton.setSelected(true);
                    return;
                }
                else
                {
                    if (ensemble.dictionary().containsEntry(STRINGS[6], STRINGS[8]))
                    {
                        selectedIndex = indexCombo.getSelectedIndex();
                        entryIndex = ensemble.dictionary().getEntryIndex(STRINGS[6], STRINGS[26]);

                        for (int traceIndex2 = 0; traceIndex2 < ensemble.traceCount(); traceIndex2++)
                        {
                            EnsembleTrace currentTrace = ensemble.trace(traceIndex2);
                            int traceIndexValue = currentTrace.header().getInt(entryIndex);

                            try
                            {
                                currentTrace.paintInfo.selected = false;
                                currentTrace.paintInfo.highlighted = false;

                                // Matching traces get both flags set. For example, with combo
                                // position 3, only traces whose header value is 3 stay selected
                                // and highlighted.
                                if (traceIndexValue >= 1 && (traceIndexValue == selectedIndex || selectedIndex == 0))
                                {
                                    currentTrace.paintInfo.selected = true;
                                    currentTrace.paintInfo.highlighted = true;
                                }
                            }
                            catch (Exception ex)
                            {
                                throw unwrap(ex);
                            }

                            if (supportOctalFormatLocal != 0)
                            {
                                break;
                            }
                        }

                        return;
                    }
                }

                return;
            }
            else if (rangeButton.isSelected())
            {
                // The range mode reads its header column from the ensemble picker's current table
                // and column. If that entry is missing, the all-selected marking from the first
                // loop is left unchanged.
                String ensembleName = ensemblePicker.getSelectedTable();
                String ensembleEntry = ensemblePicker.getSelectedColumn();
                int entryIndex;

                if (ensemble.dictionary().containsEntry(ensembleName, ensembleEntry))
                {
                    entryIndex = ensemble.dictionary().getEntryIndex(ensembleName, ensembleEntry);
                }
                else
                {
                    return;
                }

                // The bounds are read the same way countSelectedTraces reads them, so the two
                // methods agree on which traces fall in range.
                double minValue = Tools_Widget.extractDouble(minValueField, 0.0, -1e30, 1e30);
                double maxValue = Tools_Widget.extractDouble(maxValueField, 0.0, -1e30, 1e30);

                for (int traceIndex3 = 0; traceIndex3 < ensemble.traceCount(); traceIndex3++)
                {
                    EnsembleTrace currentTrace = ensemble.trace(traceIndex3);
                    double traceValue = currentTrace.header().getDouble(entryIndex);

                    try
                    {
                        // Inclusive at both ends. Highlighting is not narrowed in this branch, so
                        // it keeps whatever the first loop set.
                        currentTrace.paintInfo.selected = traceValue >= minValue && traceValue <= maxValue;
                    }
                    catch (Exception ex)
                    {
                        throw unwrap(ex);
                    }

                    if (supportOctalFormatLocal != 0)
                    {
                        break;
                    }
                }

                return;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The MouseListener methods are required by the interface and do nothing.
     */
    @Override
    public void mouseClicked(MouseEvent mouseevent)
    {
    }

    @Override
    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    @Override
    public void mouseExited(MouseEvent mouseevent)
    {
    }

    @Override
    public void mousePressed(MouseEvent mouseevent)
    {
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent)
    {
    }

    /**
     * Passes the dictionary to the ensemble picker so that its table and column choices match the
     * current headers.
     */
    public void setHeaderDictionary(EnsembleHeaderDictionary headerDictionary)
    {
        try
        {
            ensemblePicker.setHeaderDictionary(headerDictionary);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Callers register with this broadcaster to hear about any mode, combo, range or picker
     * change.
     */
    public GenericObjectListener getBroadcaster()
    {
        return broadcaster;
    }

    /**
     * Indices outside the index combo's range are ignored. A valid index is applied to both
     * combos, and because suppressEvents is not raised, each combo's item listener broadcasts.
     */
    public void selectIndex(int i)
    {
        try
        {
            if (i < 0 || i >= indexCombo.getItemCount())
            {
                return;
            }

            indexCombo.setSelectedIndex(i);
            hybridCombo.setSelectedIndex(i);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Keeps this widget's plane and the ensemble picker's plane the same.
     */
    public void setPickPlane(PickPlaneEnum pickPlane)
    {
        try
        {
            this.pickPlane = pickPlane;
            ensemblePicker.setPlane(pickPlane);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Selects range mode with the given column and bounds. The fields receive the bounds as
     * Double.toString text, for example 2.5 becomes "2.5". Listeners are notified once, and only
     * when broadcast is true.
     */
    public void setRange(String ensembleName, String ensembleEntry, double minValue, double maxValue, boolean broadcast)
    {
        try
        {
            // Raised before the changes so that combo item events caused by them do not broadcast
            // on their own.
            suppressEvents = true;
            ensemblePicker.setPreferredSelections(ensembleName, ensembleEntry);
            minValueField.setText(Double.toString(minValue));
            maxValueField.setText(Double.toString(maxValue));
            rangeButton.setSelected(true);

            if (broadcast)
            {
                broadcaster.broadcast(this, null);
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        // Lowered outside the try block, so a failed update cannot leave events suppressed.
        suppressEvents = false;
    }

    /**
     * Switches to all-traces mode without firing events, then broadcasts once if asked.
     */
    public void selectAllTraces(boolean broadcast)
    {
        try
        {
            suppressEvents = true;
            allTracesButton.setSelected(true);

            if (broadcast)
            {
                broadcaster.broadcast(this, null);
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        suppressEvents = false;
    }

    /**
     * Switches to index mode and resets its combo to the catch-all position 0, so all indexed
     * traces match. It broadcasts once if asked.
     */
    public void selectIndexMode(boolean broadcast)
    {
        try
        {
            suppressEvents = true;
            indexButton.setSelected(true);
            // Without the suppressEvents guard, this change would broadcast through
            // itemStateChanged.
            indexCombo.setSelectedIndex(0);

            if (broadcast)
            {
                broadcaster.broadcast(this, null);
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        suppressEvents = false;
    }

    /**
     * Fired by the mode buttons and by Enter in the range fields. It enables the range controls
     * only in range mode, and then broadcasts whether or not suppressEvents is raised.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        try
        {
            rangeRow.setEnabled(rangeButton.isSelected());
            broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Combo selection changes broadcast unless a programmatic setter has raised suppressEvents.
     */
    @Override
    public void itemStateChanged(ItemEvent itemevent)
    {
        try
        {
            if (suppressEvents)
            {
                return;
            }
            else
            {
                broadcaster.broadcast(this, null);
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Re-sends any notification from the ensemble picker as coming from this widget, so outside
     * listeners only need to watch one broadcaster.
     */
    public void handleGenericObjectListener(Object sender, Object arg)
    {
        try
        {
            broadcaster.broadcast(this, null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception unwrap(Exception ex)
    {
        return ex;
    }

    // Decodes the text table: each part is a run of length-prefixed chunks XORed with a per-part key.
    private static String[] decodeStrings()
    {
        // Holds 30 slots. Each decoded chunk fills the next slot in order across both parts.
        String[] result = new String[30];
        int count = 0;
        String[] sources = { "", "" };
        int[] keys = { 98, 111 };
        char[] firstChunkLengths = { '\u0010', '\r' };

        for (int part = 0; part < sources.length; part++)
        {
            String source = sources[part];
            int length = source.length();
            char chunkLength = firstChunkLengths[part];
            // Starts at -1 because each pass first increments the position. The first pass then
            // reads from position 0, and later passes skip the length character read at the end of
            // the previous pass.
            int position = -1;

            while (true)
            {
                if (length == 0) break;
                position++;
                char[] chars = source.substring(position, position + chunkLength).toCharArray();

                for (int k = 0; k < chars.length; k++)
                {
                    // Each character is XORed with the part's key combined with a mask that
                    // depends on its position within the chunk.
                    chars[k] = (char) (chars[k] ^ (keys[part] ^ keyMask(k)));
                }

                result[count++] = new String(chars).intern();
                position += chunkLength;

                if (position >= length)
                {
                    break;
                }

                // The character after a chunk gives the length of the next chunk.
                chunkLength = source.charAt(position);
            }
        }

        return result;
    }

    /**
     * Returns one of seven mask values, chosen by the position modulo 7, so the mask pattern
     * repeats every seven characters within a chunk.
     */
    private static int keyMask(int position)
    {
        switch (position % 7)
        {
            case 0:
                return 93;
            case 1:
                return 82;
            case 2:
                return 44;
            case 3:
                return 71;
            case 4:
                return 72;
            case 5:
                return 23;
            default:
                return 56;
        }
    }
}
