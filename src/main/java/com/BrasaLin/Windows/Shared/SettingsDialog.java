/*
 * Builds and shows a modal settings dialog over the shared RefractionContext: an enable checkbox,
 * a grid with an auto checkbox and lower and upper values, a grid with an angles checkbox and
 * angle limits, and a SequenceWidget over the context's sequence. The constructor fills each
 * control from the context and then blocks in setVisible until the dialog closes, so creating the
 * dialog is the whole interaction. Pressing OK reads the controls back, converts degrees to
 * radians, writes them to the context, calls notifyChanged and disposes. A one-second Timer also
 * sends ticks to actionPerformed, which returns for them.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

@SuppressWarnings("all")
public class SettingsDialog extends JDialog implements ActionListener {

	protected SequenceWidget sequenceWidget;
	
	/**
	 * Field initializers read labelTexts, which the static block has already filled, and the
	 * constructor later replaces the text of the four number fields with context values.
	 */
	protected JCheckBox autoBox = new JCheckBox(labelTexts[11]);
	protected JTextField lowerField = new JTextField("");
	protected JTextField upperField = new JTextField(labelTexts[8]);

	protected JCheckBox anglesBox = new JCheckBox(labelTexts[7]);
	protected JTextField lowerAngleField = new JTextField(labelTexts[0]);
	protected JTextField upperAngleField = new JTextField(labelTexts[5]);
	
	protected JCheckBox enabledBox = new JCheckBox(labelTexts[6]);

	protected JButton okButton;

	/**
	 * Fires actionPerformed every 1000 ms after it is started in the constructor.
	 */
	protected Timer refreshTimer = new Timer(1000, this);
	
	public SettingsDialog() {
		try {
			RefractionContext refractionContext = RefractionContext.getInstance();
			LinearLayoutWidget mainLayout = LinearLayoutWidget.vert(5, null);
			getContentPane().setLayout(new BorderLayout());
			EnsembleWorker_Sequence sequence = RefractionContext.getInstance().getSequence();
			// Listeners are cleared before SequenceWidget is built, so any that the widget's
			// constructor registers are kept.
			sequence.removeAllListeners();
			sequenceWidget = new SequenceWidget(sequence);
			sequence.setSelectedIndex(0);
			enabledBox.setSelected(refractionContext.isEnabled());
			mainLayout.addComponent(enabledBox, 0);
			GridLayoutWidget refractionInputGridLayout = mainLayout.createGridLayoutWidget(0, labelTexts[9], 0);
			refractionInputGridLayout.addSimple(0, new JLabel(""), autoBox);
			refractionInputGridLayout.addSimple(1, new JLabel(labelTexts[13]), lowerField);
			refractionInputGridLayout.addSimple(2, new JLabel(labelTexts[10]), upperField);
			autoBox.setSelected(refractionContext.isAuto());
			lowerField.setText(Double.toString(refractionContext.getLower()));
			upperField.setText(Double.toString(refractionContext.getUpper()));
			refractionInputGridLayout = mainLayout.createGridLayoutWidget(0, labelTexts[12], 0);
			refractionInputGridLayout.addSimple(0, new JLabel(""), anglesBox);
			refractionInputGridLayout.addSimple(1, new JLabel(labelTexts[14]), lowerAngleField);
			refractionInputGridLayout.addSimple(2, new JLabel(labelTexts[15]), upperAngleField);
			anglesBox.setSelected(refractionContext.isAnglesEnabled());
			// The context stores angles in radians and the fields show degrees, so Math.PI / 4 is
			// shown as 45.0.
			lowerAngleField.setText(Double.toString(180.0 * refractionContext.getLowerAngle() / Math.PI));
			upperAngleField.setText(Double.toString(180.0 * refractionContext.getUpperAngle() / Math.PI));
			mainLayout.addComponent(sequenceWidget, 10);
			sequenceWidget.setBorder(BorderFactory.createLineBorder(Color.black));
			getContentPane().add(mainLayout, labelTexts[1]);
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addStretch(10);
			okButton = buttonLayout.createButton(labelTexts[4], this, 0);
			buttonLayout.addStretch(10);
			getContentPane().add(buttonLayout, labelTexts[3]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			// Adds 190 pixels of width and 500 of height to the packed size, much of which goes to
			// the sequence widget, added with weight 10.
			setSize(getSize().width + 190, getSize().height + 500);
			setTitle(labelTexts[2]);
			setLocationRelativeTo(null);
			refreshTimer.start();
			// The modality type was set before this call, so it blocks until OK or the close box
			// disposes the dialog.
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			RefractionContext refractionContext = RefractionContext.getInstance();
			if (event.getSource() == okButton) {
				refractionContext.setEnabled(enabledBox.isSelected());
				refractionContext.setAuto(autoBox.isSelected());
				// lower is checked against 0 to 30000, and upper's minimum and fallback are lower
				// + 100; for example, a lower of 500 gives an allowed upper range of 600 to 30000.
				double lower = Tools_Widget.extractDouble(lowerField, 0.0, 0.0, 30000.0);
				double upper = Tools_Widget.extractDouble(upperField, lower + 100.0, lower + 100.0, 30000.0);
				refractionContext.setLower(lower);
				refractionContext.setUpper(upper);
				// Degrees are converted to radians; lower is bounded by -360 and 360, and upper by
				// 2 and 90 with a fallback of 45, so 90 becomes Math.PI / 2.
				double lowerAngle = Math.PI * Tools_Widget.extractDouble(lowerAngleField, 0.0, -360.0, 360.0) / 180.0;
				double upperAngle = Math.PI * Tools_Widget.extractDouble(upperAngleField, 45.0, 2.0, 90.0) / 180.0;
				refractionContext.setAnglesEnabled(anglesBox.isSelected());
				refractionContext.setLowerAngle(lowerAngle);
				refractionContext.setUpperAngle(upperAngle);
				// This runs only after every setter, so anything notified sees the complete set of
				// new values.
				refractionContext.notifyChanged();
				dispose();
			}
			// Timer ticks do nothing more here.
			if (event.getSource() == refreshTimer) {
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] labelTexts;
	// decodes the obfuscated string table, stored in two length-prefixed blocks with separate keys
	static {
		// Sixteen entries are filled in decoding order; the dialog reads them by index for
		// captions, titles and border layout constraints.
		String[] strings = new String[16];
		int stringIndex = 0;
		String data = "";
		int dataLength = "".length();
		int segmentLength = 2;
		int key = 31;
		boolean secondPart = false;
		int position = -1;
		// This uses the same segment walk as the other tables: a segment is decoded, the char
		// after it gives the next length, and when a block ends the loop moves once to the second
		// block.
		while (true) {
			if (dataLength == 0) break;
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 49;
						break;
					case 1:
						mask = 56;
						break;
					case 2:
						mask = 27;
						break;
					case 3:
						mask = 104;
						break;
					case 4:
						mask = 96;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 94;
						break;
				}
				// Each char is XORed with key ^ mask, and the mask is chosen by the index within
				// the segment modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			strings[stringIndex++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			// The second block starts with a segment length of 9 and a key of 70.
			segmentLength = 9;
			key = 70;
			secondPart = true;
			position = -1;
		}
		labelTexts = strings;
	}
}
