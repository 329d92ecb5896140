/*
 * Adds a sub-menu to the given parent menu and handles all its items from one actionPerformed.
 * That method compares the event source with each stored item, then opens the matching dialog,
 * hands an action to the refraction context, or builds the wizard. The wizard's first three pages
 * share one run-choices object and its last four share one datum-choices object, so each group of
 * pages edits the state read from it.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder;
import com.BrasaLin.Action.Refraction.DelayTime.SegyDelayTimeExporter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRunChoices;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeParametersPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSelectionPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ElevationSourceWidget;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ModelNamePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ModifyOptionsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoiceWidget;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The sub-menu of the delay-time menu: the delay-time option, refraction, bin-grid and velocity dialogs, the wizard,
 * the SEG-Y export of the layer velocities and the velocity grid of the first layer.
 */
public class DelayTimeToolsMenu implements ActionListener
{
	protected JMenu menu = new JMenu("Delay-time tools");
	/**
	 * The items are kept as fields because actionPerformed identifies a click by reference
	 * equality with them.
	 */
	protected JMenuItem optionsItem, refractionItem, applyItem, velocityItem, exportItem, wizardItem, gridItem;

	public DelayTimeToolsMenu(JMenu parent)
	{
		try
		{
			parent.add(this.menu);
			// createItem appends, so the order of these calls is the order the items appear in the
			// sub-menu.
			this.optionsItem = createItem("Delay-time options...");
			this.refractionItem = createItem("Refraction delay times...");
			this.applyItem = createItem("Apply delay times to the bin grid...");
			this.velocityItem = createItem("Velocity list...");
			this.exportItem = createItem("Export the layer velocities to SEG-Y");
			this.wizardItem = createItem("Delay-time wizard...");
			this.gridItem = createItem("Build the first layer's velocity grid from the picks");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem createItem(String label)
	{
		JMenuItem item = new JMenuItem(label);
		// Each item gets this object as its listener, so a new item made here also needs a branch
		// in actionPerformed, or clicking it does nothing.
		item.addActionListener(this);
		this.menu.add(item);
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// A source matching no item falls through silently; an exception from any dialog or
			// action is logged instead of reaching Swing.
			if (event.getSource() == this.optionsItem)
				new DelayTimeOptionsDialog().showDialog();
			else if (event.getSource() == this.refractionItem)
				new RefractionDelayTimeDialog(true, true, false).showDialog();
			else if (event.getSource() == this.applyItem)
				new DelayTimeApplyDialog();
			else if (event.getSource() == this.velocityItem)
				new VelocityListDialog();
			else if (event.getSource() == this.exportItem)
				RefractionContext.getInstance().runAction(new SegyDelayTimeExporter());
			else if (event.getSource() == this.wizardItem)
				showWizard();
			else if (event.getSource() == this.gridItem)
				RefractionContext.getInstance().runAction(new DelayTimeGridBuilder());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The delay-time wizard: the quantity and its source, the options and the layer and datum of the model.
	 */
	protected void showWizard()
	{
		// choices is shared by the quantity, source and options pages; model is shared by the
		// model, datum, elevation and refractor pages.
		DelayTimeRunChoices choices = new DelayTimeRunChoices();
		DelayTimeDatumChoices model = new DelayTimeDatumChoices();
		ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
		// Pages appear in the wizard in the order they are added.
		pages.add(new WizardDialog.WizardPage(new DelayTimeSelectionPanel(choices), "Quantity", "The quantity and layer to work on"));
		pages.add(new WizardDialog.WizardPage(new DelayTimePage(choices), "Source", "Where the values come from and how they are filtered"));
		pages.add(new WizardDialog.WizardPage(new ModifyOptionsPage(choices), "Options", "What the run modifies"));
		pages.add(new WizardDialog.WizardPage(new ModelNamePage(model), "Model", "The name of the model"));
		pages.add(new WizardDialog.WizardPage(new DelayTimeParametersPage(model), "Datum", "The datum and the layer parameters"));
		pages.add(new WizardDialog.WizardPage(new ElevationSourceWidget(model), "Elevations", "Where the elevations come from"));
		pages.add(new WizardDialog.WizardPage(new RefractorChoiceWidget(model), "Refractor", "Which refractor the delay times use"));
		new WizardDialog(pages, "Delay-time wizard", 700, 550).showDialog();
	}
}
