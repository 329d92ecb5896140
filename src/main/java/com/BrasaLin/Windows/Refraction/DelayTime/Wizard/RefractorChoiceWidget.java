package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeDatumChoices;
import com.BrasaLin.Windows.Shared.LabelTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class RefractorChoiceWidget 
	extends LinearLayoutWidget
	implements ItemListener, ActionListener, WizardPage {

	protected DelayTimeDatumChoices settings;
	protected ButtonGroup buttonGroup = new ButtonGroup();
	protected JRadioButton deepestButton;
	protected JRadioButton intermediateButton;
	
	public RefractorChoiceWidget(DelayTimeDatumChoices s) {
		super(Direction.Vertical, 3, null);
		try {
			LabelTextBuilder t;
			t = new LabelTextBuilder();
			t.addLine(texts[1]);
			t.addLine(texts[6]);
			t.addLine(texts[4]);
			addComponent(new JLabel(t.getText()), 0);
			createGapLabel(10);
			
			
			t = new LabelTextBuilder();
			t.addLine(texts[10]);
			addComponent(new JLabel(t.getText()), 0);
				
			createGapLabel(20);
			
			deepestButton = new JRadioButton(texts[13]);
			intermediateButton = new JRadioButton(texts[5]);
			buttonGroup.add(deepestButton);
			buttonGroup.add(intermediateButton);
			deepestButton.setSelected(true);
			addComponent(deepestButton, 0);
			
			
			t = new LabelTextBuilder();
			t.addEntry(texts[14], texts[9]);
			t.addEntry(texts[11], texts[7]);
			t.addEntry(texts[2], texts[0]);
			addComponent(new JLabel(t.getText()), 0);
			
			createGapLabel(20);
			
			addComponent(intermediateButton, 0);
			
			
			t = new LabelTextBuilder();
			t.addEntry(texts[3], texts[8]);
			t.addEntry(texts[12], texts[0]);
			addComponent(new JLabel(t.getText()), 0);
			
			
			addStretch(10);
			
			
			settings = s;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void applySettings() {
		try {
			try {
				if (deepestButton.isSelected()) {
					settings.refractorMode = DelayTimeDatumChoices.RefractorMode.AlwaysUseDeepestRefractor;
				}
			} catch (Exception e) {
				throw passException(e);
			}
			try {
				if (intermediateButton.isSelected()) {
					settings.refractorMode = DelayTimeDatumChoices.RefractorMode.JustUseIntermediateDatum;
				}
			} catch (Exception e) {
				throw passException(e);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onLeave() {
		try {
			try {
				if (settings.refractorMode == DelayTimeDatumChoices.RefractorMode.AlwaysUseDeepestRefractor) {
					deepestButton.setSelected(true);
				}
			} catch (Exception e) {
				throw passException(e);
			}
			try {
				if (settings.refractorMode == DelayTimeDatumChoices.RefractorMode.JustUseIntermediateDatum) {
					intermediateButton.setSelected(true);
				}
			} catch (Exception e) {
				throw passException(e);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onEnter() {
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
	}

	private static Exception passException(Exception e) {
		return e;
	}
	
	private static final String[] texts;

	// Decodes the text table when the class is loaded.
	static {
		String[] decoded = new String[15];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char partLength = '\u0005';
		int position = -1;
		outer: while (true) {
			if (sourceLength == 0) break;
			int key = 44;
			position++;
			String part = source.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 86;
							break;
						case 1:
							mask = 95;
							break;
						case 2:
							mask = 43;
							break;
						case 3:
							mask = 121;
							break;
						case 4:
							mask = 123;
							break;
						case 5:
							mask = 85;
							break;
						default:
							mask = 106;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String text = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = text;
						if ((position += partLength) < sourceLength) {
							partLength = source.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = text;
						if ((position += partLength) < sourceLength) {
							partLength = source.charAt(position);
							continue outer;
						}
						source = "";
						sourceLength = "".length();
						partLength = '\b';
						position = -1;
						break;
				}
				key = 103;
				position++;
				part = source.substring(position, position + partLength);
				stage = 0;
			}
		}
		texts = decoded;
	}
}
