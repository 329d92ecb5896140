/*
 * A modal dialog that lets the user choose one column of the trace table held by the shared
 * refraction context and asks that context's trace data to export it. open() clears the exported
 * flag, refills the combo with the table's current column names and shows the dialog. Because the
 * dialog is application-modal, setVisible does not return until the dialog is hidden or disposed.
 * OK runs the export, sets the flag and disposes the dialog, while Cancel only disposes it. Any
 * exception goes to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ColumnExportDialog extends JDialog implements ActionListener
{
	private static final String[]	texts;

	// Decodes the packed string table: two blocks of length-prefixed entries, each block with its own key.
	static
	{
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\b';
		int position = -1;
		int key = 56;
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
					mask = 16;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 38;
					break;
				case 5:
					mask = 106;
					break;
				default:
					mask = 119;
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
			partLength = '\r';
			position = -1;
			key = 4;
			lastBlock = true;
		}
		texts = decoded;
	}

	protected JButton				okButton		= new JButton(texts[5]);
	protected JButton				cancelButton	= new JButton(texts[3]);
	protected ComboStringListWrapper	columnCombo		= new ComboStringListWrapper();

	/**
	 * Becomes true only after exportColumn has returned normally in the OK branch, and open()
	 * resets it to false. Callers can read it after open() returns to learn whether an export took
	 * place.
	 */
	public boolean			exported		= false;

	public ColumnExportDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = mainLayout.createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(texts[6]), columnCombo);
			columnCombo.setPreferredSelected(texts[0]);
			mainLayout.addStretch(10);

			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonRow.addComponent(okButton, 0);
			buttonRow.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonRow.addStretch(10);

			getContentPane().add(mainLayout, texts[4]);
			getContentPane().add(buttonRow, texts[1]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			// pack() sizes the dialog to its preferred size, and the next line widens that by 100
			// pixels while keeping the packed height.
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(texts[2]);
			this.setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void open()
	{
		try
		{
			exported = false;
			// The names are read again on every open, so the combo lists the columns the table has
			// at that moment rather than those it had when the dialog was built.
			ITraceTable table = RefractionContext.getInstance().getTraceData().traceTable();
			ArrayList<String> names = table.columns();
			columnCombo.setStringArray(names);
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected boolean canExport()
	{
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// The OK branch does not return. It falls through to the cancel check, which returns
			// because the source is not cancelButton, so dispose runs only once.
			if (event.getSource() == okButton)
			{
				RefractionContext.getInstance().getTraceData().traceTable();
				String column  = columnCombo.getSelectedString();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				boolean overwrite = false;
				RefractionContext.getInstance().getTraceData().exportColumn(column, overwrite);
				this.setCursor(Cursor.getDefaultCursor());
				// If exportColumn throws, this line is never reached, so exported stays false and
				// the dialog stays open for another attempt.
				exported = true;
				this.dispose();
			}

			if (event.getSource() != cancelButton)
				return;
			this.dispose();
		}
		catch (Exception e)
		{
			// Resets the wait cursor set in the OK branch, which would otherwise stay on after a
			// failed export.
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(e);
		}

	}

}
