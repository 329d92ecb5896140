package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableImportDialog extends JDialog implements GenericObjectListener.Listener,
                                                          ActionListener,
                                                          ListSelectionListener,
                                                          ItemListener,
                                                          DocumentListener
{
    protected LinearLayoutWidget  buttonPanel       = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected LinearLayoutWidget  contentPanel      = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,   3, null);
    protected LinearLayoutWidget  namePanel         = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,   3, TableImportDialog.messages[16]);

    protected JTextField          tableNameField    = new JTextField("");
    protected JCheckBox           importDataCheckBox= new JCheckBox(TableImportDialog.messages[11]);
    protected JCheckBox           textColumnsCheckBox= new JCheckBox(TableImportDialog.messages[28]);
    protected JComboBox <String>  delimiterCombo    = new JComboBox <String> ();
    protected JLabel              statusLabel       = new JLabel(TableImportDialog.messages[26], JLabel.CENTER);
    protected JButton             okButton          = new JButton(TableImportDialog.messages[0]);
    protected JButton             cancelButton      = new JButton(TableImportDialog.messages[20]);
    protected DatabaseConnection  catalog;

    protected FileChooserWidget   fileWidget;
    protected ArrayList <String>  existingNames     = new ArrayList <String> ();
    protected Table_Abstract      table             = null;

    public TableImportDialog(Frame parent, String title, DatabaseConnection catalog, boolean typeAllStrings)
    {
        super(parent, title, true);

        try {
            this.getContentPane().setLayout(new BorderLayout());
            this.catalog = catalog;
            if (this.catalog != null)
                this.existingNames = catalog.getTableNames();

            //
            //  Set up the editor for the table's name.
            if (true) {
                this.getContentPane().add(this.contentPanel, TableImportDialog.messages[13]);
                if (this.catalog != null) {
                    this.contentPanel.addComponent(this.namePanel, 0);
                    this.namePanel.addComponent(this.tableNameField, 0);
                    this.tableNameField.getDocument().addDocumentListener(this);
                }
            }

            //
            //  Initialize the first widgets.
            if (true) {
                this.fileWidget = new FileChooserWidget(false, 3, TableImportDialog.messages[30], this);
                this.contentPanel.addComponent(this.fileWidget, 0);

                this.importDataCheckBox.setSelected(true);
                this.importDataCheckBox.setEnabled(false);
                this.contentPanel.addComponent(this.importDataCheckBox, 0);
                this.contentPanel.addComponent(this.textColumnsCheckBox, 0);
                if (typeAllStrings) {
                    this.textColumnsCheckBox.setSelected(true);
                    this.textColumnsCheckBox.setEnabled(false);
                }
            }


            //
            //  Setup the delimiter panel.
            if (true) {
                this.delimiterCombo.addItem(TableImportDialog.messages[6]);
                this.delimiterCombo.addItem(TableImportDialog.messages[3]);
                this.delimiterCombo.setSelectedIndex(0);
                LinearLayoutWidget panel = this.contentPanel.createHorizontal(0, null, 0);
                panel.addComponent(new JLabel(TableImportDialog.messages[5]), 0);
                panel.addComponent(this.delimiterCombo, 10);
            }

            //
            //  Set up the status label.
            this.contentPanel.addComponent(this.statusLabel, 0);
            this.statusLabel.setForeground(Color.red);

            //
            //  Setup the buttons.
            this.buttonPanel.addStretch(12);
            this.buttonPanel.addComponent(this.okButton, 0);
            this.buttonPanel.addComponent(this.cancelButton, 0);
            this.buttonPanel.addStretch(12);
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            this.okButton.setEnabled(false);
            this.getContentPane().add(this.buttonPanel, TableImportDialog.messages[10]);

            //
            //  Show the dialog.
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            Dimension dim = this.getSize();
            this.setSize(dim.width + 300, dim.height);
            this.setLocationRelativeTo(null);
            this.refreshStatus();
            this.setVisible(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshStatus()
    {
        String prefix = DatabaseTabbedPane.getKeyPrefix();
        try {
            this.okButton.setEnabled(false);
            if (this.catalog != null) {
                String tableName = this.tableNameField.getText();
                if (tableName.length() < 1) {
                    this.statusLabel.setText(TableImportDialog.messages[21]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
                if (!Tools_Strings.isAlphaNumeric(tableName, true, false)) {
                    this.statusLabel.setText(TableImportDialog.messages[8]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
                if (Tools_Strings.startsWithNumber(tableName)) {
                    this.statusLabel.setText(TableImportDialog.messages[7]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
                boolean alreadyExists = false;
                for (String name : this.existingNames) {
                    if (prefix != null)
                        break;
                    if (name.equalsIgnoreCase(tableName)) {
                        alreadyExists = true;
                        break;
                    }
                }
                if (alreadyExists) {
                    this.statusLabel.setText(TableImportDialog.messages[18]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
            }
            //
            // Make sure the file exists.
            if (true) {
                String fileName = this.fileWidget.getFileName();
                if (fileName.length() < 1) {
                    this.statusLabel.setText(TableImportDialog.messages[14]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
                else if (!Tools_FileSystem.exists_file(fileName)) {
                    this.statusLabel.setText(TableImportDialog.messages[12]);
                    this.statusLabel.setForeground(Color.red);
                    return;
                }
            }
            //
            //  All checks passed.
            this.statusLabel.setText(TableImportDialog.messages[23]);
            this.statusLabel.setForeground(Color.blue);
            this.okButton.setEnabled(true);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object destination)
    {
        try {
            this.refreshStatus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event)
    {
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
    }

    /**
     *  Returns the table that we created when we imported the file.
     */
    public Table_Abstract getTable()
    {
        return(this.table);
    }

    protected boolean importFile()
    {
        String prefix = DatabaseTabbedPane.getKeyPrefix();
        try {
            boolean isCommaDelimited = this.delimiterCombo.getSelectedIndex() == 0;
            boolean isSpaceDelimited = this.delimiterCombo.getSelectedIndex() == 1;
            String tableName = TableImportDialog.messages[1];
            if (this.catalog != null)
                tableName = this.tableNameField.getText();
            String fileName = this.fileWidget.getFileName();
            BufferedReader reader = new BufferedReader(new FileReader(fileName));

            //
            //  Read the first line, extract how many columns.
            String line = reader.readLine();
            if (line == null) {
                JOptionPane.showMessageDialog(null,
                                              TableImportDialog.messages[25],
                                              TableImportDialog.messages[9],
                                              JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            else if (isCommaDelimited && Tools_Strings.containsDoubleChar(line, ',')) {
                JOptionPane.showMessageDialog(null,
                                              TableImportDialog.messages[15],
                                              TableImportDialog.messages[27],
                                              JOptionPane.ERROR_MESSAGE);
                return(false);
            }
            //
            //  Tokenize and get ready to work.
            ArrayList <String> tokens = null;
            if (isCommaDelimited)
                tokens = Tools_Strings.tokenizer_comma(line, true);
            if (isSpaceDelimited)
                tokens = Tools_Strings.tokenizer_space(line, false);
            System.out.println(TableImportDialog.messages[4] + Integer.toString(tokens.size()));

            //
            //  Create the columns.
            ArrayList <String> columnNames = new ArrayList <String> ();
            HashMap <String, String> uniques = new HashMap <String, String> ();
            boolean typeAllStrings = false;
            boolean createTable = true;
            for (String name : tokens) {
                String newName = Tools_Strings.removeCrap(name);
                boolean startsWithNumber = Tools_Strings.startsWithNumber(newName);
                if (prefix != null) {
                    //  Leaves without creating a new table.
                    typeAllStrings = startsWithNumber;
                    createTable = false;
                    break;
                }
                if (startsWithNumber)
                    newName = TableImportDialog.messages[19] + newName;
                System.out.println(String.format(TableImportDialog.messages[17], name, newName));
                columnNames.add(newName);
                if (uniques.containsKey(newName)) {
                    JOptionPane.showMessageDialog(null,
                                                  TableImportDialog.messages[29] + newName,
                                                  TableImportDialog.messages[27],
                                                  JOptionPane.ERROR_MESSAGE);
                    return(false);
                }
                uniques.put(newName, newName);
            }
            if (createTable) {
                this.table = new Table_Memory();
                this.table.setName(tableName);
                typeAllStrings = this.textColumnsCheckBox.isSelected();
            }
            DataType columnType = DataType.Double;
            if (typeAllStrings)
                columnType = DataType.Text;
            for (String colName : columnNames)
                this.table.column_append(colName, columnType);

            //
            //  Add a file id.
            String fileIdName = tableName + TableImportDialog.messages[24];
            boolean iMadeFileIdColumn = false;
            if (!this.table.column_exists(fileIdName))
                iMadeFileIdColumn = true;

            //  Create the fileId column
            int fileIdColumn = this.table.column_append(fileIdName, DataType.Int);
            int nextFileId = 1000;

            //
            //  Begin importing the rows.
            int colId;
            int rowId;
            line = reader.readLine();
            while (line != null) {
                ArrayList <String> tokens2 = null;
                if (prefix != null)
                    return(isCommaDelimited);
                if (isCommaDelimited)
                    tokens2 = Tools_Strings.tokenizer_improved(line, ',');
                if (isSpaceDelimited)
                    tokens2 = Tools_Strings.tokenizer_space(line, false);
                if (tokens2.size() >= columnNames.size()) {
                    rowId = this.table.row_increment();
                    for (colId = 0; colId < columnNames.size(); colId++) {
                        String value = tokens2.get(colId);
                        double valueAsDouble = -999999.0;
                        String valueAsString = "";
                        if (value.length() > 0 && !value.equalsIgnoreCase(TableImportDialog.messages[2])) {
                            try {
                                if (typeAllStrings)
                                    valueAsString = Tools_Strings.removeMostSpecialChars(value);
                                else
                                    valueAsDouble = Double.parseDouble(value);
                            }
                            catch (Exception ex) {
                                valueAsDouble = -999999.0;
                                System.out.println(String.format(TableImportDialog.messages[22], rowId, colId, value));
                            }
                        }
                        if (typeAllStrings)
                            this.table.putString(rowId, colId, valueAsString);
                        else
                            this.table.putDouble(rowId, colId, valueAsDouble);
                    }
                    if (iMadeFileIdColumn)
                        this.table.putInt(rowId, fileIdColumn, nextFileId++);
                }
                line = reader.readLine();
            }
            reader.close();
            if (this.catalog != null) {
                this.catalog.createTable(this.table);
                this.catalog.insertRows(this.table, 0);
            }

        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return(false);
        }
        return(true);
    }


    protected boolean importIfChecked()
    {
        try {
            if (!this.importDataCheckBox.isSelected())
                return(true);
            return(this.importFile());
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return(false);
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() == this.cancelButton)
                this.dispose();
            else if (event.getSource() == this.okButton) {
                if (!this.importIfChecked())
                    return;
                this.dispose();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent event)
    {
        try {
            this.refreshStatus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent event)
    {
        try {
            this.refreshStatus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent event)
    {
        try {
            this.refreshStatus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] messages;

    //  Decodes the message table from length-prefixed, XOR-masked chunks.
    static {
        String[] strings = new String[31];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        outer:
        while (true) {
            if (encodedLength == 0) break;
            int seed = 59;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                for (int index = 0; index < length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 115;
                            break;
                        case 1:
                            mask = 8;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 41;
                            break;
                        case 5:
                            mask = 76;
                            break;
                        default:
                            mask = 69;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (pass) {
                    case 0:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        strings[count++] = decoded;
                        if ((pos += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(pos);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0019';
                        pos = -1;
                        break;
                }
                seed = 102;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
        messages = strings;
    }
}
