/*
 * Modal dialog that fills one column of a table with, for each row, the value of the nearest point
 * taken from the session's shot and receiver tables. The user picks the table's x, y and target
 * columns, plus a value column offered from the session's column names. On OK, the table's x, y
 * and target columns are queried. Each row's point is compared by squared distance with every shot
 * row and then every receiver row, and the winning row's value goes into the target cell. The
 * whole column is then written back to the database; the combos are filled at construction and
 * refilled each time the dialog is shown.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Listens to its own two buttons; the generic-object callback is left empty.
 */
public class NearestValueDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{

	protected String tableName;
	protected RefractionContext session;
	/**
	 * The static initializer has filled displayStrings before any instance exists, so these
	 * instance initializers can read it.
	 */
	protected JButton cancelButton = new JButton(displayStrings[11]);
	protected JButton okButton = new JButton(displayStrings[12]);
	/**
	 * Offers the session's column names for the chosen database; the selection names the value
	 * column read from both the shot and receiver tables.
	 */
	protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
	/**
	 * The target, x and y combos all list the columns of tableName.
	 */
	protected ComboStringListWrapper targetCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper xColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yColumnCombo = new ComboStringListWrapper();

	public NearestValueDialog(String tableName_)
	{
		super();
		try
		{
			tableName = tableName_;
			session = RefractionContext.getInstance();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// The grid holds three rows, one each for the x, y and target combos, numbered by rn.
			GridLayoutWidget gridWidget = mainLayout.createGridLayoutWidget(3, displayStrings[4], 0);
			int rn = 0;
			gridWidget.addSimple(rn++, new JLabel(displayStrings[2]), xColumnCombo);
			gridWidget.addSimple(rn++, new JLabel(displayStrings[0]), yColumnCombo);
			gridWidget.addSimple(rn++, new JLabel(displayStrings[10]), targetCombo);
			LinearLayoutWidget valueComboWidget = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, displayStrings[14], 0);
			valueComboWidget.addComponent(valueCombo, 0);

			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			buttonLayout.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// BorderLayout constraints for both panels are taken from displayStrings.
			getContentPane().add(mainLayout, displayStrings[13]);
			getContentPane().add(buttonLayout, displayStrings[15]);
			// Application-modal, so setVisible(true) in showDialog blocks until the dialog is
			// hidden or disposed.
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			// Packing happens before the combos are filled, and the packed width is then widened
			// by 200 pixels.
			pack();
			populateCombos();
			setSize(getSize().width + 200, getSize().height);
			setTitle(displayStrings[5]);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Refills the combos first so they reflect the current columns; a failure there still lets the
	 * dialog open.
	 */
	public void showDialog()
	{
		try
		{
			try
			{
				populateCombos();
			} catch (Exception e)
			{
			}
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Failures are reported to ExceptionMonitor and leave the combos with whatever they held
	 * before.
	 */
	protected void populateCombos()
	{
		try
		{
			String databaseName = session.getDatabaseName();
			ArrayList<String> valueColumns = session.getColumnNames(databaseName, true);
			valueCombo.setStringArray(valueColumns);

			ArrayList<String> columnNames = session.getDatabase().getColumnNames(tableName);
			targetCombo.setStringArray(columnNames);
			xColumnCombo.setStringArray(columnNames);
			yColumnCombo.setStringArray(columnNames);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns null when the session lookup throws.
	 */
	protected DatabaseConnection getDatabaseConnection()
	{
		try
		{
			return (RefractionContext.getInstance().getDatabase());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object content)
	{
	}

	/**
	 * Returns true only after the target column has been written back; actionPerformed closes the
	 * dialog on true and keeps it open on false.
	 */
	protected boolean computeNearestValues()
	{
		String cryptKey = DatabaseTabbedPane.getKeyPrefix();
		try
		{
			String valueColumnName = valueCombo.getSelectedString();
			String outputColumnName = targetCombo.getSelectedString();
			String xName = xColumnCombo.getSelectedString();
			String yName = yColumnCombo.getSelectedString();
			// The SELECT text is built from a format pattern in displayStrings, filled with the
			// three chosen columns and the table name.
			String selectStatement = String.format(displayStrings[16], xName, yName, outputColumnName, tableName + displayStrings[17], tableName);
			Table_Abstract table = session.getDatabase().query(tableName, selectStatement, Pecos.EMPTY_CELL_TEXT);

			int xIndex = table.column_indexOfColumn(xName);
			int yIndex = table.column_indexOfColumn(yName);
			int outputIndex = table.column_indexOfColumn(outputColumnName);

			Table_Abstract shotTable = session.shotTable();
			int shotXIndex = shotTable.column_indexOfColumn(displayStrings[6]);
			int shotYIndex = shotTable.column_indexOfColumn(displayStrings[3]);
			int shotValueIndex = shotTable.column_indexOfColumn(valueColumnName);
			shotTable.column_indexOfColumn(displayStrings[7]);

			Table_Abstract receiverTable = session.receiverTable();
			int receiverXIndex = receiverTable.column_indexOfColumn(displayStrings[9]);
			int receiverYIndex = receiverTable.column_indexOfColumn(displayStrings[1]);
			int receiverValueIndex = receiverTable.column_indexOfColumn(valueColumnName);
			receiverTable.column_indexOfColumn(displayStrings[8]);

			for (int row = 0; row < table.row_count(); ++row)
			{
				// 1.E50 exceeds any squared distance the loops can reasonably find, so the first
				// point examined always wins at first. If both tables are empty, minValue stays
				// 0.0 and that is written.
				double minDist = 1.E50;
				double minValue = 0.0;
				double x = table.getDouble(row, xIndex);
				double y = table.getDouble(row, yIndex);
				// A non-null key prefix ends the method with false before any row is written.
				if (cryptKey != null)
				{
					return false;
				}

				// Find the nearest source
				for (int shotRow = 0; shotRow < shotTable.row_count(); ++shotRow)
				{
					double dx = x - shotTable.getDouble(shotRow, shotXIndex);
					double dy = y - shotTable.getDouble(shotRow, shotYIndex);
					// Squared distance keeps the same ordering as true distance, so no square root
					// is needed. From (0,0), a shot at (3,4) gives 25 and a receiver at (1,1)
					// gives 2, so the receiver's value is kept.
					double dist = dx * dx + dy * dy;
					// The strict comparison keeps the earlier point on ties, so a receiver at
					// exactly a shot's distance does not replace it.
					if (dist < minDist)
					{
						minDist = dist;
						minValue = shotTable.getDouble(shotRow, shotValueIndex);
					}
				}
				// Find the nearest receiver
				for (int receiverRow = 0; receiverRow < receiverTable.row_count(); ++receiverRow)
				{
					double dx = x - receiverTable.getDouble(receiverRow, receiverXIndex);
					double dy = y - receiverTable.getDouble(receiverRow, receiverYIndex);
					double dist = dx * dx + dy * dy;
					if (dist < minDist)
					{
						minDist = dist;
						minValue = receiverTable.getDouble(receiverRow, receiverValueIndex);
					}
				}
				// Only the in-memory table changes here; the database sees the values after the
				// loop.
				table.putDouble(row, outputIndex, minValue);
			}
			// One update writes every row's computed value for the target column.
			session.getDatabase().updateColumn(table, outputColumnName);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				if (!computeNearestValues())
				{
					return;
				}
				dispose();
				return;
			}
			if (e.getSource() == cancelButton)
			{
				dispose();
				return;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static String[] displayStrings;
	/**
	 * Fills the 18 entries of displayStrings from two packed blocks, each with its own key and
	 * first chunk length.
	 */
	static
	{
		String[] decoded = new String[18];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 15;
		int pos = -1;
		int key = 23;
		boolean secondPart = false;
		while (true)
		{
			if (packedLength == 0) break;
			// ++pos skips the one-char length prefix. The first chunk covers indices 0 to 14,
			// index 15 holds the next length, and the next chunk starts at 16.
			char[] chars = packed.substring(++pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				// The mask cycles with period 7 over the position inside the chunk, restarting for
				// each chunk.
				switch (k % 7)
				{
					case 0:
						mask = 3;
						break;
					case 1:
						mask = 8;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 121;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 66;
						break;
				}
				// Each char is XORed with key^mask. For key 23 at k=0 that is 23^3 = 20.
				chars[k] ^= key ^ mask;
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(pos);
				continue;
			}
			// After the second block has been consumed, the loop ends.
			if (secondPart)
			{
				break;
			}
			// switch over to the second packed block, decoded with another key
			packed = "";
			packedLength = packed.length();
			chunkLength = 29;
			pos = -1;
			key = 78;
			secondPart = true;
		}
		displayStrings = decoded;
	}

}
