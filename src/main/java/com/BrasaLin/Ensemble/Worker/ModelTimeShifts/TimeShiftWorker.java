package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.GLI.GliSession;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
    protected LinearLayoutWidget widget;
    protected Ensemble ensemble = null;
    protected float[] shifts = null;
    protected int entryIndex = -9999;

private static final String[] strings;

// Decodes the packed string table.
static {
  String[] decoded = new String[24];
  int count = 0;
  String packed = "";
  int packedLength = packed.length();
  char chunkLength = '\u001a';
  int pos = -1;
  outer:
  while (true) {
    if (packedLength == 0) break;
    int key = 106;
    pos++;
    String chunk = packed.substring(pos, pos + chunkLength);
    int mode = -1;
    while (true) {
      char[] chars = chunk.toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
          case 0: mask = 57; break;
          case 1: mask = 14; break;
          case 2: mask = 53; break;
          case 3: mask = 28; break;
          case 4: mask = 96; break;
          case 5: mask = 19; break;
          default: mask = 13; break;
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
          chunkLength = '\u0006';
          pos = -1;
          break;
      }
      key = 45;
      pos++;
      chunk = packed.substring(pos, pos + chunkLength);
      mode = 0;
    }
  }
  strings = decoded;
}

public TimeShiftWorker()
{
  
  try 
  {
    listening = true;
    description = strings[17];
    name = strings[1];
    category = strings[0];
    editable = true;
    enabled = true;
  
  
  } 
  catch (Exception e) 
  {
    ExceptionMonitor.add(e);
  }
}

public void handleMessenger(Messenger.Message type, Object sender, Object objData) 
{
  
}

public void handleGenericObjectListener(Object sender, Object objData) 
{
  
}

@Override
public String uniqueID()
{
  return strings[13];
}

@Override
public void actionPerformed(ActionEvent e)
{
  try 
  {
    
    getParametersFromWidget();
    broadcast(this, strings[12]);
  
  } 
  catch (Exception e1) 
  {
    ExceptionMonitor.add(e1);
  }
  
}

public void handleParameterWidgetChanged(Object sender) { try
  {
    
  
  } 
  catch (Exception e)
  {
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
    if (widget == null) 
    {
      return;
    }
  
  
  } catch (Exception e) 
  {
    ExceptionMonitor.add(e);
  }
}

public void setOption(boolean b) 
{
  
  try
  {
    parameters.bool_put(strings[8], b);
  
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
  }
  
}


@Override
public boolean hasEditorWidget()
{
  return true;
}


@Override
public JComponent editorWidget() throws Exception
{
  
  try
  {
  
    if (this.widget == null)
    {
      this.widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      Messenger.singleton().addListener(this);
    }
    
    return this.widget;
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
    throw e;
  }
}

/*
*  It's passed the data for processing.
 */
protected void work(Ensemble data)
throws Exception
{
  String status = ModelTimeShiftsApply.status();
  try 
  {
    this.ensemble = data;
    
    if (this.ensemble.traceCount() < 1) {
      return;
    }
    
    if (!RefractionContext.getInstance().isReady()) {
      return;
    }
    
    GliSession session = RefractionContext.getInstance().gliSession();
    try 
    {
      if (!session.isInitialized()) session.initialize(); 
    } catch (Exception e) { throw e; }
    
    int shot = 1;
    while (true) {
      if (shot <= session.shotCount()) {
        try 
        {
          session.loadShot(shot);
          shot++;
          if (status != null)
          {
            break;
          }
          if (status == null)
          {
            continue;
          }
        } catch (Exception e) { throw e;
        }
        RefractionContext.setCounter(RefractionContext.getCounter() + 1);
      }
      parameters.bool_get(strings[9], true);
      break;
    }
    if (session == null)
    {
      this.errorMessage = strings[2];
      this.success = false;
      return;
    }
    
    
    
    int modelIndex = ensemble.dictionary().getEntryIndex(strings[5], strings[22]);
    int pshIndex = -9999;
    if (this.ensemble.dictionary().containsEntry(strings[11], strings[10]))
    {
      pshIndex = this.ensemble.dictionary().getEntryIndex(strings[11], strings[21]);
    }
    int offsetIndex = this.ensemble.dictionary().getEntryIndex(strings[18], strings[6]);
    int offsetPshIndex = -9999;
    if (this.ensemble.dictionary().containsEntry(strings[3], strings[7]))
    {
      offsetPshIndex = this.ensemble.dictionary().getEntryIndex(strings[3], strings[20]);
    }
    
    
    
    this.ensemble.dictionary().addEntry(strings[19], strings[16], DataType.Double);
    this.ensemble.dictionary().addEntry(strings[14], strings[15], DataType.Double) ;
    
    for (int tx = 0; tx < this.ensemble.traceCount(); tx++)
    {
      EnsembleTrace trc = this.ensemble.trace(tx);
      if (status != null) return;
      boolean skipTrace = trc.header().getBool(modelIndex) || trc.header().getBool(offsetIndex);
  
      int model_pk = pshIndex >= 0 ? trc.header().getInt(pshIndex) : -9999;
      int offsetShot = offsetPshIndex >= 0 ? trc.header().getInt(offsetPshIndex) : -9999;
      
      
      float shift = 0.0F;
      if (!skipTrace)
      {
        try
        {
          shift = 1000.0F * (float) session.timeShift(model_pk, offsetShot);
          trc.data().addShiftToFirstSampleCoord(-shift);
        }
        catch (Exception e)
        {
          shift = 0.0F;
        }
      }
      
    }
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
    this.success = false;
    this.errorMessage = e.getMessage();
  }
}

public int outputCount()
{
  return 1;
}

public boolean outputValid(int ndx) throws Exception
{
  try 
  {
    if (ndx != 0) 
    {
      return false;
    }
    
    return this.ensemble != null;
  } catch (Exception e) 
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
      return strings[23];
    }
  } catch (Exception e) { throw e;
  }
  return strings[4];
}




@Override
public Ensemble output(int ndx) throws Exception
{
  try {
    if (ndx == 0)
    {
      return this.ensemble;
    }
    
    return null;
  }
  catch (Exception e)
  {
    throw e;
  }
}

public void reloadEditorWidgetFromParams()
{
  
}
}
