/*
 * Runs a ray-tracing "hybrid GLI" model's time-shift step on an ensemble as a worker stage, with
 * four checkbox options. editorWidget builds the checkboxes once; a click on any of them runs
 * actionPerformed, which copies the selections into parameters and broadcasts a change. work later
 * reads the same four parameter keys and hands them to the model held by the shared
 * RefractionContext singleton. The ensemble passed to work is then exposed unchanged in identity
 * as the only output, index 0.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class HybridTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener 
{
  /**
   * Null until editorWidget first runs; getParametersFromWidget relies on this to tell whether the
   * checkboxes exist yet.
   */
  protected LinearLayoutWidget widget;
  protected JCheckBox applyShiftCheck;
  protected JCheckBox ignoreFlagCheck;
  protected JCheckBox mergeCheck;
  protected JCheckBox reportCheck;
  /**
   * Assigned at the start of work, before the readiness check, so outputValid(0) turns true after
   * any call to work, even one that applied nothing.
   */
  protected Ensemble ensemble = null;
  protected float[] shifts = null;

private static final String[] strings;

// Decodes the packed string table.
static {
  // Fills the 21-slot table from which every name, parameter key, label and broadcast tag in this
  // class is read by index (0 to 20).
  String[] decoded = new String[21];
  int count = 0;
  String packed = "";
  int packedLength = packed.length();
  char chunkLength = '\u001a';
  int pos = -1;
  outer:
  while (true) {
    if (packedLength == 0) break;
    int key = 13;
    pos++;
    String chunk = packed.substring(pos, pos + chunkLength);
    int mode = -1;
    while (true) {
      char[] chars = chunk.toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0: mask = 89; break;
          case 1: mask = 60; break;
          case 2: mask = 3; break;
          case 3: mask = 91; break;
          case 4: mask = 66; break;
          case 5: mask = 57; break;
          default: mask = 28; break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
      }
      String value = new String(chars).intern();
      switch (mode) {
        case 0:
          decoded[count++] = value;
          if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            break;
          }
          break outer;
        default:
          decoded[count++] = value;
          if ((pos += chunkLength) < packedLength) {
            chunkLength = packed.charAt(pos);
            continue outer;
          }
          packed = "";
          packedLength = packed.length();
          chunkLength = '\u0082';
          pos = -1;
          break;
      }
      key = 50;
      pos++;
      chunk = packed.substring(pos, pos + chunkLength);
      mode = 0;
    }
  }
  strings = decoded;
}

public HybridTimeShiftWorker()
{
  try 
  {
    // Any failure here is logged rather than thrown, so construction always completes.
    description = strings[8];
    name = strings[18];
    category = strings[0];
  
    editable = true;
    enabled = true;

  } catch (Exception e) { ExceptionMonitor.add(e);
  }
}

@Override
public String uniqueID()
{
  return strings[6];
}

@Override
public void actionPerformed(ActionEvent e)
{
  try {
    // Parameters are refreshed before the broadcast so listeners reacting to it read the new
    // checkbox values.
    getParametersFromWidget();
    broadcast(this, strings[10]);
  } catch (Exception e1) { ExceptionMonitor.add(e1);
  }
}

public void handleParameterWidgetChanged(Object sender) { try
  {
    
  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

/*
Get the parameters (fields) from the widget they are being edited in
 */
@Override
public void getParametersFromWidget()
{
  try 
  {
    // Returns without writing when the editor was never built, leaving stored parameters as they
    // were.
    if (widget == null) return;
  
    // Key mapping that work reads back: applyShiftCheck to strings[4], mergeCheck to strings[3],
    // ignoreFlagCheck to strings[14], reportCheck to strings[20].
    parameters.bool_put(strings[4], applyShiftCheck.isSelected());
    
    parameters.bool_put(strings[3], mergeCheck.isSelected());
    
    parameters.bool_put(strings[14], ignoreFlagCheck.isSelected());
    parameters.bool_put(strings[20], reportCheck.isSelected());
  } 
  catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

@Override
public boolean hasEditorWidget()
{
  return true;
}


@Override
public JComponent editorWidget()
throws Exception
{
  try {
    // Built only once; later calls return the same widget, so checkbox state survives reopening
    // the editor.
    if (this.widget == null)
    {
      this.widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        
      String title = strings[12];
      JLabel subTitle = new JLabel(title);
      this.widget.addComponent(subTitle, 0);
      this.widget.createGapLabel(15);
      
      subTitle = new JLabel(strings[19]);
      this.widget.addComponent(subTitle, 0);
      this.widget.createGapLabel(15);
      
      // Each option starts selected when its key is absent from parameters.
      boolean useFlag = parameters.bool_get(strings[7], true);
      boolean merge = parameters.bool_get(strings[2], true);
      boolean trueShifts = parameters.bool_get(strings[13], true);
      boolean report = parameters.bool_get(strings[9], true);
        
      this.applyShiftCheck = new JCheckBox(strings[5]);
      this.ignoreFlagCheck = new JCheckBox(strings[11]);
      this.mergeCheck = new JCheckBox(strings[1]);
      this.reportCheck = new JCheckBox(strings[15]);
        
      this.applyShiftCheck.setSelected(trueShifts);
      this.ignoreFlagCheck.setSelected(useFlag);
      this.reportCheck.setSelected(report);
      this.mergeCheck.setSelected(merge);
        
      this.widget.addComponent(this.applyShiftCheck, 0);
      this.widget.addComponent(this.ignoreFlagCheck, 0);
      this.widget.addComponent(this.mergeCheck, 0);
      this.widget.addComponent(this.reportCheck, 0);
        
      this.applyShiftCheck.addActionListener(this);
      this.ignoreFlagCheck.addActionListener(this);
      this.reportCheck.addActionListener(this);
      this.mergeCheck.addActionListener(this);
      
      this.widget.addStretch(10);
    }
      
    return this.widget;
  }

  catch (Exception e)
  {
    ExceptionMonitor.add(e);
    // Unlike the other handlers, this one logs and then rethrows, so the caller still sees the
    // failure.
    throw e;
  }
}

/*
*  It's passed the data for processing.
 */
protected void work(Ensemble data)
throws Exception
{
  try {
    this.ensemble = data;
      
    // Leaving here keeps success unchanged, so a stage run without a ready context passes its
    // input through untouched.
    if (!RefractionContext.getInstance().isReady())
    {
      return;
    }
    
    // Each flag defaults to true when the editor never stored it.
    boolean useFlag = parameters.bool_get(strings[14], true);
    boolean trueShifts = parameters.bool_get(strings[4], true);
    boolean merge = parameters.bool_get(strings[3], true);
    boolean report = parameters.bool_get(strings[20], true);
      
    HybridGliModel gli = RefractionContext.getInstance().hybridGliModel();
    // The argument order differs from the read order above: useFlag, trueShifts, report, merge.
    gli.apply(data, useFlag, trueShifts, report, merge);
    
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
    // Failures are reported through success and errorMessage instead of being thrown, so the
    // caller must check these fields.
    this.success = false;
    this.errorMessage = e.getMessage();
  }
}

public int outputCount()
{
  return 1;
}

public boolean outputValid(int ndx)
throws Exception
{
  try
  {
    // Only one output exists; any other index, negative ones included, is invalid.
    if (ndx != 0)
    {
      return false;
    }
    
    return this.ensemble != null;
  }
  catch (Exception e)
  {
    throw e;
  }
}

public String outputName(int ndx) throws Exception
{
  try
  {
    if (ndx == 0)
    {
      return strings[17];
    }
  }
  catch (Exception e)
  {
    throw e;
  }
  // Reached for every index except 0.
  return strings[16];
}




@Override
public Ensemble output(int ndx) throws Exception
{
  try {
    if (ndx == 0)
    {
      return this.ensemble;
    }
    
    // Callers get null for any index other than 0, matching outputValid.
    return null;
  }
  catch (Exception e) { throw e; }
}

public void reloadEditorWidgetFromParams()
{
  
}
}
