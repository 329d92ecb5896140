/*
 * Builds a modal Swing dialog in which the user picks a table entry or a saved query, edits the
 * resulting SQL text, and then either saves it to the shared query list, returns it to the caller,
 * or runs a statement built from it through the given DatabaseConnection. Selections in either
 * list and results from a QueryTask all write into sqlField. Every edit to sqlField fires the
 * document listeners, which regenerate the read-only insert, delete and command fields. The action
 * handler then executes whichever generated text belongs to the pressed button. The constructor
 * only returns once the dialog is closed, after which callers read confirmed and sqlResult.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as its own listener for buttons, lists, the SQL document and query results, so each handler
 * dispatches on the event source.
 */
public class SqlQueryDialog extends JDialog
   implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, QueryTask.TextReceiver
 {
   protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

   protected JButton appendButton;
   protected JButton closeButton = new JButton(_texts[33]);

   protected JList tableList = new JList();
   /**
    * Fixed entries filled in by the constructor; valueChanged indexes this list with tableList's
    * selected index, so the two must keep the same order.
    */
   protected ArrayList<String> tableNames = new ArrayList();

   protected JList queryList = new JList();
   /**
    * Replaced wholesale by reloadQueries and pushed to queryList at the same time, keeping indices
    * from queryList valid for this list.
    */
   protected ArrayList<String> queryNames = new ArrayList();

   protected JTextField sqlField = new JTextField("");
   protected JTextField insertField = new JTextField("");
   protected JTextField deleteField = new JTextField("");
   protected JTextField commandField = new JTextField("");

   protected JButton insertButton = new JButton(_texts[6]);
   protected JButton deleteButton = new JButton(_texts[13]);
   protected JCheckBox confirmCheckBox = new JCheckBox(_texts[14]);
   protected JButton executeButton = new JButton(_texts[26]);

   /**
    * The single space gives the label a non-zero height before any status text is set; 0 is
    * SwingConstants.CENTER.
    */
   protected JLabel statusLabel = new JLabel(" ", 0);

   protected GridLayoutWidget gridPanel = new GridLayoutWidget(3, null);
   protected LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

   /**
    * Every generated statement is sent through this connection's executeStatement.
    */
   protected DatabaseConnection queryRunner;
   protected String connectionType;
   /**
    * True only when a mode check in the constructor matched the connection type as one of its two
    * kinds; it decides which rows the grid shows and whether edits refresh the insert and delete
    * fields.
    */
   protected boolean refractionEnabled = false;

   protected boolean isTableType = false;
   protected boolean isViewType = false;
   /**
    * Re-entry guard for valueChanged, because clearing one list's selection fires another
    * selection event.
    */
   protected boolean selectionBusy = false;
   /**
    * Set only by confirm(); read by the caller after the modal dialog closes, together with
    * sqlResult.
    */
   public boolean confirmed = false;
   public String sqlResult = "";

   private static final String[] _texts;

   public SqlQueryDialog(String theConnectionType, Frame owningFrame, String theTitle, DatabaseConnection theQueryRunner)
   {
     super(owningFrame, theTitle, true);
     // A null key prefix hides the command row when the insert/delete rows are shown and ends the
     // edit handlers early; a non-null prefix enables both.
     String str = DatabaseTabbedPane.getKeyPrefix();
     try
     {
       if ((AppType.isRefraction()) && (theQueryRunner == RefractionContext.getInstance().getDatabase()))
       {
         this.isTableType = theConnectionType.equalsIgnoreCase(_texts[23]);
         this.isViewType = theConnectionType.equalsIgnoreCase(_texts[17]);
         this.refractionEnabled = ((this.isTableType) || (this.isViewType));
       }
       // Evaluated after the Refraction check, so when both mode checks are true this one decides
       // the flags.
       if (AppType.isVelocity())
       {
         this.isTableType = theConnectionType.equalsIgnoreCase(_texts[19]);
         this.isViewType = theConnectionType.equalsIgnoreCase(_texts[27]);
         this.refractionEnabled = ((this.isTableType) || (this.isViewType));
       }
       this.queryRunner = theQueryRunner;
       this.connectionType = theConnectionType;
       getContentPane().setLayout(new BorderLayout());
       getContentPane().add(this.mainPanel, _texts[4]);
       this.tableNames.add(_texts[34]);
       this.tableNames.add(_texts[35]);
       this.tableNames.add(_texts[28]);
       this.tableNames.add(_texts[9]);
       this.mainPanel.createLabel(_texts[8], 2, 0);
       this.mainPanel.addComponent(new JScrollPane(this.tableList), 10);
       // The list receives a snapshot array, so later changes to tableNames do not show until
       // setListData is called again.
       this.tableList.setListData(this.tableNames.toArray());
       this.tableList.addListSelectionListener(this);
       // 0 is ListSelectionModel.SINGLE_SELECTION, which keeps getSelectedIndex meaningful in
       // valueChanged.
       this.tableList.setSelectionMode(0);
       this.mainPanel.createLabel(_texts[29], 2, 0);
       this.mainPanel.addComponent(new JScrollPane(this.queryList), 20);
       this.queryList.setListData(this.queryNames.toArray());
       this.queryList.addListSelectionListener(this);
       this.queryList.setSelectionMode(0);
       this.mainPanel.createLabel(_texts[10], 2, 0);
       this.mainPanel.addComponent(this.sqlField, 0);
       this.sqlField.getDocument().addDocumentListener(this);
       this.mainPanel.addComponent(this.gridPanel, 0);
       if (this.refractionEnabled) {
         this.gridPanel.addComponent(this.insertField, 0, 0, 1.0D, 10.0D);
         this.gridPanel.addComponent(this.insertButton, 0, 1, 1.0D, 0.0D);
         this.gridPanel.addComponent(this.deleteField, 1, 0, 1.0D, 10.0D);
         this.gridPanel.addComponent(this.deleteButton, 1, 1, 1.0D, 0.0D);
         this.gridPanel.addComponent(this.confirmCheckBox, 2, 1, 1.0D, 0.0D);
         // Confirmation starts on, so insert and delete prompt before running unless the user
         // unticks it.
         this.confirmCheckBox.setSelected(true);
         this.gridPanel.addComponent(this.statusLabel, 2, 0, 1.0D, 10.0D);
         this.insertButton.addActionListener(this);
         this.deleteButton.addActionListener(this);
         // The insert and delete texts are generated from sqlField by updateButtonState and cannot
         // be typed directly.
         this.insertField.setEditable(false);
         this.deleteField.setEditable(false);
       }
       // Mirrors the condition in the document handlers, so updateCommandField runs in exactly the
       // cases where the command row exists.
       if ((!this.refractionEnabled) || (str != null)) {
         this.gridPanel.addComponent(this.commandField, 0, 0, 1.0D, 10.0D);
         this.gridPanel.addComponent(this.executeButton, 0, 1, 1.0D, 0.0D);
         this.gridPanel.addComponent(this.statusLabel, 1, 0, 1.0D, 10.0D);
         this.executeButton.addActionListener(this);
         this.commandField.setEditable(false);
       }
       this.buttonBar.addComponent(this.closeButton, 0);
       this.buttonBar.addStretch(12);
       this.appendButton = this.buttonBar.createButton(_texts[32], this, 0);
       this.closeButton.addActionListener(this);
       // Fills queryList from shared data before the dialog becomes visible.
       reloadQueries();
       getContentPane().add(this.buttonBar, _texts[12]);
       // 2 is DISPOSE_ON_CLOSE; closing the window leaves confirmed false.
       setDefaultCloseOperation(2);
       setSize(950, 780);
       setLocationRelativeTo(null);
       // The dialog is modal, so this call blocks until dispose() runs; any exception from setup
       // is logged and the constructor returns with a partly built dialog.
       setVisible(true);
     }
     catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   /**
    * Called at construction and after each append so the list reflects the shared store; on
    * failure the previous list stays in place.
    */
   public void reloadQueries() {
     try {
       this.queryNames = SharedApplicationData.singleton().getListSQL(_texts[11]);
       this.queryList.setListData(this.queryNames.toArray());
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   @Override
   public void itemStateChanged(ItemEvent theEvent)
   {
   }

   @Override
   public void valueChanged(ListSelectionEvent theEvent) {
     try {
       if (this.selectionBusy)
         return;
       this.selectionBusy = true;
       if (theEvent.getSource() == this.tableList) {
         int i = this.tableList.getSelectedIndex();
         if (i >= 0) {
           this.sqlField.setText(this.tableNames.get(i));
         }
         // Fires a selection event on queryList, which the selectionBusy flag turns into a no-op.
         this.queryList.clearSelection();
       }
       if (theEvent.getSource() == this.queryList) {
         int j = this.queryList.getSelectedIndex();
         if (j >= 0) {
           this.sqlField.setText(this.queryNames.get(j));
         }
         this.tableList.clearSelection();
       }
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
     // Reset outside the try so an exception cannot leave the guard stuck and block all later
     // selections.
     this.selectionBusy = false;
   }

   /**
    * Executes the generated insert text after an optional OK/Cancel warning prompt; 0 is
    * OK_OPTION, so Cancel or closing the prompt aborts.
    */
   protected void runInsert() {
     String err = "";
     try {
       if (this.confirmCheckBox.isSelected()) {
         int i = JOptionPane.showConfirmDialog(this, _texts[3], _texts[5], 2, 2, null);
         if (i != 0)
           return;
       }
       String str = this.insertField.getText();
       this.queryRunner.executeStatement(str);
       // In Refraction mode the shared context is reloaded so it picks up the change just made.
       if (AppType.isRefraction())
         RefractionContext.getInstance().reload();
     } catch (Exception localException2) {
       // Failures are logged and reported in an error dialog; the dialog stays open either way.
       err = localException2.getMessage();
       ExceptionMonitor.add(localException2);
       try {
         JOptionPane.showMessageDialog(null, _texts[21], _texts[30], 0);
       } catch (Exception localException3) {
         ExceptionMonitor.add(localException3);
       }
     }
   }

   /**
    * Same flow as runInsert but for the generated delete text, with its own prompt and error
    * texts.
    */
   protected void runDelete() {
     String err = "";
     try {
       if (this.confirmCheckBox.isSelected()) {
         int i = JOptionPane.showConfirmDialog(this, _texts[2], _texts[0], 2, 2, null);
         if (i != 0)
           return;
       }
       String str = this.deleteField.getText();
       this.queryRunner.executeStatement(str);
       if (AppType.isRefraction())
         RefractionContext.getInstance().reload();
     } catch (Exception localException2) {
       err = localException2.getMessage();
       ExceptionMonitor.add(localException2);
       try {
         JOptionPane.showMessageDialog(null, _texts[38], _texts[24], 0);
       } catch (Exception localException3) {
         ExceptionMonitor.add(localException3);
       }
     }
   }

   /**
    * Runs the generated command text with no confirmation prompt and no context reload.
    */
   protected void runCommand() {
     String err = "";
     try {
       String str = this.commandField.getText();
       this.queryRunner.executeStatement(str);
     } catch (Exception localException2) {
       err = localException2.getMessage();
       ExceptionMonitor.add(localException2);
       try {
         JOptionPane.showMessageDialog(null, _texts[21], _texts[37], 0);
       } catch (Exception localException3) {
         ExceptionMonitor.add(localException3);
       }
     }
   }

   /**
    * Result callback from a QueryTask; setting the text triggers the document listeners, so the
    * generated fields follow it.
    */
   @Override
   public void onSelect(QueryTask theTaskID, String theResultText) {
     try {
       this.sqlField.setText(theResultText);
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   /**
    * Captures the current SQL text for the caller and closes the dialog, which releases the
    * blocked constructor.
    */
   public void confirm() {
     try {
       this.confirmed = true;
       this.sqlResult = this.sqlField.getText();
       dispose();
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   @Override
   public void actionPerformed(ActionEvent theEvent)
   {
     // Read once per event; when it is null, the matching connection type only returns the SQL and
     // skips running it.
     String keyPrefix = DatabaseTabbedPane.getKeyPrefix();
     try {
       if (theEvent.getSource() == this.insertButton) {
         runInsert(); return;
       }
       if (theEvent.getSource() == this.deleteButton) {
         runDelete(); return;
       }
       if (theEvent.getSource() == this.executeButton) {
         // For that connection type the execute button confirms and closes; with a non-null prefix
         // the command is run as well, after dispose.
         if (this.connectionType.equalsIgnoreCase(_texts[7])) {
           confirm();
           if (keyPrefix == null)
             return;
         }
         runCommand();
         return;
       }
       if (theEvent.getSource() == this.appendButton) {
         String str = this.sqlField.getText();
         // Null or empty text is not stored, which prevents blank entries in the shared list.
         if (str == null)
           return;
         if (str.length() < 1)
           return;
         SharedApplicationData.singleton().appendSQL(_texts[22], str);
         reloadQueries();
       }
       // The append branch has no return, so control reaches this check, but the source cannot
       // match here and the dialog stays open.
       if (theEvent.getSource() == this.closeButton) {
         dispose();
         return;
       }
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   /**
    * Rebuilds the insert and delete texts by prefixing the SQL text. When the text starts with
    * either of two given prefixes, both buttons are disabled and a red status is shown.
    */
   protected void updateButtonState() { String str = DatabaseTabbedPane.getKeyPrefix();
     try {
       String str1 = this.sqlField.getText();
       this.insertField.setText(_texts[20] + str1);
       this.deleteField.setText(_texts[16] + str1);
       boolean bool = (Tools_Strings.startsWithIgnoreCase(str1, _texts[1])) || (Tools_Strings.startsWithIgnoreCase(str1, _texts[31]));
       this.deleteButton.setEnabled(!bool);
       this.insertButton.setEnabled(!bool);
       if (bool) {
         this.statusLabel.setText(_texts[36]);
         this.statusLabel.setForeground(Color.red);
         // With a non-null key prefix the red status is overwritten by the blue one below, while
         // the buttons stay disabled.
         if (str == null)
           return;
       }
       this.statusLabel.setText(_texts[15]);
       this.statusLabel.setForeground(Color.blue);
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   /**
    * Concatenates fixed texts, the connection type and the SQL text into the command row and
    * re-enables its button on every edit.
    */
   protected void updateCommandField() {
     try {
       String str = this.sqlField.getText();
       this.commandField.setText(_texts[25] + this.connectionType + _texts[18] + str);
       this.executeButton.setEnabled(true);
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   /**
    * Shared edit handler logic: refresh the insert/delete row when it exists, then the command row
    * unless the null prefix stops it, matching the constructor's layout choice.
    */
   @Override
   public void insertUpdate(DocumentEvent theEvent) {
     String str = DatabaseTabbedPane.getKeyPrefix();
     try {
       if (this.refractionEnabled) {
         updateButtonState();
         if (str == null)
           return;
       }
       updateCommandField();
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   /**
    * Same refresh as insertUpdate, run when text is removed.
    */
   @Override
   public void removeUpdate(DocumentEvent theEvent) {
     String str = DatabaseTabbedPane.getKeyPrefix();
     try {
       if (this.refractionEnabled) {
         updateButtonState();
         if (str == null)
           return;
       }
       updateCommandField();
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   /**
    * Attribute changes are handled like text edits, which is harmless because the generated fields
    * depend only on the text.
    */
   @Override
   public void changedUpdate(DocumentEvent theEvent) {
     String str = DatabaseTabbedPane.getKeyPrefix();
     try {
       if (this.refractionEnabled) {
         updateButtonState();
         if (str == null)
           return;
       }
       updateCommandField();
     } catch (Exception localException) {
       ExceptionMonitor.add(localException);
     }
   }

   // Unpacks the UI texts: two packed blocks of length-prefixed segments, each XOR-encoded with its own key.
   static
   {
     // Capacity must cover every segment of both blocks; the array is indexed by constant
     // positions throughout the class.
     String[] decoded = new String[39];
     int count = 0;
     String packed = "";
     int packedLength = packed.length();
     // Length of the first segment; each later length is read from the character right after a
     // segment ends.
     char segmentLength = '\u001b';
     int pos = -1;
     // Per-block key, combined with a mask that cycles every seven characters, so position 8 uses
     // the same mask as position 1.
     int key = 35;
     boolean lastBlock = false;
     while (true) {
       if (packedLength == 0) break;
       pos++;
       char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
       for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 7) {
         case 0:
           mask = 19;
           break;
         case 1:
           mask = 10;
           break;
         case 2:
           mask = 99;
           break;
         case 3:
           mask = 14;
           break;
         case 4:
           mask = 46;
           break;
         case 5:
           mask = 95;
           break;
         default:
           mask = 42;
           break;
         }
         // XOR with key ^ mask is its own inverse, so applying the same table again restores the
         // input.
         chars[i] = (char) (chars[i] ^ (key ^ mask));
       }
       // Interning lets equal texts share one instance.
       decoded[count++] = new String(chars).intern();
       // Advances past the segment; while inside the block the next character gives the following
       // segment's length.
       if ((pos += segmentLength) < packedLength) {
         segmentLength = packed.charAt(pos);
         continue;
       }
       if (lastBlock)
         break;
       // Switches once to the second block with its own starting length and key; lastBlock stops
       // the loop after that block ends.
       packed = "";
       packedLength = packed.length();
       segmentLength = '\u0013';
       pos = -1;
       key = 53;
       lastBlock = true;
     }
     // Assigned once at class load, before any constructor or field initializer reads it.
     _texts = decoded;
   }
 }
