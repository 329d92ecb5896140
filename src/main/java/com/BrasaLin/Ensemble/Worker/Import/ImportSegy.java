/*
 * Splits a SEG-Y file into ensembles by one header value. prepareSource opens the file named by
 * FILE and sets position to the first trace. Each hasMoreEnsembles call then loads traces one at a
 * time through Segy.populateEnsemble into a fresh ensemble. It stops at the first trace whose
 * value of the chosen header differs and leaves position on that trace for the next call. The
 * HEADER parameter picks the header, and the mode decides whether splitting happens at all.
 * resetInputWorker drops the open file, so reading restarts from trace 0.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

//* Ensemble source: reads the traces of a SEG-Y file into ensembles, one ensemble for each run of traces with the same ensemble header.
public class ImportSegy extends EnsembleWorker_Base implements ActionListener
  {
  //* The header that tells the ensembles apart.
  public enum HeaderType
    {
    Shot(Tools_Ensemble.SHOT, Tools_Ensemble.ID),
    Receiver(Tools_Ensemble.RECEIVER, Tools_Ensemble.ID),
    Cdp(Tools_Ensemble.TRACE, "CDP");

    /**
     * Table and entry name looked up in the ensemble dictionary to find the value that separates
     * ensembles.
     */
    public final String table;
    public final String column;

    HeaderType(String table, String column)
      {
      this.table = table;
      this.column = column;
      }
    }

  //* Sequential: consecutive traces with the same header value make an ensemble; Whole: the file is one ensemble.
  public enum Mode
    {
    Sequential,
    Whole
    }

  public static final String FILE = "SEG-Y file";
  public static final String HEADER = "Ensemble header";

  protected Segy segy = null;
  /**
   * Changed only through setMode; it is not kept in the parameters.
   */
  protected Mode mode = Mode.Sequential;
  /**
   * Index of the next trace to load. Between calls it rests on the first trace of the next
   * ensemble.
   */
  protected long position = 0;
  protected Ensemble outputEnsemble = null;

  //. editor
  protected LinearLayoutWidget panel = null;
  protected JTextField fileField;
  protected JComboBox<String> headerBox;
  protected JButton browseButton;

    public ImportSegy()
      {
      try
        {
        name = "Import";
        category = "SEG-Y file";
        label = "Import SEG-Y";
        description = "Reads the ensembles of a SEG-Y file";
        acceptsInput = false;
        isSource = true;
        enabled = true;
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

    public String uniqueID()
      {
      return("ImportSegy");
      }

    public void setMode(Mode mode)
      {
      this.mode = mode;
      }

    //* Opens the file and starts at its first trace.
    public boolean prepareSource()
      {
      try
        {
        segy = new Segy();
        segy.setFileName(parameters.string_get(FILE, ""), false);
        position = 0;
        if (!segy.isFileOK())
          {
          errorMessage = "Cannot read the SEG-Y file " + segy.fileName();
          return(false);
          }
        return(true);
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      return(false);
      }

    //* Reads the next ensemble; false at the end of the file.
    public boolean hasMoreEnsembles()
      {
      try
        {
        // Opens the file on the first call after construction or resetInputWorker.
        if (segy == null && !prepareSource())
          return(false);
        if (position >= segy.traceCount())
          return(false);

        // A stored name that matches no HeaderType makes valueOf throw, and the call returns
        // false.
        HeaderType headerType = HeaderType.valueOf(parameters.string_get(HEADER, HeaderType.Shot.name()));
        outputEnsemble = new Ensemble();
        long[] index = new long[1];
        double key = 0.0;
        while (position < segy.traceCount())
          {
          index[0] = position;
          segy.populateEnsemble(outputEnsemble, index, 1, true, true);
          // Looked up after each load, since the entry may only appear once a trace has been
          // populated. When it is missing, every value counts as 0 and the whole file becomes one
          // ensemble.
          int keyColumn = outputEnsemble.dictionary().getEntryIndex(headerType.table, headerType.column);
          int last = outputEnsemble.traceCount() - 1;
          double value = (keyColumn < 0) ? 0.0 : outputEnsemble.trace(last).header().getDouble(keyColumn);
          // The first trace sets the key. With shot IDs 1, 1, 1, 2, 2 the first call keeps three
          // traces and stops with position 3. The next call keeps two and ends at 5, and a third
          // returns false.
          if (last == 0)
            key = value;
          else if (mode == Mode.Sequential && value != key)
            {
            // The trace with the new value is dropped and position is not advanced, so it is read
            // again as the first trace of the next ensemble. Values compare exactly as doubles.
            outputEnsemble.removeTrace(last);
            break;
            }
          ++position;
          }
        // Reads, for example, "3 of 5 traces".
        statusMessage = position + " of " + segy.traceCount() + " traces";
        return(outputEnsemble.traceCount() > 0);
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      return(false);
      }

    public Ensemble nextEnsemble()
      {
      return(outputEnsemble);
      }

    public double percentDone()
      {
      if (segy == null || segy.traceCount() == 0)
        return(0);
      // Share of traces consumed so far.
      return(100. * position / segy.traceCount());
      }

    public void resetInputWorker()
      {
      segy = null;
      }

    public void actionPerformed(ActionEvent event)
      {
      try
        {
        if (event.getSource() == browseButton)
          {
          JFileChooser chooser = new JFileChooser(fileField.getText());
          // The chooser starts at the field's text; cancelling returns without storing or
          // broadcasting.
          if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION)
            return;
          fileField.setText(chooser.getSelectedFile().getPath());
          }
        getParametersFromWidget();
        broadcast(this, FILE);
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

    public void getParametersFromWidget()
      {
      try
        {
        if (panel == null)
          return;
        parameters.string_put(FILE, fileField.getText().trim());
        parameters.string_put(HEADER, (String)headerBox.getSelectedItem());
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

    public boolean hasEditorWidget()
      {
      return(true);
      }

    public JComponent editorWidget() throws Exception
      {
      try
        {
        if (panel == null)
          {
          panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
          LinearLayoutWidget row = panel.createHorizontal(3, null, 0);
          fileField = row.createSubTextField(FILE, parameters.string_get(FILE, ""), this);
          browseButton = row.createButton("...", this, 0);
          headerBox = panel.createSubComboBox(HEADER, null);
          for (HeaderType type : HeaderType.values())
            headerBox.addItem(type.name());
          // The listener is added after the stored header is selected, so building the editor does
          // not fire actionPerformed.
          headerBox.setSelectedItem(parameters.string_get(HEADER, HeaderType.Shot.name()));
          headerBox.addActionListener(this);
          panel.addStretch(10);
          }
        return(panel);
        }
      catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
      }

    public void reloadEditorWidgetFromParams()
      {
      if (panel == null)
        return;
      // The file text is restored before the header selection, because a selection change can fire
      // actionPerformed, which stores both fields.
      fileField.setText(parameters.string_get(FILE, ""));
      headerBox.setSelectedItem(parameters.string_get(HEADER, HeaderType.Shot.name()));
      }

    protected void work(Ensemble input) throws Exception
      {
      outputEnsemble = input;
      }

    public int outputCount()
      {
      return(1);
      }

    public boolean outputValid(int index) throws Exception
      {
      return(index == 0 && outputEnsemble != null);
      }

    public String outputName(int index) throws Exception
      {
      return((index == 0) ? "SEG-Y" : "");
      }

    public Ensemble output(int index) throws Exception
      {
      return((index == 0) ? outputEnsemble : null);
      }
  }
