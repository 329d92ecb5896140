package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NoiseFilterWorker
extends EnsembleWorker_Base
implements IParameterWidgetListener, ActionListener, ItemListener {

  public NoiseFilterWorker(){

    super();

    try{

      enabled = true;
      name = strings [15];
      category = strings [9];
      description = strings [25];
      active = true;

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
    }

  }

  com.BrasaLin.Ensemble.Worker.QC.QcEnsembleWorker qcWorker = new com.BrasaLin.Ensemble.Worker.QC.QcEnsembleWorker();
  protected FFT_2D_Wrapper fftWrapper = new FFT_2D_Wrapper();
  protected ArrayRenormalization renormalizer = new ArrayRenormalization();
  protected class TraceState{
    public boolean valid = false;
    public float sampleInterval;
    public float firstSampleCoord;
    public float noiseLevel;
    public float scaleFactor;
    public float outputScale = 1;
    public float outputGain = 1;
    public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
    public float [] filteredBuffer;

    protected TraceState(){

      boolean running = RunState.running();

      if (!running){

        int counter = RefractionContext.getCounter();
        counter++;
        RefractionContext.setCounter(counter);

      }

    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // per-trace list of arrays for filtered data and variables with scaling info
  ////////////////////////////////////////////////////////////////////////////////

  protected ArrayList <TraceState> traceStates = new ArrayList <TraceState> ();

  // output variable

  protected Ensemble outputEnsemble = null;

 	// frequently-used buffers

  protected float [] traceBuffer = null;      // full-length trace buffer

  // GUI items

  protected LinearLayoutWidget editorLayout;
  protected SliderWidget taperSlider;
  protected SliderWidget smoothingSlider;
  protected JTextField noiseWindowField;
  protected JTextField noiseThresholdField;
  protected JTextField startTimeField;
  protected JTextField sampleCountField;

  // work buffer of full trace size

  protected float [] workBuffer = new float [20];

  // number of usable traces in the current group

  protected int validTraceCount = 0;

  // parameters

  double lowCutRatio = .2;
  double highCutRatio = .2;
  double startTime = .2;
  double windowLength = .2;
  int sampleCount = 100;
  double noiseWindow = .2;
  double noiseThreshold = .2;

  // IParameterWidgetListener methods

  @Override
  public void handleParameterWidgetChanged(Object sender){

    try{

      saveParameters(true);

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
    }

  }

  @Override
  public void getParametersFromWidget(){

    try{

      if (editorLayout == null) return;

      saveParameters(false);

    }catch (Exception ex){
    ExceptionMonitor.add(ex);
  }

  }

  protected void saveParameters(boolean broadcastChange){

    try{

    // get values from the GUI and put them in the parameter tree

      parameters.double_put(strings [10], smoothingSlider.getDoubleValue());
      parameters.double_put(strings [18], taperSlider.getDoubleValue());

      double value = Tools_Widget.extractDouble(startTimeField, -300.f, -2000.f, 0.f);
      parameters.double_put(strings[2], value);
      value = Tools_Widget.extractDouble(sampleCountField, 500.f, 200.f, 2000.f);
      parameters.double_put(strings [12], value);
      value = Tools_Widget.extractDouble(noiseWindowField, 200.f, 50.f, 2000.f);
      parameters.double_put(strings[17], value);
      value = Tools_Widget.extractDouble(noiseThresholdField, 0.2, 0.01, 0.99);
      parameters.double_put(strings [27], value);

      if (broadcastChange) broadcast(this, strings [30]);

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
    }

  }

  // get the unique id for this worker

  public String uniqueID(){     return strings [1];}

  @Override
  public boolean hasEditorWidget(){return true;}

  @Override
  public JComponent editorWidget() throws Exception{

    try{

      if (editorLayout == null){

        editorLayout = LinearLayoutWidget.vert(0, null);
        RefractionContext context = RefractionContext.getInstance();
        context.prepare();

        JLabel heading = new JLabel (strings [11]);
        heading.setForeground(Color.blue);
        heading.setBorder(BorderFactory.createRaisedBevelBorder());
        editorLayout.addComponent(heading, 0);

        double min = 1.0;
        double max = 99.0;
        int value =
          (int)(parameters.double_get(strings [18], 20.f));

        taperSlider = new SliderWidget (this, null, strings [31], 0, value, min, max);
        taperSlider.setRangeLocked(true);
        Tools_FontChanger.changeSizeOfFont(taperSlider, 0, null, true);
        editorLayout.addComponent(taperSlider, 0);

        value =
          (int)(parameters.double_get(strings [10], 20.f));

        smoothingSlider = new SliderWidget (this, null, strings [20], 0, value, min, max);
        smoothingSlider.setRangeLocked(true);
        Tools_FontChanger.changeSizeOfFont(smoothingSlider, 0, null, true);
        editorLayout.addComponent(smoothingSlider, 0);

        // layout for text fields in the parms

        GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);

        int col = 0;

        double time = parameters.double_get_range(strings [2], -300.f, -2000.f, 0.f);
        startTimeField = new JTextField(Double.toString(time));
        startTimeField.addActionListener(this);
        grid.addComponent(new JLabel (strings [8]), col, 0);
        grid.addComponent(startTimeField, col++, 1, 0f, 10f, 1, 1);

        time = parameters.double_get_range(strings [12], 500.f, 200.f, 2000.f);
        sampleCountField = new JTextField(Double.toString(time));
        sampleCountField.addActionListener(this);
        grid.addComponent(new JLabel (strings [13]), col, 0);
        grid.addComponent(sampleCountField, col++, 1, 0f, 10f, 1, 1);

        time = parameters.double_get_range(strings [17], 200.f, 50.f, 2000.f);
        noiseWindowField = new JTextField(Double.toString(time));
        noiseWindowField.addActionListener(this);
        grid.addComponent(new JLabel (strings [26]), col, 0);
        grid.addComponent(noiseWindowField, col++, 1, 0f, 10f, 1, 1);

        time = parameters.double_get_range(strings [27], 0.7, 0.01, 0.99);
        noiseThresholdField = new JTextField(Double.toString(time));
        noiseThresholdField.addActionListener(this);
        grid.addComponent(new JLabel (strings [32]), col, 0);
        grid.addComponent(noiseThresholdField, col++, 1, 0f, 10f, 1, 1);

        editorLayout.addStretch(10);

      }

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
      throw ex;
    }

    return editorLayout;

  }

  public void reloadEditorWidgetFromParams() {}

  // implement get column name with valid worker inputs

  public String getColumnName () {

    try{

      String name =
          parameters.string_get(strings [21], "");

      return strings [29] +
          name;

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
    }

    return "";

  }


  // ItemListener method saves the parameters

  public void itemStateChanged(ItemEvent ie){

    try{

      saveParameters(true);

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
    }


  }

  // Action performed signals the change in text field

  public void actionPerformed(ActionEvent e) {

    try{

      saveParameters(true);

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
    }


  }

  protected void applyFilter (Ensemble filteredEnsemble){

    boolean cancel = RunState.stopped();

    try{

      for (int i = 0; i < filteredEnsemble.traceCount(); i++){

        EnsembleTrace trace = filteredEnsemble.trace(i);

        TraceState state = traceStates.get(i);

        // get trace data

        FloatArrayWrapper traceData = trace.data();

        if (cancel) return;

        // first make sure that our work array is big enough

        if (traceBuffer == null){

          traceBuffer = new float [traceData.length()];

        } else{

          if (traceBuffer.length != traceData.length()){

            traceBuffer = new float [traceData.length()];

          }
        }

        traceData.copyToArray(traceBuffer);

        // prepare an interpolator on the filtered samples, spaced 4 apart

        state.interpolator.prepareInput(state.filteredBuffer, (float) startTime,
            4.0F);

        // extract output data from the interpolator

        for (int j = 0; j < traceData.length(); j++){

          if (cancel) return;

          float coord = state.firstSampleCoord + j * state.sampleInterval;

          float sample = state.interpolator.interpolate(coord);

          traceBuffer[j] = sample;

        }

        // now copy the data back to the gather

        traceData.insertArray(traceBuffer, traceBuffer.length);

          if (cancel) return;

      }

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
    }

  }

  protected void computeNoiseLevels(Ensemble ensemble_in){

    boolean cancel = RunState.stopped();

    try{

      while (traceStates.size() < ensemble_in.traceCount()){

        traceStates.add(new TraceState());

        if (cancel) return;

      }

      // noise window length in samples

      int window =
          (int)(.5 + noiseWindow / 4.0);

      // reset the valid trace count

      validTraceCount = 0;

      // resample each usable trace

      for (int i = 0; i < ensemble_in.traceCount(); i++){

        EnsembleTrace trace = ensemble_in.trace(i);
        TraceState state = traceStates.get(i);

        // get trace data

        FloatArrayWrapper traceData = trace.data();

        // initialize this trace state

        state.valid = false;
        state.sampleInterval = traceData.getSampleInterval();
        state.firstSampleCoord =
            traceData.getFirstSampleCoord_WithShifts();
        state.noiseLevel = 1;
        state.scaleFactor = 1;
        state.outputScale = 1;
        state.outputGain = 1;

        if (cancel) return;

        if (state.filteredBuffer == null){

          state.filteredBuffer = new float [sampleCount];

        } else{

          if (state.filteredBuffer.length != sampleCount){

            state.filteredBuffer = new float [sampleCount];

          }
        }

        // must have more than ten samples

        if (traceData.length() <= 10)continue;

        if (!trace.traceOkay())continue;

        validTraceCount++;
        state.valid = true;

        // we have a valid trace, so first make sure that our work array is big enough

        if (workBuffer.length <= traceData.length()) workBuffer = new float [traceData.length() + 100];

        traceData.copyToArray(workBuffer);

        // prepare an interpolator

        state.interpolator.prepareInput(workBuffer, state.firstSampleCoord, state.sampleInterval);

        // extract output data from the interpolator

        for (int j = 0; j < sampleCount; j++){

          if (cancel) return;

          float qWindow = (float)(startTime + j * 4.0F);

          state.filteredBuffer[j] = state.interpolator.interpolate(qWindow);

        }

        state.noiseLevel = renormalizer.computeNoiseLevel (state.filteredBuffer, window);

        // zero out traces whose noise level exceeds the threshold

        if (state.noiseLevel > noiseThreshold){

          for (int j = 0; j < sampleCount; j++){

            if (cancel) return;

            state.filteredBuffer[j] = 0;

          }

        }

      }

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
    }

  }

  // redefine our core work method

  protected void work (Ensemble outputEnsemble) throws Exception{

    boolean running = RunState.running();

    try{

      this.outputEnsemble = outputEnsemble;

      // fill our strongly-typed parameters

      lowCutRatio =
          .01 * parameters.double_get(strings [24], 20.0);
      highCutRatio =
          .01 * parameters.double_get(strings [22], 35.0);
      startTime = parameters.double_get_range(strings [23], -300.f, -2000.f, 0.f);
      windowLength = parameters.double_get_range(strings [3], 500.f, 200.f, 2000.f);
      sampleCount = (int)(.5 + windowLength / 4.0);
      noiseWindow = parameters.double_get_range(strings [14], 200.f, 50.f, 2000.f);
      noiseThreshold = parameters.double_get_range(strings [4], 0.2, 0.01, 0.99);

      // break the input ensemble into groups

      EnsembleGroupManager groupManager = new EnsembleGroupManager();

      groupManager.setParentEnsemble(outputEnsemble);
      groupManager.prepareGroupsBasedOnInteger(strings [19], strings [28]);

      // process each group

      for (int i = 0; i < groupManager.groups.size(); i++){

        EnsembleGroupManager.GroupInfo groupInfo = groupManager.groups.get(i);

        Ensemble gatherInGroup = groupInfo.ensemble;

        // sort the traces within the group

        gatherInGroup.sortInt (0, strings[16],
            strings [6], strings[16], strings [5]);

        if (!running) return;

        // skip groups with fewer than five traces

        if (gatherInGroup.traceCount() < 5) continue;

        computeNoiseLevels(gatherInGroup);

        // the filtering is done in a new, local FFT object

        FFT_2D_Wrapper fftWrapper = new FFT_2D_Wrapper ();

        // copy the trace data into the FFT object

        if (validTraceCount == gatherInGroup.traceCount()){

          // set the dimensions

          fftWrapper.setExternalDimensions(sampleCount, validTraceCount);

          for (int j = 0; j < validTraceCount; j ++){

            if (!running) return;

            TraceState state = traceStates.get(j);
            fftWrapper.insertColumn_Float(j, state.filteredBuffer);

          }

          // run FFT forward

          fftWrapper.forward();

          // apply the filter

          fftWrapper.filter(highCutRatio, lowCutRatio);

          // run the inverse FFT

          fftWrapper.inverse();

          // copy the inverse result back to this object's sample array

          for (int j = 0; j < validTraceCount; j ++){

            if (!running) return;

            TraceState state = traceStates.get(j);

            fftWrapper.getColumn_Float(j, state.filteredBuffer);

          }

          // apply the frequency-filtered result to the input ensemble

          applyFilter(gatherInGroup);

        }

      }

    }catch (Exception ex){
      ExceptionMonitor.add(ex);
      success = false;
      errorMessage =
          ex.getMessage();
    }

  } // protected void work (Ensemble outputEnsemble) throws Exception

  // report the number of outputs

  public int outputCount(){return 1;}
	public boolean outputValid (int i) throws Exception{

	  try{

	    if (i != 0) return false;

	    return outputEnsemble != null;

	}catch (Exception e){throw wrapException(e);}

	}


	public String outputName (int i) throws Exception{

    try{

      if (i == 0) return strings [7];

	  }catch (Exception e){throw wrapException(e);}

	  return strings [0];

	}

	public Ensemble output (int i) throws Exception{

    try{

      if (i == 0) return outputEnsemble;

    }catch (Exception e){throw wrapException(e);}

	  return null;

	}

	private static Exception wrapException(Exception e)
	{
		return e;
	}

  private static final String[] strings;

  static {
    String[] table = new String[33];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    char chunkLength = '\u0005';
    int position = -1;
    int key = 92;
    boolean secondPass = false;

    while (true){

      if (dataLength == 0) break;
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();

      for (int k = 0; k < chars.length; k++){

        int mask;
        switch (k % 7){
        case 0:
          mask = 39;
          break;
        case 1:
          mask = 45;
          break;
        case 2:
          mask = 39;
          break;
        case 3:
          mask = 62;
          break;
        case 4:
          mask = 19;
          break;
        case 5:
          mask = 111;
          break;
        default:
          mask = 13;
          break;
        }
        chars[k] = (char)(chars[k] ^ (key ^ mask));

      }

      table[count++] = new String(chars).intern();

      if ((position += chunkLength) < dataLength){

        chunkLength = data.charAt(position);
        continue;

      }

      if (secondPass) break;

      data = "";
      dataLength = ""
          .length();
      chunkLength = '1';
      position = -1;
      key = 59;
      secondPass = true;

    }

    strings = table;
  }
}
