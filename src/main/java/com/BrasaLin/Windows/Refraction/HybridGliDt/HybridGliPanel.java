/*
 * Builds a Swing split pane for browsing hybrid GLI refractions: a tabbed control column on the
 * left (folder and refraction controls plus an info tab) and a plot panel map on the right.
 * Buttons and check boxes reach actionPerformed, while combo selections and model notifications
 * reach handleGenericObjectListener. Both dispatch to refresh methods that reload the combos, or
 * to redraw methods that rebuild the map's layers. The shared state is the RefractionContext
 * singleton's hybrid GLI model and project path. Each method catches its own exceptions and passes
 * them to ExceptionMonitor instead of propagating them.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.NewProjectAction;
import com.BrasaLin.Math.BinGeometry;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Display;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Implements both listener interfaces so that one instance can register with the buttons, the
 * check boxes and the combo wrappers, and then tell the sources apart by identity.
 */
public class HybridGliPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener {

    /**
     * Filled with the subdirectories of the project path; selecting an entry adds a refraction
     * named after that folder.
     */
    protected ComboStringListWrapper folderCombo;
    protected JButton newButton;
    protected JButton openButton;
    protected JButton refreshButton;

    /**
     * Created in buildMapPanel; each redraw method clears its canvas layers and rebuilds them.
     */
    protected PlotPanel mapPanel;
    protected ComboStringListWrapper refractionCombo;
    protected JButton updateButton;
    /**
     * Both check boxes are created in the constructor before createTabs, because buildFolderPanel
     * places them and wires their listeners.
     */
    protected JCheckBox showLayerCheck;
    protected JCheckBox showGridCheck;
    protected JButton reloadButton;

    protected InfoPanel infoPanel;

    /**
     * Created lazily on the first createRefraction call and reused afterwards.
     */
    protected InputDialog promptDialog;

    /**
     * Filled once by the static initializer and indexed by fixed positions throughout the class.
     */
    private static final String[] labels;

    // decodes the string table
    static {
        // Holds 25 slots, and count is the next index to write; the highest index the class reads
        // is 24.
        String[] decoded = new String[25];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // The char's code is used as the length of the first chunk; each later length is read from
        // the char that follows the previous chunk.
        char chunkLength = '\t';
        int pos = -1;
        outer:
        while (true) {
            if (dataLength == 0) break;
            // Key for the first data segment; it is replaced by 89 once the loop switches to the
            // second segment.
            int key = 15;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    // The mask repeats every seven characters, and positions 0 and 6 share the
                    // same value; XOR with key ^ mask applied twice restores a character.
                    switch (index % 7) {
                        case 0:
                            mask = 65;
                            break;
                        case 1:
                            mask = 14;
                            break;
                        case 2:
                            mask = 63;
                            break;
                        case 3:
                            mask = 24;
                            break;
                        case 4:
                            mask = 33;
                            break;
                        case 5:
                            mask = 57;
                            break;
                        default:
                            mask = 65;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                // Interning lets equal decoded strings share one instance.
                String value = new String(chars).intern();
                // Phase -1 marks the first segment and 0 the second; the two branches differ only
                // in what happens when their segment runs out.
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        // The second segment is exhausted, so decoding ends and labels receives
                        // the array.
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        // After the first segment, the second one is loaded and pos is reset to
                        // -1, so the pos++ below lands on 0 and its first chunk is 16 characters
                        // long.
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\u0010';
                        pos = -1;
                        break;
                }
                key = 89;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                phase = 0;
            }
        }
        labels = decoded;
    }

    /**
     * The check boxes and infoPanel must exist before createTabs runs, because the folder panel
     * wires the check boxes and the tab pane adds infoPanel.
     */
    public HybridGliPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        showLayerCheck = new JCheckBox(labels[6]);
        showGridCheck = new JCheckBox(labels[13]);
        infoPanel = new InfoPanel();

        JComponent c;

        try {
            c = createTabs();
            setLeftComponent(c);

            setRightComponent(buildMapPanel());

            // The folder list is filled before setPreferredSelected so that the model's current
            // name can match an entry. Any exception skips all remaining steps.
            refreshFolderList();

            RefractionContext context = RefractionContext.getInstance();
            String name = context.hybridGliModel().getCurrentName();
            folderCombo.setPreferredSelected(name);

            refreshRefractionList();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Creates the notebook tabs.
     */
    protected JComponent createTabs() {
        try {
            JTabbedPane tabs = new JTabbedPane();
            // buildFolderPanel also assigns the combo and button fields used by the event
            // handlers, so it must run before any event arrives.
            tabs.addTab(labels[10], buildFolderPanel());
            tabs.addTab(labels[16], infoPanel);
            return tabs;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        // Reached only after an exception has been logged, so the caller receives null.
        return null;
    }

    /**
     * Builds panel with controls for model folder.
     */
    protected JComponent buildFolderPanel() {
        try {
            LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);

            //
            // panel for opening a folder
            //

            LinearLayoutWidget p = panel.createVertical(0, labels[21], 0);
            folderCombo = new ComboStringListWrapper();
            p.addComponent(folderCombo, 0);
            // Registering this panel routes folder selection changes to
            // handleGenericObjectListener.
            folderCombo.listener().addListener(this);

            openButton = p.createButton(labels[2], this, 0);
            refreshButton = p.createButton(labels[11], this, 0);
            newButton = p.createButton(labels[1], this, 0);

            //
            // panel for refraction
            //

            p = panel.createVertical(0, labels[8], 0);

            refractionCombo = new ComboStringListWrapper();
            p.addHorzPair(new JLabel(labels[9]), 0, refractionCombo, 10);
            refractionCombo.listener().addListener(this);

            updateButton = p.createButton(labels[17], this, 0);
            p.addHorzPair(showLayerCheck, 10, showGridCheck, 10);
            showLayerCheck.addActionListener(this);
            showGridCheck.addActionListener(this);

            reloadButton = p.createButton(labels[15], this, 0);
            // Calling setSelected does not fire an ActionEvent, so turning both overlays on here
            // does not trigger a redraw.
            showLayerCheck.setSelected(true);
            showGridCheck.setSelected(true);

            panel.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

            return panel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    /**
     * Builds the map panel.
     */
    protected JComponent buildMapPanel() {
        try {
            mapPanel = new PlotPanel(true);
            return mapPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    /**
     * Handles events from the combo boxes and the model.
     */
    public void handleGenericObjectListener(Object source, Object event) {
        try {
            String string = null;
            if (event != null && event instanceof String) {
                string = (String) event;
            }

            HybridGliModel model = RefractionContext.getInstance().hybridGliModel();
            if (source == folderCombo) {
                // A folder selection adds a refraction with the fixed value -9999.0 instead of a
                // prompted depth, then reloads the list so the new name appears.
                double value = -9999.0;
                String name = folderCombo.getSelectedString();
                model.addRefraction(name, value);

                refreshRefractionList();
            } else if (source == refractionCombo) {
                showSelectedRefraction();
            } else if (source == model) {
                // Only String events matching labels[7], ignoring case, refresh the list; any
                // other model event is ignored.
                if (string != null && string.equalsIgnoreCase(labels[7])) {
                    refreshRefractionList();
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Handles button and check box presses.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            SharedApplicationData.singleton().getComponentManager();

            // Toggling either overlay, or pressing reload, rebuilds the map for the current
            // refraction selection.
            if (e.getSource() == showLayerCheck
                    || e.getSource() == showGridCheck
                    || e.getSource() == reloadButton) {
                showSelectedRefraction();
            } else if (e.getSource() == updateButton) {
                refreshRefractionList();
            } else if (e.getSource() == refreshButton) {
                // The folder combo is reloaded first, then the refraction combo from the model.
                refreshFolderList();
                refreshRefractionList();
            } else if (e.getSource() == openButton) {
                runOpenAction();
            } else if (e.getSource() == newButton) {
                createRefraction();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Adds checked layers to map display.
     */
    protected void addCheckedLayers() {
        try {
            if (showLayerCheck.isSelected()) {
                // Callers clear the canvas before calling this, so the overlays do not pile up
                // across redraws. Overlays are added with -9999 as the second argument, whereas
                // the main layer gets 0.
                mapPanel.getCanvas().addLayer(LayerFactory.createLayer(labels[14], 3, Color.LIGHT_GRAY), -9999);
            }

            if (showGridCheck.isSelected()) {
                mapPanel.getCanvas().addLayer(LayerFactory.createLayer(labels[4], 3, Color.LIGHT_GRAY), -9999);
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Clears existing layers and creates the map with a new grid for the selected refraction.
     */
    protected void showNewRefraction() {
        try {
            mapPanel.getCanvas().clearLayers();

            // The grid is requested with 50.0 and 50.0; a null result is skipped, leaving only the
            // checked overlays.
            BinGeometry layer = LayerFactory.createGrid(50.0, 50.0, labels[0], true);
            if (layer != null) {
                mapPanel.getCanvas().addLayer(layer, 0);
            }

            addCheckedLayers();

            mapPanel.setTitle(refractionCombo.getSelectedString());
            mapPanel.getCanvas().getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
            mapPanel.getCanvas().refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Clears existing layers and creates the map showing selected refraction.
     */
    protected void showSelectedRefraction() {
        try {
            mapPanel.getCanvas().clearLayers();

            HybridGliModel model = RefractionContext.getInstance().hybridGliModel();
            String name = refractionCombo.getSelectedString();
            // When the model has no layer for the selected name, the map shows only the checked
            // overlays under that title.
            BinGeometry layer = model.findLayer(name);
            if (layer != null) {
                mapPanel.getCanvas().addLayer(layer, 0);
            }

            addCheckedLayers();

            mapPanel.setTitle(refractionCombo.getSelectedString());
            mapPanel.getCanvas().getDisplay().setAxisDirection(Display.AxisDirection.Basemap);
            // The canvas is refreshed only after all layers and the axis direction are set.
            mapPanel.getCanvas().refresh();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Refresh the combo box for selecting the refraction.
     */
    protected void refreshRefractionList() {
        try {
            HybridGliModel model = RefractionContext.getInstance().hybridGliModel();
            // Replaces the combo's entries with the model's current layer names.
            refractionCombo.setStringArray(model.layerNames());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Refresh the combo box for selecting the project folder.
     */
    protected void refreshFolderList() {
        try {
            RefractionContext context = RefractionContext.getInstance();
            String path = context.projectPath();

            // Lists the folders directly under the project path.
            ArrayList<String> folders = Tools_FileSystem.subdirectories(path, false);
            folderCombo.setStringArray(folders);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Runs the action to change working project
     */
    protected void runOpenAction() {
        try {
            NewProjectAction action = new NewProjectAction();
            // Both parameters are set to false before the action runs through the context.
            action.parameters.bool_put(labels[23], false);
            action.parameters.bool_put(labels[3], false);
            RefractionContext.getInstance().runAction(action);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Prompts for a name and depth and creates a new refraction within the
     * current folder, making sure the name does not exist.
     */
    protected void createRefraction() {
        try {
            if (promptDialog == null) {
                promptDialog = new InputDialog(null, labels[19], labels[22], labels[12]);
            }

            promptDialog.displayDialog();

            String name = promptDialog.getInput(0);
            // The depth is read from field 1 with 3000.0, 500.0 and 20000.0 as its numeric
            // arguments, before the name is checked.
            double depth = promptDialog.getInputDouble(1, 3000.0, 500.0, 20000.0);

            // A null or empty name ends the method silently, with no refraction created.
            if (name == null || name.length() < 1) {
                return;
            }

            // A name that is shorter than two characters after removeSpace is also dropped
            // silently.
            name = Tools_Strings.removeSpace(name);
            if (name.length() < 2) {
                return;
            }

            RefractionContext context = RefractionContext.getInstance();
            // The name is appended directly to projectPath with nothing in between.
            String path = context.projectPath() + "" + name;
            // If the path exists, an error dialog is shown and the model is left unchanged.
            if (Tools_FileSystem.exists_path(path)) {
                JOptionPane.showMessageDialog(null, labels[5], labels[20], JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The refraction is added to the model first; only then is the project action run,
            // with two other parameters set to false.
            RefractionContext.getInstance().hybridGliModel().addRefraction(name, depth);

            NewProjectAction action = new NewProjectAction();
            action.parameters.bool_put(labels[24], false);
            action.parameters.bool_put(labels[18], false);
            RefractionContext.getInstance().runAction(action);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
