/*
 * Turns SEG-2 files into ensembles, one per file. prepareSource makes the list of files from the
 * FILE parameter, and hasMoreEnsembles walks that list with fileIndex, reading each file through
 * read until one gives an ensemble. nextEnsemble and output hand that ensemble out. read checks
 * the file header, then decodes each trace block, its keyword strings and its samples, and writes
 * channel, shot ID and position headers. resetInputWorker drops the list, so the next
 * hasMoreEnsembles call starts again from the first file.
 */
package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

//* Ensemble source: reads SEG-2 files, one ensemble a file (a SEG-2 file or every SEG-2 file of a folder).
public class ImportSeg2 extends EnsembleWorker_Base implements ActionListener
  {
  public static final String FILE = "SEG-2 file or folder";
  public static final String CHANNEL = "CHANNEL";

  /**
   * Null means the files are not yet listed; hasMoreEnsembles lists them on demand.
   */
  protected ArrayList<File> files = null;
  /**
   * Counts the files already tried, not only those read successfully. It also gives the shot ID of
   * the file being read and the progress.
   */
  protected int fileIndex = 0;
  protected Ensemble outputEnsemble = null;

  //. editor
  protected LinearLayoutWidget panel = null;
  protected JTextField fileField;
  protected JButton browseButton;

    public ImportSeg2()
      {
      try
        {
        name = "Import";
        category = "SEG-2 files";
        label = "Import SEG-2";
        description = "Reads SEG-2 files, one ensemble a file";
        acceptsInput = false;
        isSource = true;
        enabled = true;
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

    public String uniqueID()
      {
      return("ImportSeg2");
      }

    //* Lists the files to read.
    public boolean prepareSource()
      {
      try
        {
        // An empty FILE parameter gives a path that is neither a folder nor a file, so the list
        // stays empty and false is returned.
        File path = new File(parameters.string_get(FILE, ""));
        files = new ArrayList<File>();
        fileIndex = 0;
        if (path.isDirectory())
          {
          // The suffix match ignores case: a.SG2, b.seg2 and c.DAT are kept, d.sgy is not. Sorting
          // puts the files, and so the shot IDs, in path order.
          File[] list = path.listFiles((dir, fileName) -> fileName.toLowerCase().matches(".*\\.(sg2|seg2|dat)"));
          Arrays.sort(list);
          files.addAll(Arrays.asList(list));
          }
        else if (path.isFile())
          files.add(path);
        if (files.isEmpty())
          errorMessage = "No SEG-2 file at " + path.getPath();
        return(!files.isEmpty());
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      return(false);
      }

    public boolean hasMoreEnsembles()
      {
      try
        {
        // The first call after construction or resetInputWorker lists the files; when none are
        // found the source ends at once.
        if (files == null && !prepareSource())
          return(false);
        while (fileIndex < files.size())
          {
          // fileIndex is advanced before the read, so the first file gets shot ID 1. A passed-over
          // file still uses up its number: in a list of four where the second fails, the third
          // file gets shot ID 3.
          File file = files.get(fileIndex++);
          try
            {
            // A file that throws, or that read rejects by returning null, is passed over and the
            // loop tries the next one. Only the last failure stays in errorMessage.
            outputEnsemble = read(file, fileIndex);
            }
          catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            errorMessage = file.getName() + ": " + ex.getMessage();
            outputEnsemble = null;
            }
          statusMessage = file.getName();
          if (outputEnsemble != null)
            return(true);
          }
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      return(false);
      }

    //* The traces of one SEG-2 file; the shot ID is the file's number.
    protected Ensemble read(File file, int shotId) throws Exception
      {
      ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
      // The first two bytes must read 0x3a55. If they don't in little-endian order, the buffer is
      // switched to big-endian and checked once more, and every later read uses the order that
      // matched.
      if ((buffer.getShort(0) & 0xffff) != 0x3a55)
        buffer.order(ByteOrder.BIG_ENDIAN);
      if ((buffer.getShort(0) & 0xffff) != 0x3a55)
        {
        errorMessage = file.getName() + " is not a SEG-2 file";
        return(null);
        }
      // Unsigned 16-bit trace count at byte 6. The table of 32-bit trace block offsets begins at
      // byte 32, one entry per trace.
      int traceCount = buffer.getShort(6) & 0xffff;

      Ensemble ensemble = new Ensemble();
      int channelColumn = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, CHANNEL, DataType.Int);
      int shotColumn = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.ID, DataType.Int);
      int sx = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.X, DataType.Double);
      int sy = ensemble.dictionary().addEntry(Tools_Ensemble.SHOT, Tools_Ensemble.Y, DataType.Double);
      int rx = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.X, DataType.Double);
      int ry = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.Y, DataType.Double);

      for (int t = 0; t < traceCount; t++)
        {
        int block = buffer.getInt(32 + 4 * t);
        // A block whose first two bytes are not 0x4422 is skipped. The ensemble can then hold
        // fewer traces than traceCount, while traceIndex still keeps the slot number t.
        if ((buffer.getShort(block) & 0xffff) != 0x4422)
          continue;
        // Block size, sample count and format byte sit at fixed places in the block. The samples
        // start right after the block, at block + blockSize.
        int blockSize = buffer.getShort(block + 2) & 0xffff;
        int sampleCount = buffer.getInt(block + 8);
        int format = buffer.get(block + 12);

        // keyword strings: a two-byte offset to the next string, then the text up to a zero byte
        double interval = 0.001, delay = 0.0, receiver = 0.0, source = 0.0;
        // When a keyword is absent these defaults apply: interval 0.001, zero delay and locations,
        // and channel number t + 1.
        int channel = t + 1;
        int position = block + 32;
        // Strings run from block + 32 to the end of the block. A zero offset ends them early, and
        // each step jumps by that string's own offset.
        while (position + 2 < block + blockSize)
          {
          int next = buffer.getShort(position) & 0xffff;
          if (next == 0)
            break;
          int end = position + 2;
          // The text stops at the zero byte or at the start of the next string, whichever comes
          // first.
          while (end < position + next && buffer.get(end) != 0)
            ++end;
          String[] words = new String(buffer.array(), position + 2, end - position - 2, StandardCharsets.US_ASCII).trim().split("\\s+");
          String keyword = words[0].toUpperCase();
          // Only these five keywords are used, and only when at least one word follows; that first
          // word is the value. An unparsable value throws, and the whole file is passed over.
          if (words.length > 1 && keyword.matches("SAMPLE_INTERVAL|DELAY|RECEIVER_LOCATION|SOURCE_LOCATION|CHANNEL_NUMBER"))
            {
            double value = Double.parseDouble(words[1]);
            switch (keyword)
              {
              case "SAMPLE_INTERVAL": interval = value; break;
              case "DELAY": delay = value; break;
              case "RECEIVER_LOCATION": receiver = value; break;
              case "SOURCE_LOCATION": source = value; break;
              // CHANNEL_NUMBER 12.0 gives channel 12; any fraction is cut off.
              case "CHANNEL_NUMBER": channel = (int)value; break;
              default: break;
              }
            }
          position += next;
          }

        float[] samples = new float[sampleCount];
        int data = block + blockSize;
        for (int i = 0; i < sampleCount; i++)
          {
          // Format 1 is read as 16-bit integers, 2 as 32-bit integers, 4 as 32-bit floats and 5 as
          // 64-bit floats narrowed to float. Any other format throws, and the file yields no
          // ensemble.
          switch (format)
            {
            case 1: samples[i] = buffer.getShort(data + 2 * i); break;
            case 2: samples[i] = buffer.getInt(data + 4 * i); break;
            case 4: samples[i] = buffer.getFloat(data + 4 * i); break;
            case 5: samples[i] = (float)buffer.getDouble(data + 8 * i); break;
            default: throw new Exception("SEG-2 data format " + format + " is not supported");
            }
          }

        EnsembleTrace trace = ensemble.addTrace();
        trace.traceIndex = t;
        trace.data().insertArray(samples, sampleCount);
        // Interval and delay are scaled by 1000, so SAMPLE_INTERVAL 0.00025 becomes 0.25 and DELAY
        // -0.01 becomes -10.
        trace.data().setSampleInterval((float)(1000.0 * interval));
        trace.data().setFirstSampleCoord((float)(1000.0 * delay));
        trace.header().putInt(channelColumn, channel);
        trace.header().putInt(shotColumn, shotId);
        trace.header().putDouble(sx, source);
        // Each location is a single number placed on X. Both Y values are zero, so the line runs
        // along X.
        trace.header().putDouble(sy, 0.0);
        trace.header().putDouble(rx, receiver);
        trace.header().putDouble(ry, 0.0);
        }
      // Offsets and azimuths are computed from the positions just written.
      Tools_Ensemble.computeAzimuthAndOffset(ensemble);
      return(ensemble);
      }

    public Ensemble nextEnsemble()
      {
      return(outputEnsemble);
      }

    public double percentDone()
      {
      if (files == null || files.isEmpty())
        return(0);
      // Share of files tried: 3 of 12 gives 25.
      return(100. * fileIndex / files.size());
      }

    public void resetInputWorker()
      {
      files = null;
      }

    public void actionPerformed(ActionEvent event)
      {
      try
        {
        // Browse opens the chooser at the field's text and allows files and folders; cancelling
        // leaves the stored parameter unchanged. Enter in the text field skips the chooser and
        // stores the text as it is.
        if (event.getSource() == browseButton)
          {
          JFileChooser chooser = new JFileChooser(fileField.getText());
          chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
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
          panel.addStretch(10);
          }
        return(panel);
        }
      catch (Exception ex) {ExceptionMonitor.add(ex); throw ex;}
      }

    public void reloadEditorWidgetFromParams()
      {
      if (fileField != null)
        fileField.setText(parameters.string_get(FILE, ""));
      }

    protected void work(Ensemble input) throws Exception
      {
      // Passes the given ensemble through as the output.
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
      return((index == 0) ? "SEG-2" : "");
      }

    public Ensemble output(int index) throws Exception
      {
      return((index == 0) ? outputEnsemble : null);
      }
  }
