/*
 * Shows, as text, the context's hybrid GLI/delay-time model: its layer names, its current name and
 * the size of its delay-time collection. The text is filled only by refresh, which the Refresh
 * button calls and which other code can call directly; until then the area stays empty.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The state of the hybrid GLI/delay-time model: its refractions, the current one and the stations of its
 * delay times.
 */
public class InfoPanel extends JPanel implements ActionListener
{
	protected JTextArea text = new JTextArea();
	protected JButton refreshButton = new JButton("Refresh");

	public InfoPanel()
	{
		super(new BorderLayout());
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
		add(refreshButton, BorderLayout.SOUTH);
		refreshButton.addActionListener(this);
	}

	public void refresh()
	{
		HybridGliModel model = RefractionContext.getInstance().hybridGliModel();
		text.setText("Refractions: " + model.layerNames() + "\nCurrent: " + model.getCurrentName()
				+ "\nStations with delay times: " + model.getDelayTime().size());
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Exceptions from refresh are reported here, but they propagate when refresh is called
		// directly.
		try
		{
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
