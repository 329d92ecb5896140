package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * Edits where the values of a layer of a delay model come from: the layer's position and kind above a tab for each
 * quantity the layer uses, with the choice of a model or the database and of an ASCII table.
 */
public class LayerCommand
{
	protected LayerModel layer;

	public LayerCommand(LayerModel layer)
	{
		this.layer = layer;
	}

	public void execute()
	{
		try
		{
			JDialog dialog = new JDialog();
			JTabbedPane tabs = new JTabbedPane();
			for (DelayNodeKind kind : this.layer.getEnabledTypes())
			{
				tabs.addTab(kind.name(), new ModelSelectionPanel(this.layer, kind, true));
				tabs.addTab(kind.name() + " (ASCII table)", new ModelSelectPanel(this.layer, kind));
			}
			ModelChoiceWidget choice = new ModelChoiceWidget();
			choice.selectModel(this.layer);
			dialog.getContentPane().add(choice, BorderLayout.NORTH);
			dialog.getContentPane().add(tabs, BorderLayout.CENTER);
			dialog.setTitle(this.layer.getLabel());
			dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setSize(700, 400);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
