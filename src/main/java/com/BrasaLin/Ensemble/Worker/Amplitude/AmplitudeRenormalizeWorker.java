/*
 * Renormalizes each trace's amplitudes with ArrayRenormalization.applyPrePost, copying the trace
 * into a reusable buffer and writing the result back. The constructor seeds four parameters, and
 * the editor's two sliders and two check boxes push values through getParametersFromWidget and
 * then broadcast. work reads a flag from AmplitudeAgc and skips every trace when it is true. After
 * processing, unless RefractionContext's counter is nonzero, work stores the negation of that
 * flag. The ensemble passed to work becomes output(0).
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AmplitudeRenormalizeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	// string table, decoded from two packed and masked blocks
	private static final String[] STRINGS;
	
	static
	{
		String[] strings = new String[20];
		int count = decodeBlock("", 28, 58, strings, 0);
		decodeBlock("", 4, 122, strings, count);
		STRINGS = strings;
	}
	
	/**
	 * Decodes the same way as the other worker but with its own mask cycle. For example, index 3
	 * uses mask 109, and with key 58 each char is XORed with 58^109 = 87.
	 */
	private static int decodeBlock(String block, int firstLength, int key, String[] out, int count)
	{
		int pos = 0;
		int length = firstLength;
		while (true)
		{
			if (block.length() == 0) break;
			char[] chars = block.substring(pos, pos + length).toCharArray();
			for (int k=0; k<chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:		mask = 98;	break;
					case 1:		mask = 6;	break;
					case 2:		mask = 57;	break;
					case 3:		mask = 109;	break;
					case 4:		mask = 98;	break;
					case 5:		mask = 125;	break;
					default:	mask = 119;	break;
				}
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			out[count++] = new String(chars).intern();
			
			pos += length;
			if (pos >= block.length())	return count;
			
			// each following chunk is prefixed by its length
			length = block.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * Seeds the parameters up front so they exist before any editor is built. Exceptions are only
	 * recorded.
	 */
	public AmplitudeRenormalizeWorker()
	{
		try 
		{
			name = STRINGS[2];
			category = STRINGS[8];
			description = STRINGS[7];
			enabled = true;
	
			parameters.double_put(STRINGS[11], 50.0);
	
			parameters.double_put(STRINGS[10], 2.0);
		
			parameters.bool_put(STRINGS[17], false);
			
			parameters.bool_put(STRINGS[9], false);
		}
		catch (Exception e)		{ ExceptionMonitor.add(e);}
	}

	@Override
	public String uniqueID()	{ return STRINGS[13];	}
	
	protected ArrayRenormalization	m_renormalizer = new ArrayRenormalization();
	protected Ensemble				m_output = null;
	protected float[]				m_traceBuffer = null;
	
	public void setWindowLength(double windowLength)
	{
		try
		{
			// Enforces a minimum of 20, so a request of 12 is stored as 20.
			windowLength = Math.max(20.0, windowLength);
			parameters.double_put(STRINGS[11], windowLength);
		}
		catch (Exception e)		{ ExceptionMonitor.add(e);}
	}
	
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			getParametersFromWidget();
			
			broadcast(this, STRINGS[1]);
		}
		catch (Exception e)  { ExceptionMonitor.add(e); }
	}
	
	/**
	 * The two check boxes are the action sources registered here.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			getParametersFromWidget();
			
			broadcast(this, STRINGS[4]);		
		}
		catch (Exception err)  { ExceptionMonitor.add(err); }
	}
	
	@Override
	public boolean hasEditorWidget() { return true;	}
	
	protected LinearLayoutWidget	m_editorPanel;	
	protected SliderWidget			m_windowLengthSlider;
	protected SliderWidget			m_levelSlider;

	protected JCheckBox				m_firstOptionCheckBox;
	protected JCheckBox				m_secondOptionCheckBox;

	@Override
	public JComponent editorWidget()  throws Exception
	{
		try
		{
			if (m_editorPanel == null)
			{
				m_editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
				// The window slider starts from the stored value (default 50) with range 12 to
				// 400. The level slider ranges 1 to 50 with its range locked.
				m_windowLengthSlider = new SliderWidget(this, null, STRINGS[3], 0, parameters.double_get(STRINGS[11], 50.0), 12.0, 400.0);
				m_windowLengthSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(m_windowLengthSlider, -1, null, true);
		
				m_levelSlider = new SliderWidget(this, null, STRINGS[10], 0, parameters.double_get(STRINGS[10], 2.0), 1.0, 50.0);
				m_levelSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(m_levelSlider, -1, null, true);
										
				m_firstOptionCheckBox = new JCheckBox(STRINGS[19]);
				m_firstOptionCheckBox.addActionListener(this);
				m_firstOptionCheckBox.setSelected(parameters.bool_get(STRINGS[17], false));
		
				m_secondOptionCheckBox = new JCheckBox(STRINGS[0]);
				m_secondOptionCheckBox.addActionListener(this);
				m_secondOptionCheckBox.setSelected(parameters.bool_get(STRINGS[9], false));
							
				m_editorPanel.addComponent(m_windowLengthSlider, 0);
				m_editorPanel.addComponent(m_levelSlider, 0);

				m_editorPanel.addComponent(m_firstOptionCheckBox, 0);
				m_editorPanel.addComponent(m_secondOptionCheckBox, 0);
								
				m_editorPanel.addStretch(10);
			}
			
			return m_editorPanel;
		}
		catch (Exception err) 
		{
			ExceptionMonitor.add(err);
			throw err;
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// Before editorWidget runs the widget fields are null, so nothing is written.
			if (m_editorPanel == null)	return;
			
			parameters.double_put(STRINGS[11], m_windowLengthSlider.getDoubleValue());			
			parameters.double_put(STRINGS[10], m_levelSlider.getDoubleValue());		
			
			parameters.bool_put(STRINGS[17], m_firstOptionCheckBox.isSelected());
			parameters.bool_put(STRINGS[9], m_secondOptionCheckBox.isSelected());
				
		}
		catch (Exception e)  { ExceptionMonitor.add(e);	}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	protected void work(Ensemble data) throws Exception
	{
		// Read before the try block so the value is still available for the flag update after a
		// caught exception.
		boolean bUseV1 = AmplitudeAgc.checkFlag();
		try
		{
			m_output = data;
			
			double windowLengthMS = parameters.double_get(STRINGS[14], 200.0);
			float  falseAmpatimato= (float)parameters.double_get(STRINGS[18], 2.0);
			// The stored boolean is inverted, so false (the default) means applyToSource is true.
			boolean applyToSource = !parameters.bool_get(STRINGS[16], false);
			boolean refractionContext = parameters.bool_get(STRINGS[12], false);
				
			// Converts a percentage to a fraction, so 2.0 becomes 0.02.
			falseAmpatimato *= 0.01f;
								
			// Windows shorter than 4 in absolute value are rejected. This return also skips the
			// flag update at the end.
			if (Math.abs(windowLengthMS) < 4.0)
			{
				success = false;
				errorMessage = STRINGS[6];
				return;
			}
								
			for (int i=0; i<data.traceCount(); i++)
			{
				EnsembleTrace trace = data.trace(i);
				// A true flag stops the loop before any trace is touched.
				if (bUseV1)	break;
				
				if (trace.hasData() == false)	continue;
				FloatArrayWrapper dat = trace.data();
				
				if (m_traceBuffer == null)	m_traceBuffer = new float[dat.length()];
				if (m_traceBuffer.length != dat.length())	m_traceBuffer = new float[dat.length()];
				
				dat.copyToArray(m_traceBuffer);
									
				// Truncating division, so 200 with an interval of 4 gives 50 samples.
				int windowLengthSamples  = (int)(windowLengthMS/dat.getSampleInterval());			
				
				m_renormalizer.applyPrePost(m_traceBuffer, falseAmpatimato, windowLengthSamples, applyToSource, refractionContext);
	
				dat.insertArray(m_traceBuffer, m_traceBuffer.length);
			}
		}
		catch (Exception e) 
		{
			// Execution continues past the catch, so the flag update below still runs.
			ExceptionMonitor.add(e);
			
			success = false;
			errorMessage = e.getMessage();
		}
		
		// A nonzero counter leaves the stored flag as it was.
		if (RefractionContext.getCounter() != 0) return;
						
		AmplitudeAgc.storeFlag(false == bUseV1);		
	}
	
	public int outputCount()	{ return 1;	}

	/**
	 * Only output 0 exists, and it is valid only once work has stored an ensemble.
	 */
	public boolean outputValid(int out) throws Exception
	{
		if (out != 0)			return false;
		if (m_output == null)	return false;
		
		return true;
	}
	
	public String outputName(int out) throws Exception
	{
		if (out == 0)			return STRINGS[15];
		return STRINGS[5];
	}

	@Override
	public Ensemble output(int out) throws Exception
	{
		if (out == 0)			return m_output;
		return null;
	}
}
