/*
 * Builds a vertical settings panel: a mode selector at the top, then a heading above a primary
 * content panel and a second heading above a secondary content panel. The selector's index decides
 * which mode the panel reports: index 1 means primary and index 2 means secondary. The trace
 * passed to setTrace is stored in a field and not read by the code shown.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A vertical panel with a mode selector followed by two labelled content panels.
 */
public class PickingSettingsPanel extends LinearLayoutWidget {
	
	protected class ContentPanel extends JPanel {
	}
	
	protected ContentPanel primaryPanel = new ContentPanel();
	protected ContentPanel secondaryPanel = new ContentPanel();
	protected ModeSelectorWidget modeSelector;
	
	protected EnsembleTrace trace;
	
	/**
	 * Both mode checks read the same selector index, so at most one of them is true; index 0 or
	 * any index other than 1 or 2 makes both false.
	 */
	public boolean isPrimaryMode() {
		boolean rv = modeSelector.getSelectedIndex() == 1;
		return rv;
	}
	
	public boolean isSecondaryMode() {
		boolean rv = modeSelector.getSelectedIndex() == 2;
		return rv;
	}
	
	public PickingSettingsPanel () {
		super(Direction.Vertical, 0, null);
		try {
			// The selector gets its four choices from labels 0, 4, 3 and 5, in that order. Labels
			// 1 and 2 become the two headings.
			modeSelector = new ModeSelectorWidget(Direction.Vertical, 
					labels[0], 
					labels[4], 
					labels[3], 
					labels[5]);
			this.addComponent(modeSelector, 0);
			
			// Both headings get the same treatment: their font size is changed by 3 through
			// Tools_FontChanger and their text is set to blue.
			final JLabel label1 = new JLabel(labels[1]);
			Tools_FontChanger.changeSizeOfFont(label1, 3);
			label1.setForeground(Color.blue);
			this.addComponent(label1, 0);
			
			// Each content panel is added with 10 as the second argument, while the selector and
			// the labels are added with 0.
			this.addComponent(primaryPanel, 10);
			
			final JLabel label2 = new JLabel(labels[2]);
			Tools_FontChanger.changeSizeOfFont(label2, 3);
			label2.setForeground(Color.blue);
			this.addComponent(label2,0);
			
			this.addComponent(secondaryPanel, 10);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setTrace(final EnsembleTrace tr) {
		try {
			this.trace = tr;			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * The static initializer below fills labels when the class loads, which happens before any
	 * constructor reads labels[0] to labels[5].
	 */
	private static final String[] labels;

	// Decodes the packed label texts: two blocks of length-prefixed parts, each part XOR-masked with the block key and a 7-entry pattern.
	static {
		final String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0013';
		int position = -1;
		int key = 75;
		boolean lastBlock = false;
		while (true) {
			if (packedLength == 0) break;
			position++;
			final char[] chars = packed.substring(position, position + partLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				int mask;
				switch (charIndex % 7) {
				case 0: mask = 87; break;
				case 1: mask = 14; break;
				case 2: mask = 108; break;
				case 3: mask = 38; break;
				case 4: mask = 19; break;
				case 5: mask = 33; break;
				default: mask = 56; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u001d';
			position = -1;
			key = 23;
			lastBlock = true;
		}
		labels = decoded;
	}
}
