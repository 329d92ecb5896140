/*
 * Builds a horizontal row with a label, a combo box listing every ModelType constant and a button,
 * then lets callers show a layer model in it. selectModel writes a one-based position into the
 * label and selects the combo entry that is the same object as the model's mode. The widget
 * registers itself as listener for the combo box and button, but its listener methods do nothing.
 * Exceptions during construction go to ExceptionMonitor rather than propagating.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelChoiceWidget extends LinearLayoutWidget implements 
  DocumentListener, ItemListener, ActionListener
{


	protected JLabel label;
	protected JComboBox comboBox;
	protected JButton button;
	
	public ModelChoiceWidget() 
		{super(Direction.Horizontal, 3, null);
		// The label gets a plain empty JLabel before the try block, so it is still non-null if
		// createLabel throws.
		label = new JLabel("");
		try
			{
			label = createLabel(texts[0], 0, 10);

			comboBox = createSubComboBox(texts[2], this);
			button = createButton(texts[1], this, 10);
			
			// limit height and width
			Dimension size = new Dimension();
			// Label and combo box are capped at 25 by 300 pixels; the button gets no maximum size
			// here.
			size.height = 25;
			size.width = 300;
			label.setMaximumSize(size);
			comboBox.setMaximumSize(size);
			
			// Constants are added in declaration order, so a combo index equals the constant's
			// ordinal.
			ModelType[] modelTypes = ModelType.values();
			for(int k = 0; k < modelTypes.length; k++)
				{comboBox.addItem(modelTypes[k]);}
			
			addStretch(10);
			}
		catch(Exception e)
			{ExceptionMonitor.add(e);}		
		}
	
	public void selectModel(LayerModel layerModel)
		{/*
		 * Shows the position of the given model and selects its mode
		 * in the combo box.
		 */
		int positionZeroBased = layerModel.getPosition();
		// getPosition is zero-based, so a model at position 0 is shown with the number 1.
		label.setText(texts[3] + (positionZeroBased+1));
		
		// update combo box
		int k = -1;
		int count = comboBox.getItemCount();
		for(int i = 0; i < count; i++)
			{
			Object o = comboBox.getItemAt(i);
			// Matching is by identity, which holds for enum constants; if the mode is not among
			// the items, k stays -1 and the current selection is left as it was.
			if(o == layerModel.getMode()) 
				{k = i;}		
			}
		if(k >= 0) {comboBox.setSelectedIndex(k);}
		
		}
	
	public String getLabelText()
		{
		return label.getText();
		}

	public void setLabelText(String text)
		{
		label.setText(text);
		}
	
    /**
     * The document, item and action callbacks are empty, so selecting an entry or pressing the
     * button has no effect through this class.
     */
    @Override
    public void changedUpdate(DocumentEvent arg0){}

	@Override
	public void insertUpdate(DocumentEvent e) {}

	@Override
	public void removeUpdate(DocumentEvent arg0) {}

	@Override
	public void itemStateChanged(ItemEvent e) {}

	@Override
	public void actionPerformed(ActionEvent arg0) {}

	/**
	 * Holds the four captions read by the constructor and selectModel, filled once in the static
	 * block when the class loads.
	 */
	private static final String[] texts;
	static
	{

		String[] decoded = new String[4];
		int cnt55 = 0;
		String str55 = "";
		int len55 = str55.length();
		char cha55 = 4;
		decode:
		for (int idx55 = -1;;)
			{
			if (len55 == 0) break;
			int sta55 = 110;
			do
				{
				idx55++;
				String hel55 = str55.substring(idx55, idx55 + cha55);
				char[] chs55 = hel55.toCharArray();
				int clen55 = chs55.length;
				char[] c55 = chs55;
				int sta55a = sta55;
				for (int i = 0; clen55 > i; i++)
					{
					c55[i] ^= sta55a ^ (
						i % 7 == 0? 103: 
						i % 7 == 1? 91: 
						i % 7 == 2? 119: 
						i % 7 == 3? 38: 
						i % 7 == 4? 56: 
						i % 7 == 5? 44: 
						33);
					}
				String tex55 = new String(c55).intern();
				switch (sta55)
					{
					case 110:
						decoded[cnt55++] = tex55;
						if ((idx55 += cha55) >= len55)
							{
							idx55 = -1;
							str55 = "";
							len55 = 0;
							cha55 = 4;
							sta55 = 18;
							}
						else
							{
							cha55 = str55.charAt(idx55);
							}
						break;
					case 18:
						decoded[cnt55++] = tex55;
						if ((idx55 += cha55) >= len55)
							break decode;
						cha55 = str55.charAt(idx55);
						break;
					}
				}
			while (true);
			}
		texts = decoded;
		}

	}
