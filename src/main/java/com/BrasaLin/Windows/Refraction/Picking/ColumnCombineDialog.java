package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnCombineDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	private static final String[]	texts;

	// Decodes the packed string table: two blocks of length-prefixed entries, each block with its own key.
	static
	{
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u000e';
		int position = -1;
		int key = 102;
		boolean lastBlock = false;
		while (true)
		{
			if (packedLength == 0) break;
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 75;
					break;
				case 4:
					mask = 20;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 28;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength)
			{
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = "".length();
			partLength = '+';
			position = -1;
			key = 20;
			lastBlock = true;
		}
		texts = decoded;
	}

	protected JButton			okButton			= new JButton(texts[6]);
	protected JButton			cancelButton		= new JButton(texts[15]);
	protected JTextField		scaleField			= new JTextField(texts[18]);
	protected JTextField		defaultValueField	= new JTextField("");
	protected ComboStringListWrapper	firstColumnCombo	= new ComboStringListWrapper();
	protected ComboStringListWrapper	secondColumnCombo	= new ComboStringListWrapper();
	protected ComboStringListWrapper	targetColumnCombo	= new ComboStringListWrapper();
	protected JProgressBar		progressBar			= new JProgressBar();
	protected JCheckBox			skipNonPositiveBox	= new JCheckBox(texts[4]);
	public boolean				finished			= false;

	protected static ColumnCombineDialog instance		= null;

	public static ColumnCombineDialog getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new ColumnCombineDialog();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return instance;
	}

	protected boolean resultReady = false;

	protected ColumnCombineDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = mainLayout.createGridLayoutWidget(3, texts[2], 0);

			{
				int row = 0;
				grid.addSimple(row++, new JLabel(texts[9]), firstColumnCombo);
				grid.addSimple(row++, new JLabel(texts[8]), secondColumnCombo);
				grid.addSimple(row++, new JLabel(texts[13]), scaleField);
				grid.addSimple(row++, new JLabel(texts[0]), targetColumnCombo);
				grid.addSimple(row++, new JLabel(texts[17]), defaultValueField);
			}

			mainLayout.createLabel(texts[12], 2, 0);
			mainLayout.addComponent(skipNonPositiveBox, 0);
			skipNonPositiveBox.setSelected(true);

			progressBar.setMaximum(1000);
			mainLayout.addComponent(progressBar, 0);

			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonRow.addComponent(okButton, 0);
			buttonRow.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonRow.addStretch(10);

			getContentPane().add(mainLayout, texts[10]);
			getContentPane().add(buttonRow, texts[3]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(texts[14]);
			this.setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == cancelButton)
			{
				if (resultReady)
					RefractionController.getInstance().requestPicks();
				resultReady = false;
				this.dispose();
				return;
			}

			float scale = (float) Tools_Widget.extractDouble(scaleField, 0.0, -20000000, 20000000);
			float defaultValue = (float) Tools_Widget.extractDouble(defaultValueField, 0.0, -20000000, 20000000);

			if (event.getSource() != okButton)
				return;

			boolean skipNonPositive = skipNonPositiveBox.isSelected();
			ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
			String firstColumn = firstColumnCombo.getSelectedString();
			String secondColumn = secondColumnCombo.getSelectedString();
			String targetColumn = targetColumnCombo.getSelectedString();
			int answer = JOptionPane.showConfirmDialog(this, texts[7] + targetColumn + "", texts[16],
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);

			if (answer == 0)
			{
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				int firstIndex = table.column_indexOfColumn(firstColumn);
				int secondIndex = table.column_indexOfColumn(secondColumn);
				int targetIndex = table.column_indexOfColumn(targetColumn);

				for (long row = 0; row < table.rowCount(); row++)
				{
					float first = table.getFloat(row, firstIndex);
					float second = table.getFloat(row, secondIndex);
					float value = defaultValue;
					if (!skipNonPositive || first > 0 && second > 0)
					{
						value = first + scale * second;
					}
					table.putFloat(row, targetIndex, value);
					if (row % 100000 == 0)
					{
						double percent = 100.0 * row / table.rowCount();
						this.setPercentDone(percent);
					}
				}
				resultReady = true;
				finished = true;
				this.setCursor(Cursor.getDefaultCursor());
				progressBar.setValue(0);

				JOptionPane.showMessageDialog(null, texts[11] + targetColumn, texts[1],
						JOptionPane.ERROR_MESSAGE);
			}

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void setPercentDone(double percent)
	{
		try
		{
			percent = Math.max(percent, 0.0);
			percent = Math.min(percent, 99.99);

			progressBar.setValue((int) (10.0 * percent));
			progressBar.paintImmediately(0, 0, 500, 30);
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

	protected void loadColumns()
	{
		try
		{
			ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
			ArrayList<String> names = table.columns(texts[5]);
			firstColumnCombo.setStringArray(names);
			secondColumnCombo.setStringArray(names);
			targetColumnCombo.setStringArray(names);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void open(String title)
	{
		try
		{
			resultReady = false;
			finished = false;
			loadColumns();
			progressBar.setValue(0);
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

}
