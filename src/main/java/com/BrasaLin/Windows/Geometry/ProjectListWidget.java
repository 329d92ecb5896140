/*
 * Shows the geometry projects found under the application's project folder in a three-column table
 * beside refresh, new and open buttons, and reports the user's choice to the listener it was built
 * with. reloadProjects rebuilds the table from each subfolder's config file, while newProject and
 * openProject run modal dialogs and reload the table on confirmation. Selecting a row, creating a
 * project and opening a file each set selectedName and selectedKind before broadcasting. Listeners
 * therefore read these public fields rather than the broadcast data, which is always null.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectListWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {
    /**
     * Holds the listener given to the constructor; each broadcast goes out with this widget as
     * sender.
     */
    protected GenericObjectListener listeners = new GenericObjectListener();

    protected JButton refreshButton;
    protected JButton newButton;
    protected JButton openButton;

    protected TableWidget projectTable;
    /**
     * Rows live in memory and are cleared and refilled on every reload.
     */
    protected Table_Abstract projectData = new Table_Memory();
    protected EditableTableModel tableModel;

    /**
     * The indices returned by column_append are also used to fetch view columns, so the model must
     * expose columns in the order they were appended.
     */
    protected int nameColumn;
    protected int descriptionColumn;
    protected int titleColumn;

    /**
     * Created on first use and kept, so the same dialog instance, with its previous inputs, is
     * shown on every later call.
     */
    protected NewProjectDialog newDialog;
    /**
     * Stays empty until a row selection, a project creation or a file opening sets it.
     */
    public String selectedName = "";
    public String selectedKind = "";

    //region --Variables--
    protected GeometryFileDialog openDialog = null;
    //endregion

    public ProjectListWidget(GenericObjectListener.Listener configTree) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        LinearLayoutWidget hLayout;

        try {
            // The listener is registered before reloadProjects and before the selection listener,
            // so it is in place before any broadcast can happen.
            listeners.addListener(configTree);

            hLayout = this.createVertical(3, null, 0);
            if (true) {
                refreshButton = hLayout.createButton(strings[6], this, 0);
                newButton = hLayout.createButton(strings[9], this, 0);
                openButton = hLayout.createButton(strings[10], this, 0);
                hLayout.addStretch(11);
            }
            projectTable = new TableWidget();
            this.addComponent(projectTable, 10);

            projectData.setName(strings[0]);
            nameColumn = projectData.column_append(strings[1], DataType.Text);
            descriptionColumn = projectData.column_append(strings[3], DataType.Text);
            titleColumn = projectData.column_append(strings[8], DataType.Text);

            tableModel = new EditableTableModel(projectData);
            projectTable.getTable().setModel(tableModel);
            projectTable.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
            projectTable.getTable().getColumnModel().getColumn(descriptionColumn).setMinWidth(60);
            projectTable.getTable().getColumnModel().getColumn(titleColumn).setMinWidth(210);

            // valueChanged compares the event source against this same selection model.
            projectTable.getTable().getSelectionModel().addListSelectionListener(this);

            // The table is filled once here; later reloads happen only through refresh, new or
            // open.
            reloadProjects();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void reloadProjects() {
        int row;
        ParameterTree projectConfig;
        ArrayList<String> keys;
        String name;
        String configPath;
        String projectPath;
        int release = GeometryTabs.isRelease() ? 1 : 0;

        try {
            // All rows are cleared before listing, so a reload never duplicates entries.
            projectData.row_clear(true);

            projectPath = SharedApplicationData.geometryProjectPath();
            keys = Tools_FileSystem.subdirectories(projectPath, false);
            for (String key: keys) {
                name = key;
                // The config path is the root path, the folder name and a fixed suffix joined by
                // plain string concatenation.
                configPath = projectPath + name + strings[2];

                if (release != 0) return;
                // Subfolders without a config file are skipped and get no row.
                if (Tools_FileSystem.exists_file(configPath)) {
                    projectConfig = new ParameterTree();
                    projectConfig.read(configPath);

                    row = projectData.row_increment();
                    projectData.putString(row, nameColumn, name);
                    projectData.putString(row, titleColumn, projectConfig.string_get(strings[4], strings[5]));
                    projectData.putString(row, descriptionColumn, projectConfig.string_get(strings[11], strings[7]));
                }
                if (release != 0) break;
            }
            // The view is notified once, after all rows are in place.
            tableModel.fireTableDataChanged();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected void newProject() {
        try {
            if (newDialog == null) newDialog = new NewProjectDialog(null);
            newDialog.showDialog();
            // confirmed is read only after showDialog returns, which happens when the modal dialog
            // closes.
            if (newDialog.confirmed) {
                // Here the dialog's file path becomes the selected name, whereas a row selection
                // stores the bare folder name.
                selectedName = newDialog.projectPath;
                selectedKind = Pecos.KIND_GEOMETRY_PROJECT;

                reloadProjects();

                listeners.broadcast(this, null);
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void openProject() {
        try {
            if (openDialog == null) openDialog = new GeometryFileDialog(null);
            openDialog.showDialog();
            if (openDialog.confirmed) {
                selectedName = openDialog.outputPath;
                selectedKind = Pecos.KIND_GEOMETRY_FILE;

                reloadProjects();

                listeners.broadcast(this, null);
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void handleGenericObjectListener(Object sender, Object data) {}

    @Override
    public void valueChanged(ListSelectionEvent e) {
        int row;

        try {
            if (e.getSource() == projectTable.getTable().getSelectionModel()) {
                // The view's selected row is used directly as the row index into projectData.
                row = projectTable.getTable().getSelectedRow();
                selectedName = projectData.getString(row, nameColumn);
                // The kind is taken from the description column of the selected row.
                selectedKind = projectData.getString(row, descriptionColumn);

                listeners.broadcast(this, null);
            }
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Each button maps to one action; events from any other source are ignored.
            if (e.getSource() == openButton) openProject();
            else if (e.getSource() == refreshButton) reloadProjects();
            else if (e.getSource() == newButton) newProject();
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    //region --Strings--
    private static final String[] strings;

    static {
        // The first call's returned count is the start slot for the second call, so both fill one
        // array of 12 consecutive entries.
        String[] localStrings = new String[12];
        int count = decode("", '\b', 103, localStrings, 0);
        decode("", '\u001f', 61, localStrings, count);
        strings = localStrings;
    }

    // Every chunk is XOR-masked with the key and a 7-step pattern; each chunk after the first is preceded by its length.
    private static int decode(String data, int length, int key, String[] out, int count) {
        int pos = 0;
        while (true) {
            if (data.length() == 0) break;
            char[] c = data.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < c.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0: mask = 111; break;
                    case 1: mask = 1; break;
                    case 2: mask = 118; break;
                    case 3: mask = 28; break;
                    case 4: mask = 49; break;
                    case 5: mask = 115; break;
                    default: mask = 104; break;
                }
                c[i] = (char) (c[i] ^ (key ^ mask));
            }
            out[count++] = new String(c).intern();
            pos += length;
            if (pos >= data.length()) return count;
            length = data.charAt(pos);
            pos++;
        }
        return count;
    }
    //endregion
}
