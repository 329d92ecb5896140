package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class TraceHeaderMergeWorker extends EnsembleWorker_Base {

  public TraceHeaderMergeWorker() {
    try {
      name = strings[2];
      category = strings[7];
      description = strings[0];
      enabled = true;
      modified = false;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public String uniqueID() {
    return strings[1];
  }

  @Override
  public void setHeaderValue(String headerName) {
    try {
      parameters.string_put(strings[3], headerName);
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
    try {
      if (ensemble == null) {
        return;
      }
      this.ensemble = ensemble;
      String headerName = parameters.string_get(strings[5], "");
      RefractionContext refractionContext = RefractionContext.getInstance();
      if (!refractionContext.isReady()) {
        return;
      }
      ITraceTable traceTable = refractionContext.getTraceData().traceTable();
      traceTable.mergeHeaderValue(this.ensemble, headerName);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      success = false;
      errorMessage = e.getMessage();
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
      return this.ensemble != null;
    } catch (Exception e) {
      throw passThrough(e);
    }
  }

  @Override
  public String outputName(int index) throws Exception {
    try {
      if (index == 0) return strings[6];
    } catch (Exception e) {
      throw passThrough(e);
    }
    return strings[4];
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

  protected Ensemble ensemble = null;
  private static final String[] strings;

  private static Exception passThrough(Exception exception) {
    return exception;
  }

  static {
    // Decodes the string table: each segment is XOR-masked and followed by the next segment's length.
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\u0006';
    int position = -1;
    int key = 61;
    boolean lastBlock = false;
    while (true) {
      if (dataLength == 0) break;
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0: {
            mask = 76;
            break;
          }
          case 1: {
            mask = 67;
            break;
          }
          case 2: {
            mask = 98;
            break;
          }
          case 3: {
            mask = 106;
            break;
          }
          case 4: {
            mask = 74;
            break;
          }
          case 5: {
            mask = 104;
            break;
          }
          default: {
            mask = 79;
            break;
          }
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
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
      segmentLength = '\u0007';
      position = -1;
      key = 86;
      lastBlock = true;
    }
    strings = decoded;
  }
}
