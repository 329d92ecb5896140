/*
 * Builds a modal information dialog that counts, for layers 1 to 9, the shot and receiver rows
 * holding a non-zero value in that layer's delay-time column. Only layers with some count are
 * listed, or a single line saying no station has delay times. The constructor shows the dialog
 * itself and blocks until the pane's button disposes it.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Tells how many shot and receiver stations have delay times in each layer after the delay times were applied.
 */
public class ConfirmationDialog extends JDialog
{
	public ConfirmationDialog()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			StringBuilder text = new StringBuilder();
			for (int layer = 1; layer < 10; layer++)
			{
				int shots = count(context.shotTable(), Pecos.getColNameDT(layer));
				int receivers = count(context.receiverTable(), Pecos.getColNameDT(layer));
				if (shots + receivers > 0)
					text.append("Layer " + layer + ": " + shots + " shots, " + receivers + " receivers\n");
			}
			setTitle("Delay times applied");
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			JOptionPane pane = new JOptionPane(text.length() > 0 ? text.toString() : "No station has delay times", JOptionPane.INFORMATION_MESSAGE);
			// A change of the pane's value, as when OK is pressed, disposes the dialog; without
			// this listener the button would not close it.
			pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, event -> dispose());
			setContentPane(pane);
			pack();
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static int count(Table_Abstract table, String columnName) throws Exception
	{
		// A null table or a missing column gives -1, so the loop never runs and the count is 0.
		int column = (table == null) ? -1 : table.column_indexOfColumn(columnName);
		int count = 0;
		for (int row = 0; column >= 0 && row < table.row_count(); row++)
		{
			// Zero counts as no delay time: column values 0, 12.5, 0, 3 give a count of 2.
			if (table.getDouble(row, column) != 0.0)
				count++;
		}
		return count;
	}
}
