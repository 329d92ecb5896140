package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.JDBC.TraceTableExportAction;
import com.BrasaLin.Action.Import.TraceTableCsvImport;
import com.BrasaLin.Action.JDBC.TraceColumnUpdateAction;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.Shared.MenuButton;
import com.BrasaLin.Windows.Shared.MenuButton.MenuItemListener;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TraceTablePanel extends LinearLayoutWidget implements ActionListener, MenuItemListener, Messenger.Listener, ApplicationPanel
{
	protected TableWidget tableWidget;
	protected JButton detailsButton;
	protected JButton reloadButton;
	protected JButton jdbcButton;
	protected JButton viewButton;
	protected JTextField rowField = new JTextField("");
	protected JProgressBar progressBar = new JProgressBar();
	protected JCheckBox autoRefreshBox;
	protected MenuButton actionSelector;
	protected String exportCommand;
	protected String importCommand;
	protected String refreshCommand;
	protected String clearCommand;
	protected Timer refreshTimer;
	protected ExportDialog resultsPanel;
	protected ColumnFillDialog detailsDialog;
	private static final String[] strings;
	// decodes the obfuscated UI strings, two blocks with different keys
	static
	{
		String[] decoded = new String[26];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '\r';
		int position = -1;
		int key = 13;
		boolean lastBlock = false;
		for(;;)
		{
			if(encodedLength == 0) break;
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 102;
					break;
				case 2:
					mask = 74;
					break;
				case 3:
					mask = 29;
					break;
				case 4:
					mask = 17;
					break;
				case 5:
					mask = 84;
					break;
				default:
					mask = 35;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += segmentLength) < encodedLength)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}
			if(lastBlock)
			{
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			segmentLength = '\u0005';
			position = -1;
			key = 32;
			lastBlock = true;
		}
		strings = decoded;
	}
	@Override
	public String getTitle()
	{
		return strings[18];
	}
	@Override
	public String getSubtitle()
	{
		return strings[24];
	}
	@Override
	public String getDescription()
	{
		return strings[21];
	}
	@Override
	public boolean isClosable()
	{
		return true;
	}
	public TraceTablePanel()
	{
		super(Direction.Vertical, 3, null);
		autoRefreshBox = new JCheckBox(strings[3]);
		exportCommand = strings[5];
		importCommand = strings[17];
		refreshCommand = strings[1];
		clearCommand = strings[4];
		refreshTimer = new Timer(3600 * 1000, this);
		
		try
		{
			LinearLayoutWidget controlPanel = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			reloadButton = controlPanel.createButton(strings[25], this, 0);
			jdbcButton = controlPanel.createButton(strings[8], this, 0);
			jdbcButton.setToolTipText(strings[15]);
			viewButton = controlPanel.createButton(strings[2], this, 0);
			detailsButton = controlPanel.createButton(strings[22], this, 0);
			controlPanel.createLabel(strings[19], 4, 0);
			controlPanel.addComponent(rowField, 2);
			rowField.addActionListener(this);
			controlPanel.addStretch(10);
			actionSelector = new MenuButton(null, strings[11], this);
			actionSelector.addItem(refreshCommand);
			actionSelector.addItem(clearCommand);
			actionSelector.addItem(exportCommand);
			actionSelector.addItem(importCommand);
			controlPanel.addComponent(actionSelector, 0);
			autoRefreshBox.setSelected(false);
			controlPanel.addComponent(autoRefreshBox, 0);
			tableWidget = new TableWidget();
			addComponent(tableWidget, 10);
			reloadTable();
			
			Messenger.singleton().addListener(this);
			refreshTimer.start();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void handleMessenger(Messenger.Message message, Object obj, Object userObject)
	{
		try
		{
			if(message == Messenger.Message.PickColumnAdded
					|| message == Messenger.Message.TraceTableReloaded)
			{
				reloadTable();
			}
			else if(message == Messenger.Message.PicksChanged)
			{
				JTable table = tableWidget.getTable();
				TableModel tableModel = table.getModel();
				if(tableModel == null)
				{
					reloadTable();
				}
				else if(tableWidget.getTable().getModel() instanceof TraceTableModel)
				{
					TraceTableModel traceTableModel = (TraceTableModel)tableWidget.getTable().getModel();
					traceTableModel.fireTableDataChanged();
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void onItemSelected(MenuButton menuButton, String item)
	{
		int controlFlag = Counter.Flags.getFlag();
		try
		{
			RefractionContext.getInstance();
			if(item.equalsIgnoreCase(refreshCommand))
			{
				RefractionContext.getInstance().reload();
				
				JOptionPane.showMessageDialog(
						this, 
						strings[7]);
			}
			if(item.equalsIgnoreCase(clearCommand))
			{
				boolean dirty = RefractionContext.getInstance().isDirty();
				if(dirty)
				{
					JOptionPane.showMessageDialog(
							this, 
							strings[13]);
				}
				// the error message is skipped after the dirty notice only when the control flag is set
				if(!dirty || controlFlag == 0)
				{
					JOptionPane.showMessageDialog(
							this, 
							strings[10], 
							strings[0], 
							JOptionPane.ERROR_MESSAGE);
				}
				reloadTable();
			}
			if(item.equalsIgnoreCase(exportCommand))
			{
				TraceTableExportAction action = new TraceTableExportAction();
				action.parameters.string_put(strings[14], strings[20]);
				RefractionContext.getInstance().runAction(action);
			}
			if(item.equalsIgnoreCase(importCommand))
			{
				TraceTableCsvImport action = new TraceTableCsvImport();
				action.parameters.string_put(strings[9], strings[23]);
				RefractionContext.getInstance().runAction(action);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	protected void scrollToRow()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			int rowNumber = Tools_Widget.extractInteger(rowField, 0, 0, 1000000000);
			JTable table = tableWidget.getTable();
			Rectangle rectangle = table.getCellRect(rowNumber, 0, true);
			table.scrollRectToVisible(rectangle);
		}
		catch(Exception e)
		{
		}
	}
	protected void reloadTable()
	{
		try
		{
			tableWidget.getTable().setModel(new DefaultTableModel());
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable_Wrapper wrapper = context.getTraceData();
			ITraceTable traceTable = wrapper.traceTable();
			TraceTableModel model = new TraceTableModel(traceTable);
			tableWidget.getTable().setModel(model);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	protected void showResults()
	{
		try
		{
			if(resultsPanel == null)
			{
				resultsPanel = new ExportDialog();
			}
			resultsPanel.showDialog();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if(event.getSource() == refreshTimer)
			{
				if(autoRefreshBox.isSelected())
				{
					RefractionContext context = RefractionContext.getInstance();
					context.reload();
				}
			}
			else if(event.getSource() == rowField)
			{
				scrollToRow();
			}
			else if(event.getSource() == viewButton)
			{
				showResults();
			}
			else if(event.getSource() == detailsButton)
			{
				if(detailsDialog == null)
				{
					detailsDialog = new ColumnFillDialog();
				}
				detailsDialog.open();
				reloadTable();
			}
			else if(event.getSource() == jdbcButton)
			{
				SqlQueryDialog queryDialog = new SqlQueryDialog(strings[16], null, strings[12], null);
				if(!queryDialog.confirmed) return;
				String sql = queryDialog.sqlResult;
				TraceColumnUpdateAction action = new TraceColumnUpdateAction();
				action.parameters.string_put(strings[6], sql);
				RefractionContext.getInstance().runAction(action);
			}
			else if(event.getSource() == reloadButton)
			{
				reloadTable();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
