/*
 * Writes one header value per trace of each processed ensemble into a text file, one value per
 * line. The header name comes from the worker parameters. The work method checks that the ensemble
 * dictionary holds that entry and that shared data holds the needed key, then opens a file named
 * by a directory plus the header name. The writer stays open across calls until the directory
 * changes. A static pending value shared by every instance stops writing while it is non-null, and
 * the worker exposes one output, the ensemble last handed to work.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;

public class HeaderValueFileWriter extends EnsembleWorker_Base {

  public HeaderValueFileWriter() {
    try {
      // Name, category and description come from the static string table, so that table must be
      // built before any instance exists, which the static initializer guarantees.
      name = strings[7];
      category = strings[10];
      description = strings[6];
      enabled = true;
      modified = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String uniqueID() {
    return strings[2];
  }

  @Override
  public void setHeaderValue(String headerName) {
    try {
      // The header name is stored under one parameter key here, and work reads it back under its
      // own key with an empty default.
      parameters.string_put(strings[0], headerName);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void getParametersFromWidget() {
  }

  @Override
  public boolean hasEditorWidget() {
    return false;
  }

  @Override
  public JComponent editorWidget() throws Exception {
    return null;
  }

  @Override
  protected void work(Ensemble ensemble) throws Exception {
    // The pending value is read once per call, so a change made while the loop runs does not take
    // effect until the next call.
    String pending = getPendingValue();
    try {
      this.ensemble = ensemble;
      String headerName = parameters.string_get(strings[4], "");
      if (!this.ensemble.dictionary().containsEntry(strings[1], headerName)) {
        return;
      }
      if (!sharedData.values.containsKey(strings[3])) {
        return;
      }
      String directoryPath = (String) sharedData.values.get(strings[5]);
      // Reopen the output file only when the target directory changes.
      if (!directoryPath.equalsIgnoreCase(this.directory)) {
        try {
          if (this.writer != null) {
            this.writer.close();
          }
        } catch (Exception e) {
          throw passThrough(e);
        }
        try {
          this.directory = directoryPath;
          // No separator is inserted, so the header name is appended directly to the directory
          // string.
          this.filePath = directoryPath + "" + headerName;
          // Deleting any existing file makes each newly chosen directory start from an empty
          // output rather than from an earlier run's values.
          if (Tools_FileSystem.exists_file(this.filePath)) {
            Tools_FileSystem.deleteFile(this.filePath);
          }
        } catch (Exception e) {
          throw passThrough(e);
        }
        FileWriter fileWriter = new FileWriter(this.filePath);
        this.writer = new PrintWriter(new BufferedWriter(fileWriter));
      }
      EnsembleHeaderDictionary dictionary = this.ensemble.dictionary();
      // The entry index and preferred type are looked up once per ensemble and reused for every
      // trace.
      int entryIndex = dictionary.getEntryIndex(strings[11], headerName);
      DataType dataType = this.ensemble.dictionary().getPreferredType(strings[11], headerName);
      int index = 0;
      do {
        // Reaching the trace count ends the call with a flush; the buffered writer is not closed
        // here, so flushing is what makes the values visible on disk.
        if (index >= this.ensemble.traceCount()) {
          this.writer.flush();
          return;
        }
        EnsembleTrace ensembleTrace = this.ensemble.trace(index);
        // With a non-null pending value the call returns before writing anything for the ensemble.
        if (pending != null) {
          return;
        }
        writeValue: {
          // Int and Short headers are printed as integers; every other type is printed through
          // getDouble.
          if (dataType == DataType.Int || dataType == DataType.Short) {
            int intValue = ensembleTrace.header().getInt(entryIndex);
            this.writer.println(intValue);
            if (pending == null) {
              break writeValue;
            }
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
          }
          double doubleValue = ensembleTrace.header().getDouble(entryIndex);
          this.writer.println(doubleValue);
        }
        ++index;
      } while (pending == null);
    } catch (Exception exception) {
      // Failures, including those rethrown through passThrough, end here: they are recorded, and
      // success is set false with the exception's message kept as the error.
      ExceptionMonitor.add(exception);
      this.success = false;
      this.errorMessage = exception.getMessage();
    }
  }

  @Override
  public int outputCount() {
    return 1;
  }

  @Override
  public boolean outputValid(int index) throws Exception {
    try {
      if (index != 0) {
        return false;
      }
      // The single output becomes valid only after work has stored an ensemble.
      return this.ensemble != null;
    } catch (Exception e) {
      throw passThrough(e);
    }
  }

  @Override
  public String outputName(int index) throws Exception {
    try {
      if (index == 0) return strings[9];
    } catch (Exception e) {
      throw passThrough(e);
    }
    return strings[8];
  }

  @Override
  public Ensemble output(int index) throws Exception {
    try {
      if (index == 0) return this.ensemble;
      return null;
    } catch (Exception e) {
      throw passThrough(e);
    }
  }

  @Override
  public void reloadEditorWidgetFromParams() {
  }

  /**
   * The pending value is static, so setting it affects every instance of this worker at once.
   */
  public static void setPendingValue(String string) {
    pendingValue = string;
  }

  public static String getPendingValue() {
    return pendingValue;
  }

  protected Ensemble ensemble = null;
  protected String directory = "";
  protected String filePath = "";
  protected PrintWriter writer;
  private static String pendingValue;
  private static final String[] strings;

  /**
   * Returns the exception unchanged so callers can write throw passThrough(e) and rethrow the
   * original object.
   */
  private static Exception passThrough(Exception exception) {
    return exception;
  }

  static {
    // Decodes the string table: each segment is XOR-masked and followed by the next segment's length.
    String[] decoded = new String[12];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\n';
    int position = -1;
    // The shared pending value is cleared when the class loads, so writing is enabled until
    // something sets it.
    HeaderValueFileWriter.setPendingValue(null);
    int key = 39;
    boolean lastBlock = false;
    while (true) {
      if (dataLength == 0) break;
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0: {
            mask = 5;
            break;
          }
          case 1: {
            mask = 20;
            break;
          }
          case 2: {
            mask = 109;
            break;
          }
          case 3: {
            mask = 119;
            break;
          }
          case 4: {
            mask = 82;
            break;
          }
          case 5: {
            mask = 83;
            break;
          }
          default: {
            mask = 84;
            break;
          }
        }
        // Each character is XORed with the block key combined with a mask that repeats every seven
        // positions.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      // The character after each segment gives the next segment's length; once the current block
      // is used up, the loop switches to the second block with its own key and first length.
      position += segmentLength;
      if (position < dataLength) {
        segmentLength = data.charAt(position);
        continue;
      }
      if (lastBlock) {
        break;
      }
      data = "";
      dataLength = data.length();
      segmentLength = '\u0019';
      position = -1;
      key = 50;
      lastBlock = true;
    }
    strings = decoded;
  }
}
