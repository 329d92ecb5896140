package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableExporter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class TraceExportDialog extends JDialog
    implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor
{
    // ColumnRow methods
    protected class ColumnRow
    {
        // Constructor
        protected ColumnRow()
        {
            removeButton = new JButton(STRINGS[0]);
            tableChooser = new ComboStringListWrapper(STRINGS[1]);
            columnChooser = new ComboStringListWrapper();
            lengthField = new JTextField("");
            typeChooser = new ComboStringListWrapper();
        }

        // setRowVisible
        public void setRowVisible(boolean visible)
        {
            removeButton.setVisible(visible);
            tableChooser.setVisible(visible);
            columnChooser.setVisible(visible);
            lengthField.setVisible(visible);
            typeChooser.setVisible(visible);
        }

        public JButton removeButton;
        public ComboStringListWrapper tableChooser;
        public ComboStringListWrapper columnChooser;
        public JTextField lengthField;
        public ComboStringListWrapper typeChooser;

        private static final String[] STRINGS;

        // Decode the encoded string table
        static
        {
            String[] decoded = new String[2];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            char chunkLength = '\u0006';
            int position = -1;
            while (true)
            {
                if (dataLength == 0) break;
                position++;
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 69;
                            break;
                        case 1:
                            mask = 64;
                            break;
                        case 2:
                            mask = 52;
                            break;
                        case 3:
                            mask = 73;
                            break;
                        case 4:
                            mask = 42;
                            break;
                        case 5:
                            mask = 58;
                            break;
                        default:
                            mask = 82;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (21 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= dataLength)
                    break;
                chunkLength = data.charAt(position);
            }
            STRINGS = decoded;
        }

    }


    public ArrayList<ColumnEntry> entries = new ArrayList<ColumnEntry>();

    // Widgets
    protected FileChooserWidget pathWidget;
    protected JTextField pathField = new JTextField("");
    protected JButton exportButton;
    protected JButton saveAsButton;
    protected JButton openButton;
    protected JButton addButton = new JButton(STRINGS[28]);
    protected JButton cancelButton = new JButton(STRINGS[29]);
    protected JButton confirmButton = new JButton(STRINGS[1]);
    protected ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();


    protected RefractionContext application;

    // Cached schema values
    protected ArrayList<String> tableNames;
    protected ArrayList<String> viewNames;
    protected ArrayList<String> columnNames;

    private static final String[] STRINGS;

    // Decode the encoded string table
    static
    {
        String[] decoded = new String[34];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u001b';
        int position = -1;
        int key = 48;
        boolean secondPart = false;
        while (true)
        {
            if (dataLength == 0) break;
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 45;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart)
                break;

            // Switch to the second block of encoded data
            data = "";
            dataLength = data.length();
            chunkLength = '\u0004';
            position = -1;
            key = 111;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    // Constructor
    public TraceExportDialog()
    {

        try
        {
            // Get application
            application = RefractionContext.getInstance();

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget main = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            // Output folder
            pathWidget = new FileChooserWidget(true, false, 0, STRINGS[20], this);
            main.addComponent(pathWidget, 0);

            // Column File
            LinearLayoutWidget line = main.createHorizontal(0, STRINGS[0], 0);
            line.addComponent(pathField, 10);
            pathField.setEditable(false);

            exportButton = line.createButton(STRINGS[10], this, 0);
            saveAsButton = line.createButton(STRINGS[19], this, 0);
            openButton = line.createButton(STRINGS[32], this, 0);
            // Get output path from option
            String path = SharedApplicationData.singleton().homeDirectory() + STRINGS[11];
            String name = STRINGS[25];
            path = SharedApplicationData.singleton().getParameterTree().string_get(name, path);
            pathField.setText(path);

            // Load the output folder
            String value = "";
            value = SharedApplicationData.singleton().getParameterTree().string_get(STRINGS[13], value);
            pathWidget.setFileName(value);

            // Add/Cancel/Confirm
            line = main.createHorizontal(3, null, 0);
            addButton = line.createButton(STRINGS[31], this, 0);
            line.addStretch(10);
            cancelButton = line.createButton(STRINGS[27], this, 0);
            confirmButton = line.createButton(STRINGS[4], this, 0);

            // colomn/table grid
            GridLayoutWidget grid = main.createGridLayoutWidget(0, "", 0);

            // Add column names
            int row = 0;

            ArrayList<String> typeNames = new ArrayList<String>();
            typeNames.add(DataType.Int.Description);
            typeNames.add(DataType.Short.Description);
            typeNames.add(DataType.Float.Description);

            ArrayList<String> tableOptions = new ArrayList<String>();
            tableOptions.add(STRINGS[18]);
            tableOptions.add(STRINGS[8]);
            tableOptions.add(STRINGS[22]);

            // Header
            int column = 0;
            grid.addComponent(new JLabel(" "), row, column++, 0, 0);
            grid.addComponent(new JLabel(STRINGS[9]), row, column++, 0, 1);
            grid.addComponent(new JLabel(STRINGS[15]), row, column++, 0, 3);
            grid.addComponent(new JLabel(STRINGS[30]), row, column++, 0, 1);
            grid.addComponent(new JLabel(STRINGS[12]), row, column++, 0, 1);


            ++row;

            for (int i = 0; i < 25; ++i)
            {
                // Add another grid row
                ColumnRow gridRow = new ColumnRow();
                rows.add(gridRow);

                // Remove button
                grid.addComponent(gridRow.removeButton, row, 0, 0, 0);

                // Table widget
                grid.addComponent(gridRow.tableChooser, row, 1, 0, 1);

                // Column widget
                grid.addComponent(gridRow.columnChooser, row, 2, 0, 3);

                // Length widget
                grid.addComponent(gridRow.lengthField, row, 3, 0, 1);

                // Type widget
                grid.addComponent(gridRow.typeChooser, row, 4, 0, 1);

                // Register listeners
                gridRow.lengthField.addActionListener(this);
                gridRow.removeButton.addActionListener(this);
                gridRow.tableChooser.listener()
                    .addListener(this);
                gridRow.columnChooser.listener()
                    .addListener(this);
                gridRow.typeChooser.listener()
                    .addListener(this);

                // Populate choices
                gridRow.tableChooser.setStringArray(tableOptions);
                gridRow.typeChooser.setStringArray(typeNames);

                ++row;
            }

            line = main.createVertical(3, null, 10);

            // Create panel
            getContentPane().add(main, STRINGS[14]);
            Tools_FontChanger.changeSizeOfFont(main, -2, null, true);

            // Make dialog 'modal' to keep the focus on the dialog's window
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

            this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

            pack();
            setSize(this.getWidth() + 300, 600);
            setTitle(STRINGS[21]);
            setLocationRelativeTo(null);

            // Load the column file, if there is one.
            loadColumnsFile();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void showDialog()
    {
        try
        {
            application = RefractionContext.getInstance();

            // Is there a trace table?
            if (application.hasOption(STRINGS[26]) == false)
            {
                JOptionPane.showMessageDialog(null, STRINGS[3], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Cache the schemas
            DatabaseConnection connection = getDatabase();
            viewNames = connection.getColumnNames(STRINGS[23]);
            tableNames = getDatabase().getColumnNames(STRINGS[2]);

            // Cache the column names for the trace table
            columnNames = application.getTraceData().traceTable().columns();

            // Refresh the menus and the ui
            refreshRowChoices();
            writeRowsToUi();

            // Show the dialog
            setVisible(true);
            requestFocus();

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // setPercentDone
    public void setPercentDone(double percent)
    {
        try
        {
            System.out.println(STRINGS[33] + percent);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void setMessage(String message)
    {
    }

    public void updateRowVisibility()
    {

        try
        {
            int nActiveRows = entries.size();

            // Update the visibility of the rows
            for (int i = 0; i < rows.size(); ++i)
            {
                ColumnRow row = rows.get(i);

                // Make the row visible or invisible
                row.setRowVisible(i < nActiveRows);

            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshRowChoices()
    {
        try
        {
            for (ColumnRow row : rows)
            {
                populateChoices(row.tableChooser, row.columnChooser);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // populateChoices
    protected void populateChoices(ComboStringListWrapper chooser, ComboStringListWrapper column)
    {
        try
        {
            // Get the table name
            String table = chooser.getSelectedString();

            // Populate the column chooser with table names, view names or
            // trace table column names, depending on the selection
            if (table.equalsIgnoreCase(STRINGS[2]))
                column.setStringArray(tableNames);

            else if (table.equalsIgnoreCase(STRINGS[23]))
                column.setStringArray(viewNames);

            else
                column.setStringArray(columnNames);

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // getDatabase
    protected DatabaseConnection getDatabase()
    {
        try
        {
            return RefractionContext.getInstance().getDatabase();

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    //readRowsFromUi
    protected void readRowsFromUi()
    {
        // Get entries
        try
        {
            for (int i = 0; i < entries.size(); ++i)
            {
                ColumnRow row = rows.get(i);
                ColumnEntry entry = entries.get(i);

                // Get table name
                entry.table = row.tableChooser.getSelectedString();

                // Get column name
                entry.column = row.columnChooser.getSelectedString();

                // Get length
                try
                {
                    entry.length = Integer.parseInt(row.lengthField.getText());
                }

                // If the length isn't an integer, set it to a default
                catch (Exception e)
                {
                    entry.length = -9999;
                }

                // Get the type
                entry.dataType = DataType.typeFromDescription(row.typeChooser.getSelectedString());
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // Write rows 2 UI
    protected void writeRowsToUi()
    {
        try
        {
            for (int i = 0; i < entries.size(); ++i)
            {
                ColumnRow row = rows.get(i);

                // Set the table names
                row.tableChooser.setPreferredSelected(entries.get(i).table);

                // Repopulate the choices
                populateChoices(row.tableChooser, row.columnChooser);

                // Set the column name
                row.columnChooser.setPreferredSelected(entries.get(i).column);

                // Set the type
                row.typeChooser.setPreferredSelected(entries.get(i).dataType.Description);

                // Set the length
                row.lengthField.setText(Integer.toString(entries.get(i).length));

            }

            updateRowVisibility();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // Save the columns file
    protected void saveColumnsFile()
    {
        try
        {
            BufferedWriter out = new BufferedWriter(new FileWriter(pathField.getText()));

            // Write the header line
            String line = String.format(STRINGS[5], entries.size(), 4);

            out.write(line);
            out.newLine();

            for (int i = 0; i < entries.size(); ++i)
            {
                ColumnEntry entry = entries.get(i);

                line = String.format(STRINGS[17], entry.table, entry.column, entry.length, entry.dataType.Description);
                out.write(line);
                out.newLine();

            }

            out.close();

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //Load the columns file
    protected void loadColumnsFile()
    {
        try
        {
            // Clear current entries
            entries.clear();
            // If there isn't a file, refresh the ui, write an empty file and leave
            if (Tools_FileSystem.exists_file(pathField.getText()) == false)
            {
                writeRowsToUi();
                saveColumnsFile();
                return;
            }

            // Open the file
            BufferedReader in = new BufferedReader(new FileReader(pathField.getText()));

            String line = in.readLine();

            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(line, ',');
            // Get number of entries and type
            int nentries = Integer.parseInt(tokens.get(0));
            Integer.parseInt(tokens.get(1));

            for (int i = 0; i < nentries; ++i)
            {
                line = in.readLine();
                tokens = Tools_Strings.tokenizer_improved(line, ',');

                ColumnEntry entry = new ColumnEntry();

                // Parse the entry
                entry.table = tokens.get(0);
                entry.column = tokens.get(1);
                entry.length = Integer.parseInt(tokens.get(2));
                entry.dataType = DataType.typeFromDescription(tokens.get(3));

                entries.add(entry);

            }

            in.close();

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // Don't save what was read over the file (refreshing the ui saves it too)
            return;
        }

        try

        {
            writeRowsToUi();
            saveColumnsFile();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void exportTraceTable()
    {
        try
        {
            String folder = pathWidget.getFileName();

            // Make sure output folder exists
            if (Tools_FileSystem.exists_path(folder) == false)
            {
                JOptionPane.showMessageDialog(null, STRINGS[7], "", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Save the output path
            SharedApplicationData.singleton().getParameterTree().string_put(STRINGS[24], folder);
            SharedApplicationData.singleton().saveParameterTree();

            // Create the exporter
            TraceTableExporter exporter = new TraceTableExporter(folder, entries);

            // Run the export
            exporter.export(application.getTraceData()
                .traceTable(), this);

        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object value)
    {
        try
        {

            // Did a choice change
            for (int i = 0; i < rows.size(); ++i)
            {
                ColumnRow row = rows.get(i);

                // Did a table chooser change
                if (source == row.tableChooser)
                {
                    populateChoices(row.tableChooser, row.columnChooser);

                    entries.get(i).table = row.tableChooser.getSelectedString();
                    entries.get(i).column = row.columnChooser.getSelectedString();
                }

                // Did a column chooser change
                if (source == row.columnChooser)
                    entries.get(i).column = row.columnChooser.getSelectedString();

                // Did a type chooser change
                if (source == row.typeChooser)
                    entries.get(i).dataType = DataType.typeFromDescription(row.typeChooser.getSelectedString());

            }

            // Resave the column file
            saveColumnsFile();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    // actionPerformed
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Save button
            if (e.getSource() == exportButton)
            {
                // Save to default path
                saveColumnsFile();
                return;
            }

            // Save As button
            if (e.getSource() == saveAsButton)
            {
                // Get file name
                String name = Tools_Chooser.getSaveFileName(STRINGS[6]);
                // Was the save cancelled?
                if (name == null)
                    return;

                pathField.setText(name);

                // Save the file
                saveColumnsFile();

                // Save the default path option
                SharedApplicationData.singleton().getParameterTree().string_put(STRINGS[16], name);
                SharedApplicationData.singleton().saveParameterTree();
            }

            // Open button
            if (e.getSource() == openButton)
            {
                // Get file name

                String name = Tools_Chooser.getFileName();
                // Was the open cancelled?
                if (name == null)
                    return;

                pathField.setText(name);

                loadColumnsFile();

                // Save the default path option
                SharedApplicationData.singleton().getParameterTree().string_put(STRINGS[16], name);
                SharedApplicationData.singleton().saveParameterTree();
            }

            // See if a remove button was hit
            for (int i = 0; i < rows.size(); ++i)
            {
                ColumnRow row = rows.get(i);
                // Did a remove row button get pushed?
                if (e.getSource() == row.removeButton)
                {
                    entries.remove(i);
                    saveColumnsFile();
                    writeRowsToUi();

                }
            }
            for (int i = 0; i < rows.size(); ++i)
            {
                ColumnRow row = rows.get(i);

                // Did a length field change?
                if (e.getSource() == row.lengthField)
                {
                    entries.get(i).length = Integer.parseInt(row.lengthField.getText());
                    // Resave the colums
                    saveColumnsFile();
                    return;
                }
            }

            // Add Row button
            if (e.getSource() == addButton)
            {
                // Add another entry
                ColumnEntry entry = new ColumnEntry();
                entries.add(entry);

                // Save the columns
                saveColumnsFile();

                // Redraw the ui
                writeRowsToUi();
                return;
            }

            // Confirm button
            if (e.getSource() == confirmButton)
            {
                exportTraceTable();
                // OK, kill it
                dispose();
                return;
            }

            // Cancel button
            if (e.getSource() == cancelButton)
            {
                // Just close dialog
                dispose();
                return;
            }

        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public static class ColumnEntry
    {

        // Constructor
        public ColumnEntry()
        {
            super();
            this.table = STRINGS[1];
            this.column = STRINGS[0];
            this.length = 73;
            this.dataType = DataType.Int;
            this.nullable = false;
            this.primaryKey = false;
            this.indexed = false;
            this.unique = false;
            this.secondaryType = DataType.Int;
            this.ascending = false;
            this.hidden = false;
        }

        public String table;
        public String column;
        public int length;
        public DataType dataType;
        public boolean nullable;
        public boolean primaryKey;
        public boolean indexed;
        public boolean unique;
        public int scale;
        public DataType secondaryType;
        public boolean ascending;
        public boolean hidden;

        private static final String[] STRINGS;

        // Decode the encoded string table
        static
        {
            String[] decoded = new String[2];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            char chunkLength = '\u0007';
            int position = -1;
            while (true)
            {
                if (dataLength == 0) break;
                position++;
                char[] chars = data.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 75;
                            break;
                        case 2:
                            mask = 75;
                            break;
                        case 3:
                            mask = 58;
                            break;
                        case 4:
                            mask = 48;
                            break;
                        case 5:
                            mask = 99;
                            break;
                        default:
                            mask = 85;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (42 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= dataLength)
                    break;
                chunkLength = data.charAt(position);
            }
            STRINGS = decoded;
        }
    }
}
