/*
 * Panel with three controls for the project's VNS model. The first is a label describing the
 * model, refreshed by the reload button. The second is a checkbox mirrored in the static
 * cancelFlag, which other code reads through getCancelFlag. The third is a button that loads one
 * shot into a VelocityModelBuilder, runs it and reports how many traces it produced. All three
 * controls send their events to actionPerformed, which branches on the event source.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.VnsModel;
import com.BrasaLin.WaveEquation.VelocityModelBuilder;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The options of the VNS tomography: the model of the project (its nodes and layers, reloaded on demand),
 * whether the header-value updates stop, and the wave-equation modelling of a shot through the model.
 */
public class TomographyOptionsPanel extends JPanel implements ApplicationPanel, ActionListener
{
	/**
	 * Static, so all instances share it and it keeps its value after the panel closes; 1 means
	 * stop, 0 means go on.
	 */
	protected static int cancelFlag = 0;

	protected JLabel modelLabel = new JLabel();
	protected JButton reloadButton = new JButton("Reload model");
	protected JCheckBox cancelCheck = new JCheckBox("Stop header-value updates");
	protected JTextField shotField = new JTextField("1");
	protected JButton modelButton = new JButton("Wave-equation model of the shot");
	protected JLabel modelResult = new JLabel(" ");
	protected VelocityModelBuilder builder = new VelocityModelBuilder();

	public TomographyOptionsPanel()
	{
		super(new BorderLayout());
		try
		{
			JPanel rows = new JPanel(new GridLayout(6, 1));
			rows.add(modelLabel);
			rows.add(reloadButton);
			rows.add(cancelCheck);
			rows.add(shotField);
			rows.add(modelButton);
			rows.add(modelResult);
			modelButton.addActionListener(this);
			add(rows, BorderLayout.NORTH);
			// A new panel takes its checkbox state from the shared flag, so reopening shows the
			// current setting.
			cancelCheck.setSelected(cancelFlag != 0);
			reloadButton.addActionListener(this);
			cancelCheck.addActionListener(this);
			showModel();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Non-zero when the header-value updates are to stop. */
	public static int getCancelFlag()
	{
		return cancelFlag;
	}

	protected void showModel()
	{
		// getVnsModel is asked only when a project is loaded; no project and a null model both
		// give the no-model text.
		VnsModel model = RefractionContext.getInstance().isProjectLoaded() ? RefractionContext.getInstance().getVnsModel() : null;
		if (model == null)
			modelLabel.setText("No VNS model in the project");
		else
			modelLabel.setText(String.format("VNS model: %d by %d nodes, %d layers", (int) model.getNumEnsembles(), model.getNumTraces(), model.getLayerDepths().length));
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == reloadButton)
				showModel();
			else if (event.getSource() == cancelCheck)
				cancelFlag = cancelCheck.isSelected() ? 1 : 0;
			else if (event.getSource() == modelButton)
			{
				// The shot is loaded into the builder's input ensemble before process runs; text
				// that is not an integer throws NumberFormatException, which is caught below, and
				// the builder is not run.
				RefractionContext.getInstance().ensemble_Shot(builder.getInputEnsemble(), Integer.parseInt(shotField.getText().trim()), true);
				builder.process();
				modelResult.setText(builder.getOutputEnsemble().traceCount() + " modelled traces");
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "VNS tomography options";
	}

	@Override
	public String getSubtitle()
	{
		return "The VNS model of the project";
	}

	@Override
	public String getDescription()
	{
		return "The VNS model of the project and the header-value update options";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}
