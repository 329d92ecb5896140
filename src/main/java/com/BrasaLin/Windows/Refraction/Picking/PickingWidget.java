package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceScanner;
import com.BrasaLin.Refraction.LayerFactory;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class PickingWidget extends LinearLayoutWidget implements ActionListener, ListSelectionListener, ITraceTableScannerMonitor {
	protected class TraceBin
	{
		public int side;
		public double start;
		public double end;
		public int count;
		public long[] indices;
		
		public TraceBin()
		{
			side = 1;
			count = 0;
		}
	}
		
	protected class BinnedPicks extends TraceScanner
	{
		public ArrayList<TraceBin> bins;

		public boolean mirror;
		
		protected double binWidth;
		protected int pass;
		
		protected double[] shotValues;
		protected double[] receiverValues;
		
		protected double accumulated;
		
		private static final String[] columnNames;
		
		static
		{
			String[] decoded = new String[2];
			int count = 0;
			String source = "";
			int length = source.length();
			int chunkLength = '\b';
			int position = -1;
			char[] chars;
			int mask;
			
			while (true)
			{
				if (length == 0) break;
				position++;
				chars = source.substring(position, position + chunkLength).toCharArray();
				
				for (int n = 0; n < chars.length; n++)
				{
					switch (n % 7)
					{
						case 0:
							mask = 125;
							break;
						case 1:
							mask = 49;
							break;
						case 2:
							mask = 23;
							break;
						case 3:
							mask = 102;
							break;
						case 4:
							mask = 70;
							break;
						case 5:
							mask = 112;
							break;
						default:
							mask = 13;
							break;
					}
					
					chars[n] = (char) (chars[n] ^ (30 ^ mask));
				}
				
				decoded[count++] = new String(chars).intern();
				
				position += chunkLength;
				
				if (position >= length)
				{
					break;
				}
				
				chunkLength = source.charAt(position);
			}
			
			columnNames = decoded;
		}
		
		public BinnedPicks()
		{
			super();
		
			binWidth = 100.0;
			
			mirror = false;
			
			bins = new ArrayList<TraceBin>();
			pass = 0;
		}
		
		protected double[] projectTraces(double angle, Table_Abstract table)
		{
			int i;
			int rows;
			
			double[] output;
			double x, y;
			
			int xIndex, yIndex;
			
			try
			{
				rows = table.row_count();				
				output = new double[rows];
				
				xIndex = table.column_indexOfColumn(columnNames[1]); 
				yIndex = table.column_indexOfColumn(columnNames[0]);
				
				for (i = 0; i < rows; i++)
				{
					x = table.getDouble(i, xIndex);
					y = table.getDouble(i, yIndex);

					output[i] = x * Math.cos(angle) + y * Math.sin(angle);
				}
				
				return output;
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
			
			return null;
		}
		
		// Three scans: find the largest offset, count traces per bin, then store the trace indices
		public void scanTraces(ITraceTableScannerMonitor inMonitor, double inBinWidth)
		{
			int i, bin; 
			TraceBin binObject;
			double angle;
			ITraceTable table;
			
			try
			{
				bins.clear();

				binWidth = Math.max(10.0, inBinWidth);
				
				RefractionContext context = RefractionContext.getInstance();
				
				table = context.getTraceData().traceTable();
				
				angle = LayerFactory.getProjectionAngle();

				shotValues = projectTraces(angle, context.shotTable());
				receiverValues = projectTraces(angle, context.receiverTable());
				
				pass = 0;
				accumulated = 0.0;
				
				scan(table, inMonitor);
				
				pass = 1;
				
				accumulated += binWidth;
				
				bin = (int) (accumulated / binWidth);
				for (i = 0; i < bin; i++)
				{
					binObject = new TraceBin();
					binObject.start = i * binWidth;
					binObject.end = binObject.start + binWidth;
					bins.add(binObject);
					
					if (mirror)
					{
						binObject = new TraceBin();
						binObject.side = -1;
						binObject.start = i * binWidth;
						binObject.end = binObject.start + binWidth;
						bins.add(binObject);
					}
				}
				
				scan(table, inMonitor);
				
				for (TraceBin bin2 : bins)
				{
					if (bin2.count > 0)	
					{
						bin2.indices = new long[bin2.count];
					}
					
					bin2.count = 0;
				}
				
				pass = 2;
				
				scan(table, inMonitor);
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
		
		@Override
		public void processRow() throws Exception
		{
			int bin;
			double delta;
			TraceBin binObject;
			
			try
			{
				if (pass == 0)
				{
					accumulated = Math.max(accumulated, offsetLength);
					
					return;
				}
				
				bin = (int) (offsetLength / binWidth);
				
				binObject = bins.get(bin);
				
				if (mirror)
				{
					bin *= 2;
					
					delta = receiverValues[receiverRow] - shotValues[shotRow];
					
					if (delta < 0.0)
					{
						bin++;
					}
					
					binObject = bins.get(bin);					
				}
				
				if (pass == 1)
				{
					binObject.count++;
				}
				else
				{
					if (binObject.count < binObject.indices.length)
					{
						binObject.indices[binObject.count] = rowIndex;
						
						binObject.count++;
					}					
				}
			}
			catch (Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void finish() throws Exception
		{		
		}	
	}
	
	protected class PickTableModel extends AbstractTableModel
	{
		public BinnedPicks data;
		
		private static final String[] labels;
		
		static
		{
			String[] decoded = new String[11];
			int count = 0;
			String source = "";
			int length = source.length();
			int chunkLength = '\b';
			int key = 108;
			int position = -1;
			boolean secondSource = false;
			char[] chars;
			int mask;
			
			while (true)
			{
				if (length == 0) break;
				position++;
				chars = source.substring(position, position + chunkLength).toCharArray();
				
				for (int n = 0; n < chars.length; n++)
				{
					switch (n % 7)
					{
						case 0:
							mask = 43;
							break;
						case 1:
							mask = 115;
							break;
						case 2:
							mask = 51;
							break;
						case 3:
							mask = 109;
							break;
						case 4:
							mask = 86;
							break;
						case 5:
							mask = 2;
							break;
						default:
							mask = 107;
							break;
					}
					
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				
				decoded[count++] = new String(chars).intern();
				
				position += chunkLength;
				
				if (position < length)
				{
					chunkLength = source.charAt(position);
					continue;
				}
				
				if (secondSource)
				{
					break;
				}
				
				// The remaining texts come from a second block with its own key
				secondSource = true;
				source = "";
				length = source.length();
				chunkLength = '\b';
				key = 52;
				position = -1;
			}
			
			labels = decoded;
		}
		
		public PickTableModel() 
		{
			super();
			
			data = new BinnedPicks();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}
		
		@Override
		public String getColumnName(int column)
		{	
			try
			{
				if (column == 0)
				{
					return labels[2];
				}
				else if (column == 1)
				{
					return labels[4];
				}
				else if (column == 2)
				{
					return labels[8];
				}
				else if (column == 3)
				{
					return labels[5];
				}
				
				return labels[10];
			}
			catch (Exception ex)
			{		
				ExceptionMonitor.add(ex);
			}
			
			return labels[10];	
		}

		@Override
		public int getRowCount()
		{
			return data.bins.size();
		}

		@Override
		public int getColumnCount()
		{		
			return 4;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			try
			{
				if ((rowIndex >= 0) && (rowIndex < data.bins.size()))
				{
					if (columnIndex == 0)
					{
						return Integer.toString((int) (0.5 + data.bins.get(rowIndex).start));
					}
					else if (columnIndex == 1)
					{
						return Integer.toString((int) (0.5 + data.bins.get(rowIndex).end));
					}
					else if (columnIndex == 2)
					{
						return Integer.toString(data.bins.get(rowIndex).count);
					}
					else if (columnIndex == 3)
					{
						if (!data.mirror)
						{
							return labels[1];
						}
						
						if (data.bins.get(rowIndex).side < 0)
						{
							return labels[9];
						}
						
						return labels[0];
					}
					
					return labels[6];
				}
				
				return labels[3];
			}
			catch (Exception ex)
			{		
				ExceptionMonitor.add(ex);
			}
			
			return labels[7];	
		}		
	}
	
	protected PickTableModel tableModel;
	
	protected JTextField binCountField;
	protected JCheckBox mirrorBox;
	protected JButton computeButton;
	protected JProgressBar progressBar;
	protected JButton nextButton;
	protected JButton previousButton;
	
	protected boolean suppressEvents;
	protected boolean broadcastOnly;
		
	protected TableWidget table;
	
	protected Ensemble ensemble;
	
	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	protected GenericObjectListener listener;

	public GenericObjectListener getListener()
	{
		return listener;
	}
	
	public PickingWidget(boolean showNavigation, boolean onlyBroadcast)
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		GridLayoutWidget gridPanel;
		int s = 0;
		
		tableModel = new PickTableModel();
		
		binCountField = new JTextField(texts[12]);
		mirrorBox = new JCheckBox(texts[3]);
		computeButton = new JButton(texts[9]);		
		progressBar = new JProgressBar();	
		nextButton = new JButton(texts[6]);
		previousButton = new JButton(texts[0]);
		
		suppressEvents = true;
		broadcastOnly = false;
		
		table = new TableWidget();
		ensemble = new Ensemble();

		listener = new GenericObjectListener();
		
		try
		{
			broadcastOnly = onlyBroadcast;
			
			gridPanel = createGridLayoutWidget(0, texts[8], 0);
			s = 0;
			
			gridPanel.addSimple(s++, new JLabel(texts[10]), binCountField);
			gridPanel.addSimple(s++, mirrorBox, new JLabel(texts[7]));
			gridPanel.addSimple(s++, computeButton, progressBar);	
			
			progressBar.setMaximum(100);	
			
			if (showNavigation)
			{
				gridPanel = createGridLayoutWidget(0, texts[2], 0);
				s = 0;
 
				gridPanel.addSimple(s++, previousButton, nextButton);	

				nextButton.addActionListener(this);				
				previousButton.addActionListener(this);	
			}
			
			computeButton.addActionListener(this);
			
			table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getTable().getSelectionModel().addListSelectionListener(this);
			table.getTable().setModel(tableModel);
			
			addComponent(table, 10);	
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
		}
		catch (Exception ex)
		{		
			ExceptionMonitor.add(ex);
		}		
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if (suppressEvents)
			{
				return;
			}
			
			if (e.getSource() != table.getTable().getSelectionModel())
			{
				return;
			}
			
			if (suppressEvents)
			{
				return;
			}
			
			if (broadcastOnly)
			{
				listener.broadcast(this, null);
				
				return;
			}
			
			updateEnsemble();
		}
		catch (Exception ex)
		{		
			ExceptionMonitor.add(ex);
		}		
	}

	public void updateEnsemble()
	{
		try
		{
			if (broadcastOnly)
			{
				return;
			}
			
			selectTraces(ensemble, true);
		}
		catch (Exception ex)
		{		
			ExceptionMonitor.add(ex);
		}		
	}
	
	public void selectTraces(Ensemble targetEnsemble, boolean broadcast)
	{
		int index;
		RefractionContext context;
		TraceBin bin;
		
		try
		{
			index = table.getTable().getSelectedRow();
			
			int binSize = tableModel.data.bins.size();
			
			targetEnsemble.clearTraces(false);
			
			if ((index < 0) || (index >= binSize))
			{
				return;
			}
			
			bin = tableModel.data.bins.get(index);
			
			context = RefractionContext.getInstance();
			
			context.ensemble_Indices(targetEnsemble, bin.indices, bin.count, true);
			
			targetEnsemble.sortInt(0, texts[11], texts[5], texts[1], texts[4]);
			
			if (broadcast)
			{
				listener.broadcast(this, null);
			}
		}
		catch (Exception ex)
		{		
			ExceptionMonitor.add(ex);
		}	
	}
	
	@Override
	public void setPercentDone(double value)
	{
		try
		{
			progressBar.setValue((int) value);
			progressBar.paintImmediately(0, 0, 600, 30);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void setMessage(String message)
	{	
	}
	
	public void runPicking()
	{	
		int traces;
		
		try
		{
			suppressEvents = true;
			
			traces = Tools_Widget.extractInteger(binCountField, 50, 1, 5000);
			
			tableModel.data.mirror = mirrorBox.isSelected();
			tableModel.data.scanTraces(this, traces);

			progressBar.setValue(0);

			tableModel.fireTableStructureChanged();

			progressBar.setValue(0);
			tableModel.fireTableStructureChanged();
			
			table.getTable().setRowSelectionInterval(0, 0);
			
			suppressEvents = false;
			
			updateEnsemble();
		}
		catch (Exception ex)
		{		
			ExceptionMonitor.add(ex);
		}	
	}
	
	public void selectNext(boolean updateNow)
	{	
		int index;
		
		try
		{
			int tableSize = tableModel.data.bins.size();

			if (tableSize < 1)
			{
				return;
			}
			
			index = table.getTable().getSelectedRow();
			
			if (index >= (tableSize - 1))
			{
				return;
			}

			suppressEvents = true;

			table.getTable().setRowSelectionInterval(index + 1, index + 1);
			
			suppressEvents = false;
			
			if (updateNow)
			{
				updateEnsemble();
			}
		}
		catch (Exception ex)
		{		
			ExceptionMonitor.add(ex);
		}
	}

	public void selectPrevious(boolean updateNow)
	{	
		int index;
		
		try
		{
			int tableSize = tableModel.data.bins.size();

			if (tableSize < 1)
			{
				return;
			}
			
			index = table.getTable().getSelectedRow();
			
			if (index < 1)
			{
				return;
			}
			
			suppressEvents = true;

			table.getTable().setRowSelectionInterval(index - 1, index - 1);
			
			suppressEvents = false;
			
			if (updateNow)
			{
				updateEnsemble();
			}
		}
		catch (Exception ex)
		{		
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev)
	{	
		try
		{
			if (ev.getSource() == computeButton)
			{
				runPicking();
				
				return;
			}
			
			if (ev.getSource() == previousButton)
			{
				selectPrevious(true);
				
				return;
			}
			
			if (ev.getSource() == nextButton)
			{
				selectNext(true);
				
				return;
			}
		}
		catch (Exception ex)
		{		
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] texts;
	
	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String source = "";
		int length = source.length();
		int chunkLength = '\b';
		int key = 81;
		int position = -1;
		boolean secondSource = false;
		char[] chars;
		int mask;
		
		while (true)
		{
			if (length == 0) break;
			position++;
			chars = source.substring(position, position + chunkLength).toCharArray();
			
			for (int n = 0; n < chars.length; n++)
			{
				switch (n % 7)
				{
					case 0:
						mask = 46;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 55;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 92;
						break;
				}
				
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			position += chunkLength;
			
			if (position < length)
			{
				chunkLength = source.charAt(position);
				continue;
			}
			
			if (secondSource)
			{
				break;
			}
			
			// The remaining texts come from a second block with its own key
			secondSource = true;
			source = "";
			length = source.length();
			chunkLength = '\u0005';
			key = 20;
			position = -1;
		}
		
		texts = decoded;
	}
}
