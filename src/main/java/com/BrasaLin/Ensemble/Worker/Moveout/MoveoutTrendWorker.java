package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
	protected Ensemble ensemble = null;
	protected float[]  samples  = null;

	protected LinearLayoutWidget editorLayout;
	protected JCheckBox trendCheckBox;
	protected SliderWidget sliderWidget;

	private static final String[] strings;

	//=============================================================================
	// Decodes the string table (two encoded blocks, length-prefixed chunks)
	//=============================================================================
	static
	{
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u001f';
		int position = -1;
		int key = 3;
		boolean lastBlock = false;
		while (true)
		{
			if(encodedLength == 0) break;
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
					case 0:
						mask = 92;
						break;
					case 1:
						mask = 2;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 54;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 123;
						break;
					default:
						mask = 48;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			// continue with the second encoded block
			lastBlock = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0003';
			position = -1;
			key = 41;
		}
		strings = decoded;
	}

	public MoveoutTrendWorker() {
		try
		{
			name = strings[8];
			description = strings[0];
			category = strings[3];
			enabled = true;
			descriptionLowMem = true;
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	//=============================================================================
	// Worker unique ID
	//=============================================================================
	@Override public String uniqueID()
	{
		return strings[1];
	}

	//=============================================================================
	// Rebroadcast when the moveout trend changes
	//=============================================================================
	public void handleMessenger(Messenger.Message message, Object objFrom, Object objData)
	{  		
		try
		{
			if(message == Messenger.Message.MoveoutTrendModified)
				broadcast( this, strings[2] );
		} 
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	//=============================================================================
	// Parameter widget changes are not used
	//=============================================================================
	public void handleParameterWidgetChanged(Object source)
	{
		return;
	}

	//=============================================================================
	// caught check box events
	//=============================================================================
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{	
			if (e.getSource() == trendCheckBox)
			{
				this.getParametersFromWidget();
				broadcast(this, strings[5] );
			}
		} 
		catch (Exception e2) 
		{
			ExceptionMonitor.add(e2);
		}
	}

	//=============================================================================
	// getParametersFromWidget
	//=============================================================================
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(editorLayout == null) return;

			if(trendCheckBox != null)
				parameters.bool_put(strings[6], trendCheckBox.isSelected());
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return;
	}


	//=============================================================================
	// hasEditorWidget
	//=============================================================================
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	//=============================================================================
	// editorWidget
	//=============================================================================
	@Override
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				editorLayout.addStretch(10);
			}
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		return editorLayout;
	}


	//=============================================================================
	// Main workhorse - expects another Ensemble object
	//=============================================================================
	protected void work(Ensemble inEnsemble) throws Exception
	{
		try
		{
			ensemble = inEnsemble;

			RefractionContext.getInstance().getMoveoutTrend().addTraces(ensemble, parameters.bool_get(strings[4], false));

			RefractionContext context = RefractionContext.getInstance();

			context.getMoveoutTrend().applyShifts(ensemble, true);

		}
		catch (Exception e) 
		{ 
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	//=============================================================================
	// outputCount
	//=============================================================================
	public int outputCount()
	{
		return 1;
	}

	//=============================================================================
	// outputValid
	//=============================================================================
	public boolean outputValid(int index) throws Exception 
	{
		try
		{
			if(index != 0) return false;
			return (ensemble != null);
		}
		catch (Exception e) 
		{ 
			throw e; 
		}
	}

	//=============================================================================
	// outputName
	//=============================================================================
	public String outputName(int index) throws Exception 
	{
		try
		{
			if(index == 0) return strings[7];
		}
		catch (Exception e) 
		{ 
			throw e; 
		}

		return strings[9];
	}

	//=============================================================================
	// output
	//=============================================================================
	@Override
	public Ensemble output(int index) throws Exception 
	{
		try
		{
			if(index == 0) return ensemble;
		}
		catch (Exception e) 
		{ 
			throw e; 
		}
		return null;
	}

	//=============================================================================
	// reloadEditorWidgetFromParams
	//=============================================================================
	public void reloadEditorWidgetFromParams() 
	{		
		return;
	}
}
