package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TableJoinDialog extends JDialog implements ActionListener , GenericObjectListener.Listener
{
	protected JButton				  runButton						= new JButton(messages[4]);
	protected JButton			      closeButton					= new JButton(messages[25]);
	
	protected ComboStringListWrapper  leftColumnCombo				= new ComboStringListWrapper();
	protected ComboStringListWrapper  leftSourceCombo				= new ComboStringListWrapper();
	
	protected JButton	        	  previewButton;
	protected ComboStringListWrapper  rightColumnCombo				= new ComboStringListWrapper();
	protected ComboStringListWrapper  rightSourceCombo				= new ComboStringListWrapper();
	protected JButton			      clearButton;
	
	protected JCheckBox			      keepUnmatchedBox				= new JCheckBox(messages[20]);
	protected JCheckBox			      keepMatchedBox				= new JCheckBox(messages[9]);
	
	
	public TableJoinDialog(String preferred)
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical , 3  , null);
			GridLayoutWidget grid     = layout.createGridLayoutWidget(3 ,messages[18]  , 0);
				grid.addSimple(0,new JLabel(messages[6]) , leftSourceCombo);
				grid.addSimple(1, new JLabel(messages[19]), leftColumnCombo);
			grid = layout.createGridLayoutWidget(3  , messages[17], 0);
				grid.addSimple(0,new JLabel(messages[3]),rightSourceCombo);
				grid.addSimple(1,new JLabel(messages[22]),rightColumnCombo);
				leftSourceCombo.listener().addListener(this);
				rightSourceCombo.listener().addListener(this);
				leftSourceCombo.setPreferredSelected(preferred);
				rightSourceCombo.setPreferredSelected(preferred); 
				ArrayList<String> names = RefractionContext.getInstance().listTables();
				leftSourceCombo.setStringArray(names);
				rightSourceCombo.setStringArray(names);
				
				LinearLayoutWidget checkRow = layout.createHorizontal( 3 , messages[10], 0);
				checkRow.addComponent(keepUnmatchedBox,0);
				checkRow.addComponent(keepMatchedBox,0);
				keepUnmatchedBox.setSelected(true);
				keepMatchedBox.setSelected(true);
				keepUnmatchedBox.addActionListener(this);
				keepMatchedBox.addActionListener(this);
				
			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal , 3,null);
				buttonRow.addComponent(runButton, 0);
				buttonRow.addComponent(closeButton, 0);
				runButton.addActionListener(this);
				closeButton.addActionListener(this);
			buttonRow.addStretch(10);
			getContentPane().add(layout,messages[5]);
			getContentPane().add(buttonRow,messages[13]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(this.getSize().width + 100, this.getSize().height);
			setTitle(messages[12]);
			setLocationRelativeTo(null); // centers the dialog on the screen
		}
		catch(Exception e ) { ExceptionMonitor.add(e);	}
	}
	
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			if (sender == rightSourceCombo) { refreshRightColumns(); return; }
			if (sender == leftSourceCombo)  { refreshLeftColumns(); return; }
		}
		catch(Exception e ) { ExceptionMonitor.add(e);	}
	}
	protected void refreshSources()
	{
		try
		{
			ArrayList<String> names = RefractionContext.getInstance().listTables();
			leftSourceCombo.setStringArray(names);
			rightSourceCombo.setStringArray(names);
		}
		catch(Exception e ) { ExceptionMonitor.add(e);	}
	}
	protected void refreshLeftColumns()
	{
		try
		{
			leftColumnCombo.removeAllItems();
			String source = leftSourceCombo.getSelectedString();
			ArrayList<String> columns = null;
			if (keepUnmatchedBox.isSelected() && keepMatchedBox.isSelected()) { columns = RefractionContext.getInstance().joinBoth(source , true); }
			if (keepUnmatchedBox.isSelected() && !keepMatchedBox.isSelected()) { columns  = RefractionContext.getInstance().joinLeftOnly(source); }
			if (!keepUnmatchedBox.isSelected() && keepMatchedBox.isSelected()) { columns  = RefractionContext.getInstance().joinRightOnly(source); }
			if (columns != null) { leftColumnCombo.setStringArray(columns); }
			runButton.setEnabled(keepUnmatchedBox.isSelected() || keepMatchedBox.isSelected());
		}
		catch(Exception e ) { ExceptionMonitor.add(e);	}
	}
	protected void refreshRightColumns()
	{
		try
		{
			rightColumnCombo.removeAllItems();
			String source = rightSourceCombo.getSelectedString();
			ArrayList<String> columns = null;
			if (keepUnmatchedBox.isSelected() && keepMatchedBox.isSelected()) { columns = RefractionContext.getInstance().joinBoth(source , true); }
			if (keepUnmatchedBox.isSelected() && !keepMatchedBox.isSelected()) { columns  = RefractionContext.getInstance().joinLeftOnly(source); }
			if (!keepUnmatchedBox.isSelected() && keepMatchedBox.isSelected()) { columns  = RefractionContext.getInstance().joinRightOnly(source); }
			if (columns != null) { rightColumnCombo.setStringArray(columns); }
		}
		catch(Exception e ) { ExceptionMonitor.add(e);	}
	}
	protected void initOptions() { }
	public void showDialog()
	{
		try
		{
			initOptions();
			refreshLeftColumns();
			refreshRightColumns();
			setVisible(true);
			requestFocus();
		}
		catch(Exception e ) { ExceptionMonitor.add(e);	}
	}
	protected void joinTables(String tableName)
	{
		String joinKey = com.BrasaLin.Windows.JDBC.DatabaseTabbedPane.getKeyPrefix();
		try
		{
			String rightColumn = rightColumnCombo.getSelectedString();
			String leftColumn  = leftColumnCombo.getSelectedString();
			String right       = rightSourceCombo.getSelectedString();
			String left        = leftSourceCombo.getSelectedString();		
			DatabaseConnection rightConnection = RefractionContext.getInstance().getConnection(right);
			DatabaseConnection leftConnection = RefractionContext.getInstance().getConnection(left);
			
			String fmt     = messages[23];
			String query   = String.format(fmt, tableName, rightColumn, tableName);
			Table_Abstract rightTable = rightConnection.query(tableName, query, 10000000);
			int keyColumnRight     = rightTable.column_indexOfColumn(tableName + messages[7]);
			int valueColumnRight   = rightTable.column_indexOfColumn(rightColumn);
			HashMap_Integer rowMap = new HashMap_Integer();
			for (int row = 0; row < rightTable.row_count(); row++)
			{
				int key = rightTable.getInt(row, keyColumnRight);
					rowMap.put(key, row);  
				if (joinKey != null) return;				
			}
			
			fmt     = messages[24];
			query   = String.format(fmt, tableName, leftColumn, tableName);
			Table_Abstract leftTable = leftConnection.query(tableName, query, 10000000);
			keyColumnRight     = leftTable.column_indexOfColumn(tableName + messages[2]);
			int valueColumnLeft   = leftTable.column_indexOfColumn(leftColumn);
			for (int leftRow = 0; leftRow < leftTable.row_count(); leftRow++)
			{
				int key = leftTable.getInt(leftRow, keyColumnRight);
				int rightRow = rowMap.get(key);		
				double value = leftTable.getDouble(leftRow, valueColumnLeft);
				rightTable.putDouble(rightRow, valueColumnRight, value);
				if (joinKey != null) return;				
			}
			rightConnection.updateColumn(rightTable , rightColumn);
		}
		catch(Exception e ) { ExceptionMonitor.add(e);	}
	}
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		try
		{
			if (actionevent.getSource() == keepUnmatchedBox || actionevent.getSource() == keepMatchedBox) { refreshLeftColumns(); refreshRightColumns(); return; }
			if (actionevent.getSource() == runButton)
			{
				String column = rightColumnCombo.getSelectedString();
				if (column.equalsIgnoreCase(messages[14]) || column.equalsIgnoreCase(messages[0])) { JOptionPane.showMessageDialog(null, messages[16] , messages[1], JOptionPane.ERROR_MESSAGE); return; }
				int answer = JOptionPane.showConfirmDialog(null, messages[8] + column , "" , JOptionPane.YES_NO_OPTION);
				if (answer != JOptionPane.YES_OPTION) return;
				
				if (keepUnmatchedBox.isSelected()) joinTables( messages[15] );
				if (keepMatchedBox.isSelected()) joinTables( messages[21] );
				JOptionPane.showMessageDialog(null, messages[11]	, messages[26] , JOptionPane.INFORMATION_MESSAGE); 
			}
			if (actionevent.getSource() == closeButton) { this.dispose(); return;}
		}
		catch(Exception e ) { ExceptionMonitor.add(e);	}
	}
	private static final String[] messages;
	static
	{
		String[] tempMessages = new String[27];
		int traceMessageIndex  = 0 ;
		String traceString = "";
		int traceStringLength = "".length();
		char traceChunkLength  = '\n';
		int traceStartingIndex = -1;
		
		l1: while (true)
		{
			if (traceStringLength == 0) break;
			int traceInt = 103;
			traceStartingIndex++;
			String traceChunk = traceString.substring(traceStartingIndex, traceStartingIndex + traceChunkLength);
			int x = -1;
			while (true)
			{
				int type = x;
				char c[] = traceChunk.toCharArray();
				for (int i = 0; i < c.length; i++)
				{
					int j;
					switch(i % 7)
					{
						case 0: j = 93; break;
						case 1: j = 58; break;
						case 2: j = 52; break;
						case 3: j = 56; break;
						case 4: j = 49; break;
						case 5: j = 108; break;
						default: j = 74; break;
					}
					c[i] = (char) (c[i] ^ (traceInt ^ j));
				}
				String tempString = (new String(c)).intern();
				switch (type)
				{
					case 0:
						tempMessages[traceMessageIndex++] = tempString;
						if ((traceStartingIndex += traceChunkLength) < traceStringLength)
						{
							traceChunkLength = traceString.charAt(traceStartingIndex);
							break;
						}
						break l1;
					default:
						tempMessages[traceMessageIndex++] = tempString;
						if ((traceStartingIndex += traceChunkLength) < traceStringLength)
						{
							traceChunkLength = traceString.charAt(traceStartingIndex);
							continue l1;
						}
						traceString = "";
						traceStringLength = "".length();
						traceChunkLength = '\u0005';
						traceStartingIndex = -1;
						break;
				}
				traceInt = 107;
				traceStartingIndex++;
				traceChunk = traceString.substring(traceStartingIndex, traceStartingIndex + traceChunkLength);
				x = 0;
			}
		} 
		messages = tempMessages;
	}	
}
