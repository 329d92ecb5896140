/*
 * Scales every sample of each trace by a gain computed from amplitude sums, raised to an integer
 * power and floored at 0.2. The editor panel holds a window slider and an integer text field, and
 * both controls feed applyFromWidget, which writes the two parameters and can broadcast a change.
 * work reads those parameters back, reuses two scratch buffers across traces, writes each result
 * into its trace and keeps the ensemble for output(0). Errors go to ExceptionMonitor, and in work
 * they also set success and errorMessage.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AdaptiveAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	// string table, decoded from two packed and masked blocks
	private static final String[] STRINGS;
	
	static
	{
		String[] strings = new String[13];
		int count = decodeBlock("", 6, 24, strings, 0);
		decodeBlock("", 6, 120, strings, count);
		STRINGS = strings;
	}
	
	/**
	 * Returns the next free index in out, so the second call in the static block appends after the
	 * first. The first chunk's length is firstLength, and each later chunk's length is the char
	 * just before it. An empty block returns count unchanged.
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
					case 0:		mask = 2;	break;
					case 1:		mask = 27;	break;
					case 2:		mask = 53;	break;
					case 3:		mask = 2;	break;
					case 4:		mask = 75;	break;
					case 5:		mask = 73;	break;
					default:	mask = 52;	break;
				}
				// The mask cycles with the char's index modulo 7. For example, index 8 gives mask
				// 27, and with key 24 each char is XORed with 24^27 = 3.
				chars[k] = (char)(chars[k] ^ (key ^ mask));
			}
			out[count++] = new String(chars).intern();
			
			pos += length;
			// Returns once the end is reached, so no length prefix is read past the last chunk.
			if (pos >= block.length())	return count;
			
			// each following chunk is prefixed by its length
			length = block.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * Exceptions are recorded rather than thrown, so construction always completes.
	 */
	public AdaptiveAmplitudeWorker()
	{		
		try	
		{
			name = STRINGS[6];
			category = STRINGS[9];
			description = STRINGS[2];
			enabled = true;	
		}			
		catch (Exception e)		{ ExceptionMonitor.add(e);}		
	}

	@Override
	public String uniqueID()	{ return STRINGS[3];	}
		
	/**
	 * Set by work and handed out by output(0). The two arrays are scratch buffers, reallocated
	 * only when a trace's length differs from the last one.
	 */
	protected Ensemble				m_output = null;		
	protected float[]				m_samples = null;	
	protected float[]				m_envelope = null;
	
	/**
	 * Called for slider changes, and always broadcasts.
	 */
	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			applyFromWidget(true);
		}
		catch (Exception e)		{  ExceptionMonitor.add(e);	}
	}
	
	@Override 
	public void actionPerformed(ActionEvent e)	
	{
		try
		{
			// Only Enter in the exponent field applies values, and other action sources are
			// ignored.
			if (e.getSource() == m_exponentField)
			{
				applyFromWidget(true);
			}
		}
		catch (Exception err)  { ExceptionMonitor.add(err); }
	}
	
	protected void applyFromWidget(boolean bBroadcast)
	{
		try
		{
			// The widget fields are null until editorWidget runs, so there is nothing to read yet.
			if (m_editorPanel == null)		 		return;
			
			int order = Tools_Widget.extractInteger(m_exponentField, 2, 1, 20);
			
			try
			{			
				// These keys are the ones work reads back for the exponent and the window length.
				parameters.int_put(STRINGS[12], order);
				parameters.double_put(STRINGS[11], m_windowSizeSlider.getDoubleValue());
								
				// getParametersFromWidget passes false, so pulling values does not notify
				// listeners.
				if (bBroadcast)		broadcast(this, STRINGS[4]);
			}
			catch (Exception e) { throw wrapException(e);	}
		}
		catch (Exception err)  { ExceptionMonitor.add(err); }
	}
	
	@Override
	public void getParametersFromWidget() 
	{ 
		try
		{
			if (m_editorPanel == null)		 		return;
		
			applyFromWidget(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e);		}
	}
	
	/**
	 * Left empty, so the widgets keep the values they were created with.
	 */
	public void reloadEditorWidgetFromParams()	
	{
	
	}
	
	@Override
	public boolean hasEditorWidget()	{ return true;	}
	
	protected LinearLayoutWidget	m_editorPanel;	
	protected SliderWidget			m_windowSizeSlider;
	protected JTextField			m_exponentField;					
		
	@Override
	public JComponent editorWidget()  throws Exception
	{
		try
		{
			// Built once, and later calls return the same panel and widgets.
			if (m_editorPanel == null)
			{
				m_editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// The starting value comes from the parameters (default 50), and the slider range
				// is 1 to 500.
				m_windowSizeSlider = new SliderWidget(this, null, STRINGS[5], 0, parameters.double_get(STRINGS[0], 50.0), 1.0, 500.0);
				m_windowSizeSlider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(m_windowSizeSlider, -1, null, true);
		
				m_editorPanel.addComponent(m_windowSizeSlider, 0);			
				
				GridLayoutWidget grid = m_editorPanel.createGridLayoutWidget(3, 0);
			
				// The field's starting text is this integer parameter (default 2).
				int order = parameters.int_get(STRINGS[8], 2);			
				m_exponentField = new JTextField(Integer.toString(order));
				m_exponentField.addActionListener(this);		
						
				grid.addSimple(1, new JLabel(STRINGS[1]), m_exponentField);
										
				m_editorPanel.addStretch(10);
																
			}
			
			return m_editorPanel;
		}
		catch (Exception err) 
		{
			// Recorded and then rethrown, unlike the other handlers, so the caller still sees the
			// failure.
			ExceptionMonitor.add(err);
			throw err;
		}
	}

	protected void work(Ensemble data) throws Exception
	{
		final boolean bUseV1 = AmplitudeAgc.readFlag();
		try
		{		
			m_output = data;
	
			// Read as an integer and truncated back to int, so this value is used only as the
			// exponent.
			double windowLenMS = parameters.int_get(STRINGS[12], 2);	
			int exponent = (int)windowLenMS;
			double windowLenS = parameters.double_get(STRINGS[11], 50.0);
							
			for (int i=0; i<data.traceCount(); i++)
			{
				EnsembleTrace trace = data.trace(i);
				// A false flag returns on the first trace, leaving every trace unchanged while
				// m_output is already set.
				if (bUseV1 == false)	return;

				if (trace.hasData() == false)	continue;
				FloatArrayWrapper dat = trace.data();
				
				if (m_samples == null)	m_samples = new float[dat.length()];
				if (m_samples.length != dat.length())	m_samples = new float[dat.length()];
				
				if (m_envelope == null)	m_envelope = new float[dat.length()];
				if (m_envelope.length != dat.length())	m_envelope = new float[dat.length()];
				
				dat.copyToArray(m_samples);
		
				// The window length is divided by the sample interval to give a count of samples,
				// so both must be in the same unit. For example, 50 / 2 = 25, and any result below
				// 2 is raised to 2.
				int frameLength  = (int)(windowLenS / dat.getSampleInterval());	
				frameLength = Math.max(2, frameLength);
				
				// The first 2*frameLength envelope values are zeroed and the rest hold absolute
				// sample values.
				int clearEnd = frameLength * 2;
				for (int j=0; bUseV1 && j< clearEnd; j++)	m_envelope[j] = 0.0f;						
				for (int j=clearEnd; bUseV1 && j< m_samples.length; j++)	m_envelope[j] = Math.abs(m_samples[j]);
				
				// avgLeft is a sliding sum over the last frameLength envelope values. avgRight
				// only grows, summing everything from the trace start.
				double avgLeft = 0.0;
				// starts at a tiny value so the ratio below never divides by zero
				double avgRight = 1.0e-40;
				
				// clearEnd exceeds frameLength, so this priming adds only zeros.
				for (int j=0; bUseV1 && j< frameLength; j++)
				{
					avgLeft += m_envelope[j];
					avgRight += m_envelope[j];
				}
					
				// Samples before frameLength are never scaled. From frameLength to clearEnd the
				// window sum is 0, so the gain is floored to 0.2.
				for (int j=frameLength; bUseV1 && j<m_samples.length; j++)
				{
					avgLeft -= m_envelope[j-frameLength];
														
					avgLeft += m_envelope[j];
					avgRight += m_envelope[j];
				
					double amplScalar = avgLeft;
						
					amplScalar /= avgRight;
					
					// Worked case: with frameLength 2 and equal amplitudes a from clearEnd on, two
					// steps later the ratio is 2a/3a = 0.667. Squared, that gives a gain of 0.444,
					// and later gains fall toward the floor.
					amplScalar = Math.pow(amplScalar, exponent);
					
					final double noiseReductionLimit = 0.2;
					
					amplScalar = Math.max(amplScalar, noiseReductionLimit);
					
					float tmp = (float)amplScalar;
		
					m_samples[j] *= tmp;
				}
			
				dat.insertArray(m_samples, m_samples.length);
			}		
		
		}
		catch (Exception e) 
		{ 
			// Traces processed before the failure keep their changes.
			ExceptionMonitor.add(e);
			
			success = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount()	{ return 1;	}

	/**
	 * Only output 0 exists, and it is valid only after work has stored an ensemble.
	 */
	public boolean outputValid(int out) throws Exception
	{
		if (out != 0)			return false;
		if (m_output == null)	return false;
		return true;
	}

	public String outputName(int out) throws Exception
	{
		if (out == 0)			return STRINGS[7];
		return STRINGS[10];
	}

	@Override
	public Ensemble output(int out) throws Exception
	{
		if (out == 0)			return m_output;
		return null;
	}
	
	/**
	 * Returns the same exception, so the rethrow in applyFromWidget is caught by its outer handler
	 * and recorded.
	 */
	private static Exception wrapException(Exception e)
	{
		return e;
	}
}
