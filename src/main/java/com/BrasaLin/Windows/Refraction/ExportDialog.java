/*
 * Writes a delimited text export with one line per trace. The user picks a file and chooses shot,
 * receiver and trace columns from three lists. writeExport joins the chosen values of each trace
 * with those of its shot and receiver rows. showDialog must run first, because loadLists fills
 * shotNames, receiverNames and traceColumns, which collectSelections indexes by list position.
 * Progress goes through setPercentDone. The dialog sets done and disposes itself only after the
 * whole file is written; Cancel disposes it with done left false.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class ExportDialog
  extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener
{

  /**
   * Button and heading texts come from the labels table, which the static initializer fills before
   * any instance exists.
   */
  protected JButton		exportButton		= new JButton(labels[10]);
  protected JButton		cancelButton		= new JButton(labels[15]);
  protected FileChooserWidget	filePicker;
  protected JList		shotList		= new JList<>();
  protected JList		receiverList	= new JList<>();
  protected JList		traceColumnList		= new JList<>();
  protected JProgressBar		progressBar				= new JProgressBar();
  /**
   * Reset by showDialog and set true only at the end of a successful writeExport, so a caller can
   * tell an export from a cancel or a failure.
   */
  public boolean done	= false;
  protected ArrayList<String>	shotNames;
  protected ArrayList<String>	receiverNames;
  protected ArrayList<String> traceColumns;
  private static final String[] labels;

  /**
   * One chosen column: its name as listed, its index in the table it is read from, and that
   * table's type for it; writeExport reads every value with getString whatever the type.
   */
  protected class ColumnSelection
  {
    public String   columnName;
    public int      columnIndex;
    public DataType columnType;

  }

  public ExportDialog()
  {
    try
    {
      getContentPane().setLayout(new BorderLayout());

      LinearLayoutWidget exportLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      filePicker	= new FileChooserWidget(false, false, 0, labels[12], null);
      filePicker.optionEnabled = false;
      exportLayout.addComponent(filePicker, 0);

      GridLayoutWidget chooserLayout = exportLayout.createGridLayoutWidget(3, null, 10);
      chooserLayout.addComponent(new JLabel(labels[16]), 0, 0, 0.0, 5.0);
      chooserLayout.addComponent(new JScrollPane(shotList), 1, 0, 10.0, 5.0);
      chooserLayout.addComponent(new JLabel(labels[17]), 0, 1, 0.0, 5.0);
      chooserLayout.addComponent(new JScrollPane(receiverList), 1, 1, 10.0, 5.0);
      chooserLayout.addComponent(new JLabel(labels[0]), 0, 2, 0.0, 5.0);
      chooserLayout.addComponent(new JScrollPane(traceColumnList), 1, 2, 10.0, 5.0);

      // The bar counts in tenths of a percent, so setPercentDone maps 0 to 99.99 percent onto 0 to
      // 999.
      progressBar.setMaximum(1000);
      exportLayout.addComponent(progressBar, 0);

      LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonPanel.addComponent(exportButton, 0);
      buttonPanel.addComponent(cancelButton, 0);

      exportButton.addActionListener(this);
      cancelButton.addActionListener(this);

      buttonPanel.addStretch(10);

      getContentPane().add(exportLayout, labels[2]);
      getContentPane().add(buttonPanel, labels[8]);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      pack();
      setSize(getSize().width + 50, getSize().height + 400);
      setTitle(labels[6]);
      setLocationRelativeTo(null);

    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void handleGenericObjectListener(Object arg1, Object arg2)
  {
  }

  @Override
  public void setPercentDone(double percentDone)
  {
    try
    {
      // Clamped to 0..99.99 before scaling, so the bar stays below its maximum while writing:
      // 42.37 percent becomes 423, and 150 becomes 999.
      percentDone = Math.max(percentDone, 0);
      percentDone = Math.min(percentDone, 99.99);
      progressBar.setValue((int)(10 * percentDone));
      // The export runs on the button's event thread, so the bar is painted at once; otherwise it
      // would not redraw until writeExport returns.
      progressBar.paintImmediately(0, 0, 500, 30);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void setMessage(String msg)
  {
  }

  /**
   * After reporting the exception this returns null, and loadLists then fails at its first
   * getColumnNames call and reports that too.
   */
  protected DatabaseConnection getConnection()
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

  @Override
  public void itemStateChanged(ItemEvent evt)
  {
  }

  protected void loadLists()
  {
    try
    {
      // Each JList is filled from the ArrayList it is paired with, so an index selected in a list
      // is also an index into that ArrayList.
      ITraceTable traceTable  = RefractionContext.getInstance().getTraceData().traceTable();

      traceColumns   = traceTable.columns();
      traceColumnList.setListData(traceColumns.toArray());

      shotNames   = getConnection().getColumnNames(labels[3]);
      shotList.setListData(shotNames.toArray());
      receiverNames	= getConnection().getColumnNames(labels[11]);
      receiverList.setListData(receiverNames.toArray());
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
      done	= false;
      loadLists();
      progressBar.setValue(0);
      setVisible(true);
      requestFocus();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Maps the selected rows of one list to columns of the given table. Each selected index picks a
   * name from names, whose order must match the list's. The table then supplies that column's
   * index and type. Returns an empty list when nothing is selected, and null after reporting if a
   * lookup throws.
   */
  public ArrayList<ColumnSelection> collectSelections(ArrayList<String> names, JList<String> list, ITraceTable table)
  {
    try
    {
      ArrayList<ColumnSelection> selectedColumns  = new ArrayList<>();

      int[] selectedIndices = list.getSelectedIndices();

      if (selectedIndices == null)
      {
        return selectedColumns;
      }

      for (int i = 0; i < selectedIndices.length; i++)
      {
        ColumnSelection aColumnSelection	= new ColumnSelection();
        aColumnSelection.columnName		= names.get(selectedIndices[i]);
        aColumnSelection.columnIndex		= table.column_indexOfColumn(aColumnSelection.columnName);
        aColumnSelection.columnType		= table.column_type(aColumnSelection.columnIndex);
        selectedColumns.add(aColumnSelection);
      }

      return selectedColumns;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return null;
  }

  /**
   * Same mapping as the ITraceTable overload, used for the shot and receiver tables.
   */
  public ArrayList<ColumnSelection> collectSelections(ArrayList<String> names, JList<String> list, Table_Abstract table)
  {
    try
    {
      ArrayList<ColumnSelection> selectedColumns  = new ArrayList<>();

      int[] selectedIndices = list.getSelectedIndices();

      if (selectedIndices == null)
      {
        return selectedColumns;
      }

      for (int i = 0; i < selectedIndices.length; i++)
      {
        ColumnSelection aColumnSelection	= new ColumnSelection();
        aColumnSelection.columnName		= names.get(selectedIndices[i]);
        aColumnSelection.columnIndex		= table.column_indexOfColumn(aColumnSelection.columnName);
        aColumnSelection.columnType		= table.column_type(aColumnSelection.columnIndex);
        selectedColumns.add(aColumnSelection);
      }

      return selectedColumns;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }

    return null;
  }

  /**
   * Reads all three selections before opening the file, writes one header line and then one line
   * per trace row. Any failure is reported and leaves done false and the dialog open.
   */
  protected void writeExport()
  {
    try
    {
      RefractionContext refraction = RefractionContext.getInstance();
      ITraceTable	traceTable		= refraction.getTraceData().traceTable();
      // These key columns hold the shot and receiver keys of each trace, which the two index maps
      // turn into row numbers in the shot and receiver tables.
      int			traceShotColumn	= traceTable.column_indexOfColumn(labels[4]);
      int			traceRecColumn	= traceTable.column_indexOfColumn(labels[13]);
      Table_Abstract		shotTable		= refraction.shotTable();
      Table_Abstract		receiverTable	= refraction.receiverTable();
      HashMap_Integer	shotKeys		= refraction.shotIndexMap();
      HashMap_Integer	receiverKeys	= refraction.receiverIndexMap();

      ArrayList<ColumnSelection> selectedShotColumns = collectSelections(shotNames, shotList, shotTable);
      ArrayList<ColumnSelection> selectedReceiverColumns	= collectSelections(receiverNames, receiverList, receiverTable);
      ArrayList<ColumnSelection> selectedTraceColumns	= collectSelections(traceColumns, traceColumnList, traceTable);

      String				exportFileName = filePicker.getFileName();

      BufferedWriter bw = new BufferedWriter(new FileWriter(exportFileName));
      // written records whether the line already holds a value, so a separator label goes before
      // every value but the first, across all three groups.
      boolean written			= false;

      for (ColumnSelection sel : selectedShotColumns)
      {
        if (written)
        {
          bw.write(labels[5]);
        }

        // Each header name is preceded by its group's prefix label, one label for shot columns,
        // one for receiver columns and one for trace columns.
        bw.write(labels[1] + sel.columnName);
        written = true;
      }

      for (ColumnSelection sel : selectedReceiverColumns)
      {
        if (written)
        {
          bw.write(labels[9]);
        }

        bw.write(labels[14] + sel.columnName);
        written = true;
      }

      for (ColumnSelection sel : selectedTraceColumns)
      {
        if (written)
        {
          bw.write(labels[9]);
        }

        bw.write(labels[7] + sel.columnName);
        written = true;
      }

      bw.newLine();

      for (int traceRow = 0; traceRow < traceTable.rowCount(); traceRow++)
      {
        // The shot and receiver rows are looked up for every trace, even when no shot or receiver
        // column is chosen.
        int shotKey					= traceTable.getInt(traceRow, traceShotColumn);
        int shotRow					= shotKeys.get(shotKey);
        int receiverKey				= traceTable.getInt(traceRow, traceRecColumn);
        int receiverRow				= receiverKeys.get(receiverKey);
        // Reset for each line so that it starts without a separator.
        written	= false;

        for (ColumnSelection sel : selectedShotColumns)
        {
          if (written)
          {
            bw.write(labels[9]);
          }

          bw.write(shotTable.getString(shotRow, sel.columnIndex));
          written = true;
        }

        for (ColumnSelection sel : selectedReceiverColumns)
        {
          if (written)
          {
            bw.write(labels[9]);
          }

          bw.write(receiverTable.getString(receiverRow, sel.columnIndex));
          written = true;
        }

        for (ColumnSelection sel : selectedTraceColumns)
        {
          if (written)
          {
            bw.write(labels[9]);
          }

          bw.write(traceTable.getString(traceRow, sel.columnIndex));
          written = true;
        }

        // Progress is updated only on rows 0, 10000, 20000 and so on, not on every row: row 20000
        // of 80000 shows 25 percent.
        if ((traceRow % 10000) == 0)
        {
          setPercentDone((100.0 * traceRow) / traceTable.rowCount());
        }

        bw.newLine();
      }

      // The writer is closed before done is set, so done being true means the file was fully
      // written and closed.
      bw.close();
      done	= true;
      dispose();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    try
    {
      // The export runs synchronously inside this handler, and only the export and cancel buttons
      // are acted on.
      if (evt.getSource() == exportButton)
      {
        writeExport();
        return;
      }

      if (evt.getSource() == cancelButton)
      {
        dispose();
        return;
      }
    }
    catch (Exception e)
    {
      setCursor(Cursor.getDefaultCursor());
      ExceptionMonitor.add(e);
    }
  }

  // Decodes the packed label texts: two blocks of length-prefixed chunks, each with its own key
  static
  {
    String[] decoded = new String[18];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 20;
    int pos = -1;
    int key = 120;

    while (true)
    {
      if (packedLength == 0) break;
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 7)
        {
          case 0:
            mask = 82;
            break;
          case 1:
            mask = 46;
            break;
          case 2:
            mask = 94;
            break;
          case 3:
            mask = 98;
            break;
          case 4:
            mask = 89;
            break;
          case 5:
            mask = 100;
            break;
          default:
            mask = 55;
            break;
        }
        chars[n] = (char)(chars[n] ^ (key ^ mask));
      }

      decoded[count++] = new String(chars).intern();

      pos += chunkLength;
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }

      if (key != 120)
      {
        break;
      }

      packed = "";
      packedLength = packed.length();
      chunkLength = 19;
      pos = -1;
      key = 121;
    }

    labels = decoded;
  }
}
