package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleHelper;
import com.BrasaLin.Refraction.PickEvent;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class EventPickerWorker
  extends EnsembleWorker_Base
  implements IParameterWidgetListener, ActionListener, ItemListener
{
  private static final String[] strings;
  protected Ensemble outputEnsemble = null;
  protected float[] floatValues = null;
  
  protected LinearLayoutWidget layout;
  protected SliderWidget slider;
  protected JComboBox<String> eventCombo;
  protected JButton actionButton;
  protected String displayName;
  
  // Decodes the packed string table: each chunk is prefixed by its length and XOR-masked
  static
  {
    String[] decoded = new String[22];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '%';
    int pos = -1;
    outer:
    for (;;)
    {
      if (packedLength == 0) break;
      int key = 45;
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      int mode = -1;
      for (;;)
      {
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        for (;;)
        {
          if (charCount <= index)
          {
            String value = new String(chars).intern();
            switch (mode)
            {
              case 0:
                decoded[count++] = value;
                if ((pos += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(pos);
                  break;
                }
                break outer;
              default:
                decoded[count++] = value;
                if ((pos += chunkLength) < packedLength)
                {
                  chunkLength = packed.charAt(pos);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0005';
                pos = -1;
                break;
            }
            key = 108;
            pos++;
            chunk = packed.substring(pos, pos + chunkLength);
            mode = 0;
            break;
          }
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 116;
              break;
            case 1:
              mask = 16;
              break;
            case 2:
              mask = 9;
              break;
            case 3:
              mask = 93;
              break;
            case 4:
              mask = 61;
              break;
            case 5:
              mask = 118;
              break;
            default:
              mask = 10;
              break;
          }
          chars[index] = (char)(chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
    strings = decoded;
  }
  

  private static Exception wrapException(Exception e)
  {
    return e;
  }
  


  public EventPickerWorker()
  {
    try
    {
      this.displayName = strings[16];
      this.visible = true;
      this.category = strings[20];
      this.name = strings[14];
      this.description = strings[5];
      this.enabled = true;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  @Override
  public String uniqueID()
  {
    return strings[1];
  }
  
  @Override
  public void handleParameterWidgetChanged(Object currentValue)
  {
    try
    {
      storeParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if (this.layout == null) { return;
      }
      storeParameters(false);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  public boolean hasEditorWidget() { return true; }
  
  @Override
  public JComponent editorWidget() throws Exception
  {
    String parameterKey = PickerWorker4.getEditorKey();

    try
    {
      if (this.layout == null)
      {
        RefractionContext context = RefractionContext.getInstance();
        boolean isDebug = context.isDebug();
        
        this.layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        
        String title = strings[18];
        JLabel titleLabel = new JLabel(title);
        titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
        this.layout.addComponent(titleLabel, 0);
        
        String eventType = this.parameters.string_get(strings[12], PickEvent.Peak.name());
        
        double threshold = this.parameters.double_get(strings[10], 0.0D);
        

        try
        {
          this.slider = new SliderWidget(this, null, strings[8], 0, threshold, -200.0D, 200.0D);
          this.slider.setRangeLocked(false);
          Tools_FontChanger.changeSizeOfFont(this.slider, -1, null, true);
          this.layout.addComponent(this.slider, 0);
        }
        catch (Exception ex)
        {
          throw wrapException(ex);
        }
        

        this.eventCombo = new JComboBox<>();
        this.eventCombo.addItem(PickEvent.Peak.name());
        this.eventCombo.addItem(PickEvent.Trough.name());
        this.eventCombo.addItem(PickEvent.NoEvent.name());
        
        try
        {
          selection:
          {
            if (eventType.equalsIgnoreCase(PickEvent.Peak.name()))
            {
              this.eventCombo.setSelectedIndex(0);
              if (parameterKey == null) {
                break selection;
              }
            }
            if (eventType.equalsIgnoreCase(PickEvent.Trough.name()))
            {
              this.eventCombo.setSelectedIndex(1);
              if (parameterKey == null) {
                break selection;
              }
            }
            this.eventCombo.setSelectedIndex(2);
          }
          this.eventCombo.addItemListener(this);
        }
        catch (Exception ex)
        {
          throw wrapException(ex);
        }
        

        int colCounter = 0;
        try
        {
          GridLayoutWidget gridWidget = this.layout.createGridLayoutWidget(3, 0);
          gridWidget.addSimple(colCounter++, new JLabel(strings[12]), this.eventCombo);
        }
        catch (Exception ex)
        {
          throw wrapException(ex);
        }
        


        this.layout.createGapLabel(20);
        

        String actionText = "";try
        {
          actionText = isDebug && parameterKey == null ? strings[0] : strings[19];
          this.actionButton = this.layout.createButton(actionText, this, 0);
        }
        catch (Exception ex)
        {
          throw wrapException(ex);
        }
        

        this.layout.addStretch(10);
        

        Tools_FontChanger.changeSizeOfFont(this.layout, -2, null, true);
      }
      return this.layout;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex); throw ex;
    }
  }
  

  @Override
  public void reloadEditorWidgetFromParams() {}
  

  @Override
  public void resetInputWorker() {}
  

  protected void storeParameters(boolean notifyListeners)
  {
    try
    {
      this.parameters.double_put(strings[6], this.slider.getDoubleValue());
      this.parameters.string_put(strings[11], (String)this.eventCombo.getSelectedItem());
      
      if (notifyListeners) {
        broadcast(this, strings[15]);
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  @Override
  public String getColumnName()
  {
    try
    {
      String text = this.parameters.string_get(strings[2], "");
      return strings[9] + text;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return "";
  }
  

  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      storeParameters(true);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if (this.actionButton == event.getSource()) {
        broadcast(this, strings[13]);
      } else {
        storeParameters(true);
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }
  

  protected void work(Ensemble ens)
    throws Exception
  {
    String parameterKey = PickerWorker4.getEditorKey();
    

    try
    {
      RefractionContext context = RefractionContext.getInstance();
      context.isDebug();
      
      this.outputEnsemble = ens;
      
      double threshold = this.parameters.double_get(strings[10], 0.0D);
      String eventTypeName = this.parameters.string_get(strings[12], PickEvent.Peak.name());
      
      if (!this.outputEnsemble.dictionary().containsEntry(strings[7], strings[4]))
      {
        this.success = false;
        this.errorMessage = strings[3];
        return;
      }
      
      PickEvent eventType = PickEvent.Peak;
      try
      {
        selection:
        {
          if (eventTypeName.equalsIgnoreCase(PickEvent.Trough.name())) {
            eventType = PickEvent.Trough; if (parameterKey == null) {
              break selection;
            }
          }
          if (eventTypeName.equalsIgnoreCase(PickEvent.NoEvent.name())) {
            eventType = PickEvent.NoEvent;
          }
        }
      }
      catch (Exception ex)
      {
        throw wrapException(ex);
      }
      EnsembleHelper.pickEvents(ens, eventType, (float)threshold);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      this.success = false;
      this.errorMessage = ex.getMessage();
    }
  }
  

  public int outputCount()
  {
    return 1;
  }
  

  public boolean outputValid(int i)
    throws Exception
  {
    try
    {
      if (i != 0) {
        return false;
      }
      if (this.outputEnsemble != null) {
        return true;
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    return false;
  }
  

  public String outputName(int i)
    throws Exception
  {
    try
    {
      if (i == 0) {
        return strings[17];
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    return strings[21];
  }
  

  @Override
  public Ensemble output(int i)
    throws Exception
  {
    try
    {
      if (i == 0) {
        return this.outputEnsemble;
      }
    }
    catch (Exception e)
    {
      throw wrapException(e);
    }
    return null;
  }
}
