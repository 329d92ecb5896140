/*
 * Collects the settings of a full-waveform inversion in a modal dialog and, on Run, turns them
 * into an FwiModel. The constructor lays the text fields out in three titled grids and wires both
 * buttons to actionPerformed. showDialog clears accepted and blocks in setVisible until run or
 * Cancel hides the dialog. run reads every field through Tools_Widget's extract helpers, each
 * given a default and two bounds, then calls the model's load, frequency, start-model, invert and
 * save steps in that order before handing the model to RefractionContext. Callers read accepted
 * after showDialog returns to learn whether a model was made.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.FWI.FwiModel;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The settings of an inversion of the project's shots: the model's name, its cells, the traces' time axis and
 * the frequencies and steps of the inversion. Run, it builds the model from the project, starts it from the
 * GLI session's picks (a linear increase with depth), inverts it, saves it and makes it the current one.
 */
public class InversionDialog extends JDialog implements ActionListener
{
	/** What is inverted. */
	public enum Kind
	{
		FWI3D
	}

	/** How the start model grows with depth. */
	public enum Mode
	{
		Linear
	}

	/**
	 * Set true only by run, after the model is saved and made current; showDialog resets it, so it
	 * describes the last showing only.
	 */
	public boolean accepted = false;

	/**
	 * The default texts are the same numbers run passes as defaults to the extract helpers, so an
	 * untouched field and a rejected one give the same value.
	 */
	protected JTextField nameField = new JTextField("fwi1");
	protected JTextField cellField = new JTextField("5");
	protected JTextField depthField = new JTextField("100");
	/**
	 * Interval and length are typed in milliseconds; run divides both by 1000, so 0.5 becomes
	 * 0.0005 and 500 becomes 0.5.
	 */
	protected JTextField intervalField = new JTextField("0.5");
	protected JTextField timeField = new JTextField("500");
	protected JTextField offsetField = new JTextField("0");
	protected JTextField gradientField = new JTextField("100");
	protected JTextField startField = new JTextField("5");
	protected JTextField stepField = new JTextField("5");
	protected JTextField countField = new JTextField("3");
	protected JTextField iterationField = new JTextField("2");
	protected JButton runButton;
	protected JButton cancelButton;

	public InversionDialog(Kind kind, Mode mode)
	{
		try
		{
			// Each createGridLayoutWidget call starts a new titled group, so row restarts at 0 for
			// each group.
			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);
			GridLayoutWidget grid = panel.createGridLayoutWidget(3, "Model", 0);
			int row = 0;
			grid.addSimple(row++, new JLabel("Name"), nameField);
			grid.addSimple(row++, new JLabel("Cell size (m)"), cellField);
			grid.addSimple(row++, new JLabel("Depth (m)"), depthField);
			grid.addSimple(row++, new JLabel("Velocity increase (m/s per 100 m)"), gradientField);
			grid = panel.createGridLayoutWidget(3, "Traces", 0);
			row = 0;
			grid.addSimple(row++, new JLabel("Sample interval (ms)"), intervalField);
			grid.addSimple(row++, new JLabel("Length (ms)"), timeField);
			grid.addSimple(row++, new JLabel("Minimum offset (m)"), offsetField);
			grid = panel.createGridLayoutWidget(3, "Inversion", 0);
			row = 0;
			grid.addSimple(row++, new JLabel("First frequency (Hz)"), startField);
			grid.addSimple(row++, new JLabel("Frequency step (Hz)"), stepField);
			grid.addSimple(row++, new JLabel("Frequencies"), countField);
			grid.addSimple(row++, new JLabel("Steps per frequency"), iterationField);
			LinearLayoutWidget buttons = panel.createHorizontal(3, null, 0);
			buttons.addStretch(10);
			runButton = buttons.createButton("Run", this, 0);
			cancelButton = buttons.createButton("Cancel", this, 0);
			panel.addStretch(10);
			setContentPane(panel);
			// Application-modal, so the setVisible(true) in showDialog blocks until the dialog is
			// hidden; HIDE_ON_CLOSE keeps the instance and its last entries for the next showing.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setTitle("Full-waveform inversion");
			setSize(420, 520);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		try
		{
			// Cleared before showing, so a cancelled or closed dialog reports false even after an
			// earlier successful run.
			accepted = false;
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Builds, inverts and saves the model of the settings and makes it the project's current one. */
	public void run()
	{
		try
		{
			// If nothing is left of the name after Tools_Strings.removeCrap, run shows a message
			// and returns with the dialog still open.
			String name = Tools_Strings.removeCrap(nameField.getText(), true);
			if (name.length() < 1)
			{
				JOptionPane.showMessageDialog(null, "Enter a name for the model", "Inversion", JOptionPane.ERROR_MESSAGE);
				return;
			}
			FwiModel model = new FwiModel(name);
			// Arguments in order: cell size, depth, sample interval and trace length (both divided
			// by 1000), and minimum offset.
			model.loadProject(Tools_Widget.extractDouble(cellField, 5, 0.1, 1000), Tools_Widget.extractDouble(depthField, 100, 1, 100000),
				Tools_Widget.extractDouble(intervalField, 0.5, 0.01, 100) / 1000.0, Tools_Widget.extractDouble(timeField, 500, 1, 100000) / 1000.0,
				Tools_Widget.extractDouble(offsetField, 0, 0, 100000));
			// The frequency step has a lower bound of 0, while the first frequency's lower bound
			// is 0.1 and the count's is 1.
			model.setFrequencies(Tools_Widget.extractDouble(startField, 5, 0.1, 1000), Tools_Widget.extractDouble(stepField, 5, 0, 1000), Tools_Widget.extractInteger(countField, 3, 1, 100));
			// The start model is made after the frequencies are set and before invert; the
			// gradient is read as a double and narrowed to float.
			model.createStartModel((float) Tools_Widget.extractDouble(gradientField, 100, 0, 10000), true);
			model.invert(Tools_Widget.extractInteger(iterationField, 2, 1, 1000));
			model.save();
			// The model becomes current only after save returns; an exception in any earlier step
			// goes to ExceptionMonitor and leaves accepted false and the dialog open.
			RefractionContext.getInstance().setFwiModel(model);
			accepted = true;
			setVisible(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == runButton)
			{
				// run works on the event thread, so the wait cursor stays up while it blocks; run
				// catches its own exceptions, so the reset after it is reached.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				run();
				setCursor(Cursor.getDefaultCursor());
			}
			if (e.getSource() == cancelButton)
				setVisible(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
