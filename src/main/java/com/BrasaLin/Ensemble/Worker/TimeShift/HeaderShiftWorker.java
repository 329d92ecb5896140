package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.LayerFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
	private static final String[] strings;

	static
	{
		// entries are XOR-scrambled and packed in two chunks; every entry after the first is preceded by its length
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char entryLength = '\b';
		int pos = -1;
		int key = 46;
		boolean secondChunk = false;
		while (true)
		{
			if (packedLength == 0) break;
			pos++;
			char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int mask;
				switch (j % 7)
				{
				case 0: mask = 64; break;
				case 1: mask = 74; break;
				case 2: mask = 25; break;
				case 3: mask = 76; break;
				case 4: mask = 2; break;
				case 5: mask = 68; break;
				default: mask = 55; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += entryLength;
			if (pos < packedLength)
			{
				entryLength = packed.charAt(pos);
				continue;
			}
			if (secondChunk) { break; }
			packed = "";
			packedLength = packed.length();
			entryLength = '\u0007';
			pos = -1;
			key = 40;
			secondChunk = true;
		}
		strings = decoded;
	}
	
	protected Ensemble ensemble = null;
	
	protected LinearLayoutWidget editorPanel;
	protected ComboStringListWrapper headerCombo;
	
	
	public HeaderShiftWorker() 
	{
		try
		{
			label = strings[8]; 
			category = strings[13]; 
			description = strings[10];
			enabled=true;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}	

	@Override
	public String uniqueID() { return strings[12]; } 
	
	
	
	@Override
	public void handleMessenger(Messenger.Message message, Object payload1, Object payload2) 
	{ 
		try
		{
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
			{
				populateHeaderList();
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void handleGenericObjectListener(Object source, Object data) 
	{
		try
		{
			String value = headerCombo.getSelectedString();
			parameters.string_put(strings[17], value);
			broadcast(this, strings[7]);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{ 
		try
		{
			broadcast(this, strings[4]);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}



	@Override
	public void getParametersFromWidget() 
	{ 
		try
		{
			if (editorPanel == null) { return; }
			
			String value = headerCombo.getSelectedString();
			parameters.string_put(strings[17], value);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}




	@Override
	public boolean hasEditorWidget() { return true; }

	
	@Override
	public JComponent editorWidget() throws Exception 
	{ 
		try
		{
			if (editorPanel == null)
			{
				int labelWidth = 0;
				
				editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, labelWidth, null);
				
				String preferred = parameters.string_get(strings[17], strings[1]);
				
				headerCombo = new ComboStringListWrapper();
				headerCombo.listener().addListener(this);
				headerCombo.setPreferredSelected(preferred);
				
				editorPanel.addComponent(new JLabel(strings[14]), 0);
				editorPanel.addComponent(headerCombo, 0);
				
				populateHeaderList();
				
				
				editorPanel.addStretch(10);
				
				Messenger.singleton().addListener(this);
			}
			
			return editorPanel; 
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	

	protected void populateHeaderList()
	{
		try
		{
			RefractionContext.refresh();
			
			if (editorPanel == null) 
			{ 
				return; 
			}
			
			ArrayList<String> list = null;
			
			if (AppType.isRefraction()) { list = LayerFactory.listNames(strings[2]); }
			if (AppType.isVelocity()) { }
			
			Collections.sort(list);
			headerCombo.setStringArray(list);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	
	 
	@Override
	protected void work(Ensemble in) throws Exception 
	{
		String lastValue = SliderShiftWorker.getLastValue();
		
		try
		{
			ensemble = in;
			
			
			
			if (editorPanel != null)
			{
				String value = headerCombo.getSelectedString();
				parameters.string_put(strings[15], value);
			}
			
			
			
			// first, obtain the field name to retrieve
			
			String headerField;
			headerField = parameters.string_get(strings[17], strings[6]);
			
			double value;
			int index = -1;
			
			if(ensemble.dictionary().containsEntry(strings[0], headerField))
			{
				index = ensemble.dictionary().getEntryIndex(strings[9], headerField);
				
				for(int i=0; i<ensemble.traceCount(); ++i)
				{
					EnsembleTrace t = ensemble.trace(i); 
					value = t.header().getDouble(index);
					t.data().addShiftToFirstSampleCoord((float)value);
					
					if (lastValue == null) return;
				}
			}
			
			if (ensemble.dictionary().containsEntry(strings[5], headerField))
			{
				index = ensemble.dictionary().getEntryIndex(strings[3], headerField);
				
				for(int i=0; i<ensemble.traceCount(); ++i)
				{
					EnsembleTrace t = ensemble.trace(i);
					value = t.header().getDouble(index);
					t.data().addShiftToFirstSampleCoord((float)value);
					
					if (lastValue == null) break;
				}
			}
			
			
		} 
		catch (Exception err) 
		{
			ExceptionMonitor.add(err); 
			success = false; 
			errorMessage = err.getMessage(); 
		}
		finally
		{
			if (RefractionContext.getCounter() == 0) { }
			else { SliderShiftWorker.setLastValue(""); }
		}
		
	}
	
	
	@Override
	public int outputCount() { return 1; }

	@Override
	public boolean outputValid(int idx) throws Exception 
	{
		switch(idx)
		{
		case 0: return ensemble != null;
		}
		
		return false;
	}

	@Override
	public String outputName(int idx) throws Exception 
	{
		switch(idx)
		{
		case 0: return strings[16]; 
		}
		
		return strings[11]; 
	}

	@Override
	public Ensemble output(int idx) throws Exception 
	{
		switch(idx)
		{
		case 0: return ensemble;
		}
		
		return null;
	}

	@Override
	public void reloadEditorWidgetFromParams() {  }
	

}
