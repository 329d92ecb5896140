/*
 * Lists every project directory under the shared project path as one row of an editable, in-memory
 * table shown in a table widget, and reports which project names are selected. The constructor
 * builds the columns, binds the model to the view and loads the rows once by calling
 * reloadProjects. Rows go into tableModelSource; tableModel wraps that same source, so the view
 * changes only when fireTableDataChanged is called. Selection queries read row indexes from the
 * view and look up names in the source by nameColumn. Labels, column titles, file suffix and
 * parameter keys all come from STRINGS.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.EditableTableModel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class ProjectTableWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {
    protected TableWidget tableWidget;
    protected String headerText;
    protected String tooltipText;
    protected String emptyText;
    protected String dialogTitle;

    /**
     * Backing store for every row; the column index fields below are positions in this table and
     * are only valid after the constructor has appended the columns.
     */
    protected Table_Abstract tableModelSource = new Table_Memory();
    protected EditableTableModel tableModel;
    protected int nameColumn;
    protected int infoColumn;
    protected int countColumn;
    protected int timeColumn;
    protected int locationColumn;
    protected int sizeColumn;
    protected int depthColumn;
    protected int offsetColumn;
    protected int speedColumn;
    protected int thicknessColumn;
    protected int dateColumn;
    protected int authorColumn;
    protected int commentColumn;
    protected int sourceColumn;
    private static final String[] STRINGS;

    // texts are stored XOR-encoded in length-prefixed segments
    static {
        // The second decode call starts at the count the first one returns, so both groups fill
        // one array in a row; 42 slots cover every index used below, up to STRINGS[41].
        String[] strings = new String[42];
        int count = decodeSegments("", '\n', 55, strings, 0);
        decodeSegments("", '\u0010', 13, strings, count);
        STRINGS = strings;
    }


    public ProjectTableWidget() {
        super(Direction.Vertical, 3, null);
        headerText = STRINGS[16];
        tooltipText = STRINGS[23];
        emptyText = STRINGS[41];
        dialogTitle = STRINGS[15];

        try {
            tableWidget = new TableWidget();
            addComponent(tableWidget, 10);

            tableModelSource.setName(STRINGS[20]);
            // build columns
            nameColumn = tableModelSource.column_append(STRINGS[22], DataType.Text);
            infoColumn = tableModelSource.column_append(STRINGS[9], DataType.Text);
            sourceColumn = tableModelSource.column_append(STRINGS[24], DataType.Text);
            timeColumn = tableModelSource.column_append(STRINGS[34], DataType.Text);
            locationColumn = tableModelSource.column_append(STRINGS[40], DataType.Text);
            sizeColumn = tableModelSource.column_append(STRINGS[7], DataType.Text);
            depthColumn = tableModelSource.column_append(STRINGS[21], DataType.Text);
            offsetColumn = tableModelSource.column_append(STRINGS[30], DataType.Text);
            speedColumn = tableModelSource.column_append(STRINGS[17], DataType.Text);
            thicknessColumn = tableModelSource.column_append(STRINGS[38], DataType.Text);
            countColumn = tableModelSource.column_append(STRINGS[26], DataType.Text);
            dateColumn = tableModelSource.column_append(STRINGS[39], DataType.Text);
            authorColumn = tableModelSource.column_append(STRINGS[36], DataType.Text);
            commentColumn = tableModelSource.column_append(STRINGS[0], DataType.Text);
            // Wraps the source after all columns exist, so the model sees the full column set.
            tableModel = new EditableTableModel(tableModelSource);

            // connect table view to model
            tableWidget.getTable().setModel(tableModel);
            tableWidget.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
            tableWidget.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(100);
            tableWidget.getTable().getColumnModel().getColumn(timeColumn).setMinWidth(210);
            tableWidget.getTable().getColumnModel().getColumn(locationColumn).setMinWidth(210);
            tableWidget.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(100);
            tableWidget.getTable().getColumnModel().getColumn(depthColumn).setMinWidth(80);
            tableWidget.getTable().getColumnModel().getColumn(offsetColumn).setMinWidth(80);
            tableWidget.getTable().getColumnModel().getColumn(speedColumn).setMinWidth(100);
            tableWidget.getTable().getColumnModel().getColumn(thicknessColumn).setMinWidth(100);
            tableWidget.getTable().getColumnModel().getColumn(countColumn).setMinWidth(100);
            tableWidget.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(100);
            tableWidget.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(90);
            tableWidget.getTable().getColumnModel().getColumn(commentColumn).setMinWidth(90);

            // Any exception above is reported and leaves the later fields unset, so a failure
            // before this point also skips the first load.
            reloadProjects();

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


    protected void reloadProjects() {
        // The flag is read once, so the check inside the loop gives the same answer every time:
        // with a nonzero flag the method returns before the first directory is read, after the
        // rows have already been cleared.
        int endThread = Counter.Flags.getFlag();

        try {
            // Clears the existing rows first so a repeated reload does not append duplicates.
            tableModelSource.row_clear(true);
            String projectPath = SharedApplicationData.staticsProjectPath();
            ArrayList<String> projectDirectories = Tools_FileSystem.subdirectories(projectPath, false);
            for (String projectDirectory: projectDirectories) {
                if (endThread != 0) {
                    return;
                }
                String projectFile = projectPath + "" + projectDirectory;
                // Directories whose joined path does not exist are skipped and get no row.
                if (Tools_FileSystem.exists_path(projectFile)) {
                    String name;
                    // A directory name ending with the marker string is shown with as many
                    // trailing characters removed as STRINGS[25] has; any other directory is shown
                    // under its own name.
                    if (projectDirectory.endsWith(STRINGS[11])) {
                        name = projectDirectory.substring(0, projectDirectory.length() - STRINGS[25].length());
                    } else {
                        name = projectDirectory;
                    }
                    projectFile += STRINGS[19];

                    ParameterTree project = new ParameterTree();
                    project.read(projectFile);
                    // row_increment adds a row and returns its index; every value is stored as
                    // text, and string_get gives the second argument whenever the project lacks
                    // the key.
                    int rowCurrent = tableModelSource.row_increment();
                    tableModelSource.putString(rowCurrent, nameColumn, name);
                    tableModelSource.putString(rowCurrent, sourceColumn, project.string_get(STRINGS[31], STRINGS[6]));
                    tableModelSource.putString(rowCurrent, timeColumn, project.string_get(STRINGS[33], STRINGS[3]));
                    tableModelSource.putString(rowCurrent, locationColumn, project.string_get(STRINGS[12], STRINGS[14]));
                    tableModelSource.putString(rowCurrent, sizeColumn, project.string_get(STRINGS[32], STRINGS[1]));
                    tableModelSource.putString(rowCurrent, depthColumn, project.string_get(STRINGS[28], STRINGS[3]));
                    tableModelSource.putString(rowCurrent, offsetColumn, project.string_get(STRINGS[18], STRINGS[3]));
                    tableModelSource.putString(rowCurrent, speedColumn, project.string_get(STRINGS[29], STRINGS[3]));
                    tableModelSource.putString(rowCurrent, thicknessColumn, project.string_get(STRINGS[27], STRINGS[3]));
                    tableModelSource.putString(rowCurrent, infoColumn, project.string_get(STRINGS[4], STRINGS[3]));
                    tableModelSource.putString(rowCurrent, countColumn, project.string_get(STRINGS[5], STRINGS[3]));
                    tableModelSource.putString(rowCurrent, dateColumn, project.string_get(STRINGS[10], STRINGS[35]));
                    tableModelSource.putString(rowCurrent, authorColumn, project.string_get(STRINGS[37], STRINGS[8]));
                    tableModelSource.putString(rowCurrent, commentColumn, project.string_get(STRINGS[13], STRINGS[8]));
                }
            }
            // Sent once after all rows are added, so the view repaints only once per reload.
            tableModel.fireTableDataChanged();

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }


    @Override
    public void handleGenericObjectListener(Object sourceObject, Object signalObject) {

    }


    /**
     * True only when the view's lead selected row is a valid row of the source; getSelectedRow
     * returns -1 when nothing is selected, which the lower bound rejects.
     */
    public boolean hasSelection() {
        boolean selected = false;
        try {
            int rowCurrent = tableWidget.getTable().getSelectedRow();
            if (rowCurrent >= 0 && rowCurrent < tableModelSource.row_count()) {
                selected = true;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return selected;
    }


    /**
     * Returns the name column of every selected row, using the view's row indexes directly as
     * source rows, and prints each name to standard output.
     */
    public ArrayList<String> getSelectedNames() {
        int endThread = Counter.Flags.getFlag();
        ArrayList<String> selectedProjects = new ArrayList<String>();

        try {
            int[] rows = tableWidget.getTable().getSelectedRows();
            if (rows != null) {
                for (int rowCurrent = 0; rowCurrent < rows.length; rowCurrent++) {
                    String projectName = tableModelSource.getString(rows[rowCurrent], nameColumn);
                    // A nonzero flag returns the names gathered before this row; the current row's
                    // name has been read but is not added.
                    if (endThread != 0) {
                        return selectedProjects;
                    }
                    selectedProjects.add(projectName);
                    System.out.println(STRINGS[2] + projectName);
                }
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            // On any failure the caller gets an empty list, not the names gathered so far.
            return new ArrayList<String>();
        }

        return selectedProjects;
    }


    /**
     * Returns the name of the lead selected row, or an empty string when nothing valid is selected
     * or the lookup fails.
     */
    public String getSelectedName() {
        String projectName = "";

        try {
            if (hasSelection()) {
                int rowCurrent = tableWidget.getTable().getSelectedRow();
                projectName = tableModelSource.getString(rowCurrent, nameColumn);
            }

        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }

        return projectName;
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent) { }


    /**
     * Splits data into segments and decodes each into target starting at count, then returns the
     * next free index. The first segment's length is firstLength, and each later segment is
     * preceded by one char holding its length. For example, with firstLength 2 and a five-char
     * data string whose third char is 2, chars 0–1 form one segment, char 2 gives the next length,
     * chars 3–4 form the second segment, and the position reaches 5, so count + 2 is returned.
     */
    private static int decodeSegments(String data, char firstLength, int key, String[] target, int count) {
        int length = data.length();
        int segmentLength = firstLength;
        int position = 0;
        while (true) {
            if (length == 0) break;
            target[count++] = decodeSegment(data.substring(position, position + segmentLength), key);
            position += segmentLength;
            if (position >= length) {
                return count;
            }
            segmentLength = data.charAt(position);
            position++;
        }
        return count;
    }


    /**
     * XORs each char with key ^ masks[index % 7], so the mask repeats every seven chars; with key
     * 55, index 8 uses masks[1], which is 37, and 55 ^ 37 is 18. Applying the same XOR twice
     * returns the input, and the result is interned.
     */
    private static String decodeSegment(String segment, int key) {
        int[] masks = {35, 37, 93, 125, 95, 37, 16};
        char[] chars = segment.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
        }
        return new String(chars).intern();
    }


}
