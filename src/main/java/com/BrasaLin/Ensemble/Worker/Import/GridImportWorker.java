package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.ModelParameters;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings({"CallToPrintStackTrace", "FieldCanBeLocal"})
//* This tool generates one trace per grid position by sampling a stack model.

public class GridImportWorker extends EnsembleWorker_Base implements ItemListener
  {
  //. input
  protected Ensemble inputEnsemble = null;

  //. state
  protected long doneCount = 0;
  protected long totalCount = 0;
  protected long buffer[] = new long[1000];
  protected Ensemble outputEnsemble = new Ensemble();

  protected int minValue = Integer.MAX_VALUE;
  protected int maxValue = Integer.MIN_VALUE;
  protected int currentValue;

  protected int minInline = Integer.MAX_VALUE;
  protected int maxInline = Integer.MIN_VALUE;
  protected int minCrossline = Integer.MAX_VALUE;
  protected int maxCrossline = Integer.MIN_VALUE;
  protected int currentInline;
  protected int currentCrossline;

  protected RefractionContext source;
  protected ModelParameters sampler;

  protected float sampleInterval = 4;
  protected int sampleCount = 500;

  //. editor
  protected LinearLayoutWidget panel = null;
  protected JTextField sampleIntervalField;
  protected JTextField sampleCountField;

  //. decoded string table
  private static final String[] strings;

  //-------------------------------------------------------------------------------------------------------------------------------------


  //. decode the string table
  static
    {
    String[] table = new String[23];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0005';
    int position = -1;

    nextChunk:
    while (true)
      {
      if (packedLength == 0) break;
      int key = 65;
      ++position;
      String chunk = packed.substring(position, position + chunkLength);
      int pass = -1;

      while (true)
        {
        char[] chars = chunk.toCharArray();

        for (int k = 0; k < chars.length; ++k)
          {
          int mask;
          switch (k % 7)
            {
            case 0:
              mask = 16;
              break;
            case 1:
              mask = 55;
              break;
            case 2:
              mask = 22;
              break;
            case 3:
              mask = 47;
              break;
            case 4:
              mask = 125;
              break;
            case 5:
              mask = 105;
              break;
            default:
              mask = 87;
              break;
            }
          chars[k] = (char)(chars[k] ^ (key ^ mask));
          }

        String decoded = new String(chars).intern();
        table[count++] = decoded;

        if (pass == 0)
          {
          if ((position += chunkLength) >= packedLength)
            {
            break nextChunk;
            }
          chunkLength = packed.charAt(position);
          }
        else
          {
          if ((position += chunkLength) < packedLength)
            {
            chunkLength = packed.charAt(position);
            continue nextChunk;
            }
          packed = "";
          packedLength = "".length();
          chunkLength = '\u0006';
          position = -1;
          }

        key = 8;
        ++position;
        chunk = packed.substring(position, position + chunkLength);
        pass = 0;
        }
      }
      strings = table;
    }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public GridImportWorker()
      {
      try
        {
        name = strings[3];

        category = strings[10];
        description = strings[7];
        acceptsInput = false;
        isSource = true;
        enabled = true;
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

  //-------------------------------------------------------------------------------------------------------------------------------------


    public String uniqueID()
      {

      return strings[6];
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    protected boolean scanValueRange()

      {


      try
        {

        // reset range
        minValue = Integer.MAX_VALUE;
        maxValue = Integer.MIN_VALUE;

        ITraceTable tt = source.getTraceData().traceTable();
        int valColumn = tt.column_indexOfColumn(strings[0]);

        // scan values
        for (long i = 0; i < tt.rowCount(); ++i)
          {
          int value = tt.getInt(i, valColumn);

          maxValue = Math.max(maxValue, value);
          minValue = Math.min(minValue, value);

          }

        currentValue = minValue;
        totalCount = maxValue - minValue + 1;

        return(minValue < maxValue);



        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}

      return(false);
      }


  //--------------------------------------------------------------------------------------------------------------------


    protected boolean scanGridRange()

      {


      try
        {

        // reset range
        minInline = Integer.MAX_VALUE;
        maxInline = Integer.MIN_VALUE;
        minCrossline = Integer.MAX_VALUE;
        maxCrossline = Integer.MIN_VALUE;

        ITraceTable tt = source.getTraceData().traceTable();
        int inlineColumn = tt.column_indexOfColumn(strings[5]);
        int crosslineColumn = tt.column_indexOfColumn(strings[8]);

        // scan inline/xline
        for (long i = 0; i < tt.rowCount(); ++i)
          {
          int inline = tt.getInt(i, inlineColumn);
          int crossline = tt.getInt(i, crosslineColumn);

          maxInline = Math.max(maxInline, inline);
          minInline = Math.min(minInline, inline);

          maxCrossline = Math.max(maxCrossline, crossline);
          minCrossline = Math.min(minCrossline, crossline);
          }

        currentInline = minInline - 1;
        currentCrossline = minCrossline;
        totalCount = (long)(maxInline - minInline + 1) * (maxCrossline - minCrossline + 1);


        return(minInline < maxInline);

        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}

      return(false);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------

    public boolean prepareSource()
      {
      source = RefractionContext.getInstance();

      return(source.hasGrid() ? scanGridRange() : scanValueRange());
      }


  //-------------------------------------------------------------------------------------------------------------------------------------

    public boolean hasMoreEnsembles()
      {


      try
        {
        boolean gridProcessing = parameters.bool_get(strings[13], false);

        source.setGridProcessing(gridProcessing);

        outputEnsemble.clearTraces(false);
        RefractionContext rc = RefractionContext.getInstance();

        if (sampler == null)
          {
          sampleCount = parameters.int_get(strings[18], 500);
          sampleInterval = (float)parameters.double_get(strings[2], 4.0);

          //. find our sampler
          StackCatalog catalog = rc.getStackCatalog();
          String stackingID = catalog.getModelNames().get(0);


          sampler = catalog.getModel(stackingID);
          sampler.setSampling(0, sampleInterval, sampleCount);
          }

        //. get a point from the list
        if (!source.hasGrid())
          {
          if (currentValue >= maxValue)
            return(false);

          //. advance to the next value
          ++currentValue;

          }
        else
          {
          //. find the next set of coordinates
          if (currentInline >= maxInline)
            {
            currentInline = minInline - 1;
            ++currentCrossline;
            }

          if (currentCrossline > maxCrossline)
            return(false);

          ++currentInline;
          rc.gridConversion().setInlineCrossline(currentInline, currentCrossline);

          double x = rc.gridConversion().worldX;
          double y = rc.gridConversion().worldY;
          float[] data = sampler.sample(x, y);

          outputEnsemble.clearTraces(false);

          int inlineId = outputEnsemble.dictionary().addEntry(strings[4],
                                                              strings[21],
                                                              DataType.Int);
          int xlineId = outputEnsemble.dictionary().addEntry(strings[16],
                                                              strings[17],
                                                              DataType.Int);
          int xid = outputEnsemble.dictionary().addEntry(strings[16],
                                                         strings[11],
                                                         DataType.Double);
          int yid = outputEnsemble.dictionary().addEntry(strings[16],
                                                         strings[14],
                                                         DataType.Double);

          EnsembleTrace trace = outputEnsemble.addTrace();
          trace.data().insertArray(data, sampleCount);
          trace.data().setFirstSampleCoord(0);
          trace.data().setSampleInterval(sampleInterval);

          trace.header().putInt(inlineId, currentInline);
          trace.header().putInt(xlineId, currentCrossline);
          trace.header().putDouble(xid, x);
          trace.header().putDouble(yid, y);
          }

        source.setGridProcessing(false);


        ++doneCount;
        return(true);
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}

      return(false);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public long getTotalCount()
      {
      return(totalCount);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public long getDoneCount()
      {
      return(doneCount);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public double percentDone()
      {

      if (totalCount > 0)
        return(100. * doneCount / totalCount);

      return(0);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public Ensemble nextEnsemble()
      {

      return(outputEnsemble);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public void getParametersFromWidget()
      {

      try
        {
        if (panel == null)
          return;

        double sampleInterval = Tools_Widget.extractDouble(sampleIntervalField, 4, 1., 0);
        int sampleCount = Tools_Widget.extractInteger(sampleCountField, 500, 5, 5000);

        parameters.double_put(strings[22], sampleInterval);
        parameters.int_put(strings[12], sampleCount);
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      }

  //-------------------------------------------------------------------------------------------------------------------------------------


    public boolean hasEditorWidget()
      {

      return(true);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public JComponent editorWidget()
      throws Exception
      {

      try
        {
        if (panel == null)
          {
          panel = LinearLayoutWidget.vert(3, null);

          //. parameter fields
          sampleCountField = new JTextField(parameters.string_get(strings[12], strings[9]));
          sampleIntervalField = new JTextField(parameters.string_get(strings[22], ""));

          GridLayoutWidget grid = panel.createGridLayoutWidget(0, 0);

          grid.addSimple(0, new JLabel(strings[15]), sampleIntervalField);
          grid.addSimple(0, new JLabel(strings[19]), sampleCountField);

          panel.addStretch(10);
          getParametersFromWidget();
          }

        return(panel);
        }
      catch (Exception ex)
        {ExceptionMonitor.add(ex); throw(ex);}

      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public void itemStateChanged(ItemEvent e)
      {

      try
        {
        getParametersFromWidget();
        }
      catch (Exception ex) {ExceptionMonitor.add(ex);}
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    protected void work(Ensemble ensemble)
      throws Exception
      {


      try
        {

        inputEnsemble = ensemble;
        }
      catch (Exception ex) {ExceptionMonitor.add(ex); success = false; errorMessage = ex.getMessage();}
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public int outputCount()
      {


      return(1);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public boolean outputValid(int n)
      throws Exception
      {


      try
        {

        if (n != 0)
          return(false);

        return(inputEnsemble != null);
        }
      catch (Exception ex) {throw(wrapException(ex));}
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public String outputName(int n)
      throws Exception
      {

      try
        {
        if (n == 0)
          return(strings[20]);
        }
      catch (Exception ex) {throw(wrapException(ex));}

      return(strings[1]);
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public Ensemble output(int n)
      throws Exception
      {

      try
        {

        if (n == 0)
          return(inputEnsemble);

        return(null);
        }

      catch (Exception ex) {throw(wrapException(ex));}
      }


  //-------------------------------------------------------------------------------------------------------------------------------------


    public void reloadEditorWidgetFromParams()
      {

      }
    private static Exception wrapException(Exception ex)
      {
      return(ex);
      }

  }
