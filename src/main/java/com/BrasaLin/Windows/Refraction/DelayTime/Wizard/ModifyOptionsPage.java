/*
 * Wizard page that shows the name and value of a DelayTimeRunChoices and offers radio-button
 * options whose captions depend on its weathering and elevation flags. onLeave refreshes the
 * labels and sets up the buttons, and applySettings turns the selected button into a ModifyTarget
 * stored back on the same model. Both methods test the flags in the same order, and a later
 * matching test overrides an earlier one in each. isComplete always returns true and getListener
 * returns null.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRunChoices;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRunChoices.ModifyTarget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class ModifyOptionsPage extends LinearLayoutWidget implements WizardPage
	{
	
	protected DelayTimeRunChoices delayTimeModel;
	protected JLabel nameLabel = new JLabel("");
	protected JLabel valueLabel = new JLabel("");
	protected JRadioButton firstOptionButton = new JRadioButton("");
	protected JRadioButton secondOptionButton = new JRadioButton("");
	protected JRadioButton thirdOptionButton = new JRadioButton("");	


	/**
	 * Lays out a two-row grid for name and value, a gap, then a vertical column of the three radio
	 * buttons.
	 */
	public ModifyOptionsPage(DelayTimeRunChoices delayTimeModel)
		{super(Direction.Vertical, 3, null);
		try
			{
			this.delayTimeModel = delayTimeModel;
			
			// Only the value labels are red; the captions beside them keep the default color.
			nameLabel.setForeground(Color.red);
			valueLabel.setForeground(Color.red);
			
			GridLayoutWidget grid = createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(labels[0]), nameLabel);
			grid.addSimple(1, new JLabel(labels[9]), valueLabel);
			
			createGapLabel(12);
			
			// Putting the buttons in one ButtonGroup makes selecting one deselect the others.
			ButtonGroup buttonGroup = new ButtonGroup();
			LinearLayoutWidget layoutWidget = createLinearLayoutWidget(Direction.Vertical, 3, null, 10);

			{	
			layoutWidget.addComponent(firstOptionButton, 0);				
			buttonGroup.add(firstOptionButton);
			}
			{
			layoutWidget.addComponent(secondOptionButton, 0);		
			buttonGroup.add(secondOptionButton);
			}
			{
			layoutWidget.addComponent(thirdOptionButton, 0);		
			buttonGroup.add(thirdOptionButton);
			}
			layoutWidget.addStretch(10);
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}
		}

	/* (non-Javadoc)
	 * @see com.BrasaLin.Windows.Wizard.WizardPage#reloadData()
	 */
	@Override
	public void onEnter()
		{
		
		
		}
	
	/* (non-Javadoc)
	 * @see com.BrasaLin.Windows.Wizard.WizardPage#getListener()
	 */
	@Override
	public GenericObjectListener getListener()
		{
		return null;
		}
	

	/* (non-Javadoc)
	 * @see com.BrasaLin.Windows.Wizard.WizardPage#isPageValid()
	 */
	@Override
	public boolean isComplete()
		{
		return true;
		}
	
	/* (non-Javadoc)
	 * @see com.BrasaLin.Windows.Wizard.WizardPage#applyChoice()
	 */
	@Override
	public void applySettings()
		{
		try
			{
			// Starting from Nothing means that when no flag is set, or the selected button matches
			// no enabled case, the model ends with Nothing. Each later matching block overwrites
			// the result: with weatheringEnabled true, elevationsEnabled true, elevationStage 0
			// and the first button selected, the first block sets ModifyWeathering and the second
			// replaces it with ModifyElevations.
			delayTimeModel.modifyTarget = ModifyTarget.Nothing;
			if(delayTimeModel.weatheringEnabled)
				{
				if(firstOptionButton.isSelected())
					{delayTimeModel.modifyTarget = ModifyTarget.ModifyWeathering;}
				}
		
			
			// elevationStage splits into two cases: at 0 or below, the first button means
			// ModifyElevations; at 1 or above, the second button does.
			if(delayTimeModel.elevationsEnabled && delayTimeModel.elevationStage <= 0)
				{
				if(firstOptionButton.isSelected())
					{delayTimeModel.modifyTarget = ModifyTarget.ModifyElevations;}
				}

			if(delayTimeModel.elevationsEnabled && delayTimeModel.elevationStage >= 1)
				{
				if(secondOptionButton.isSelected())
					{delayTimeModel.modifyTarget = ModifyTarget.ModifyElevations;}
				}


			// With alternate elevations enabled, the second button also maps to ModifyElevations.
			if(delayTimeModel.alternateElevationsEnabled)
				{
				if(secondOptionButton.isSelected())
					{delayTimeModel.modifyTarget = ModifyTarget.ModifyElevations;}
				}
			
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}
		}
	
	/* (non-Javadoc)
	 * @see com.BrasaLin.Windows.Wizard.WizardPage#updateView()
	 */
	@Override
	public void onLeave()
		{
		try {
		// The value text comes from getValueText on the model each time, so the page reflects the
		// model at the time of the call.
		nameLabel.setText(delayTimeModel.name);
		valueLabel.setText(delayTimeModel.getValueText());
		
		// All buttons are hidden first, so only the flag blocks below reveal any; with no flag
		// set, none are shown.
		firstOptionButton.setVisible(false);
		secondOptionButton.setVisible(false);
		thirdOptionButton.setVisible(false);

		// The first button is preselected, so applySettings without a user change picks the first
		// option's target for whichever case is active.
		firstOptionButton.setSelected(true);
		
		if(delayTimeModel.weatheringEnabled)
			{
			firstOptionButton.setText(labels[8]);
			secondOptionButton.setText(labels[4]);
			firstOptionButton.setVisible(true);
			secondOptionButton.setVisible(true);
			}
		
		// When several flags are true, each matching block overwrites the captions of the earlier
		// one, so the last matching block's captions are shown, in the same order applySettings
		// uses.
		if(delayTimeModel.elevationsEnabled && delayTimeModel.elevationStage <= 0)
			{
			firstOptionButton.setText(labels[2]);
			secondOptionButton.setText(labels[5]);
			firstOptionButton.setVisible(true);
			secondOptionButton.setVisible(true);			}

		if(delayTimeModel.elevationsEnabled && delayTimeModel.elevationStage >= 1)
			{
			firstOptionButton.setText(labels[1]);
			secondOptionButton.setText(labels[7]);
			firstOptionButton.setVisible(true);
			secondOptionButton.setVisible(true);			}

		if(delayTimeModel.alternateElevationsEnabled)
			{
			firstOptionButton.setText(labels[6]);
			secondOptionButton.setText(labels[3]);
			firstOptionButton.setVisible(true);
			secondOptionButton.setVisible(true);			}
		
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}
	
	

	/**
	 * Holds the ten captions used by the constructor and onLeave, filled once in the static block
	 * when the class loads.
	 */
	private static final String[] labels;
	static
	{

		String[] decoded = new String[10];
		int cnt77 = 0;
		String str77 = "";
		int len77 = str77.length();
		char cha77 = 12;
		decode:
		for (int idx77 = -1;;)
			{
			if (len77 == 0) break;
			int sta77 = 53;
			do
				{
				idx77++;
				String hel77 = str77.substring(idx77, idx77 + cha77);
				char[] chs77 = hel77.toCharArray();
				int clen77 = chs77.length;
				char[] c77 = chs77;
				int sta77a = sta77;
				for (int i = 0; clen77 > i; i++)
					{
					c77[i] ^= sta77a ^ (
						i % 7 == 0? 125: 
						i % 7 == 1? 103: 
						i % 7 == 2? 90: 
						i % 7 == 3? 59: 
						i % 7 == 4? 2: 
						i % 7 == 5? 84: 
						120);
					}
				String tex77 = new String(c77).intern();
				switch (sta77)
					{
					case 53:
						decoded[cnt77++] = tex77;
						if ((idx77 += cha77) >= len77)
							{
							idx77 = -1;
							str77 = "";
							len77 = 0;
							cha77 = 109;
							sta77 = 52;
							}
						else
							{
							cha77 = str77.charAt(idx77);
							}
						break;
					case 52:
						decoded[cnt77++] = tex77;
						if ((idx77 += cha77) >= len77)
							break decode;
						cha77 = str77.charAt(idx77);
						break;
					}
				}
			while (true);
			}
		labels = decoded;
		}

	}
