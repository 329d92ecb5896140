package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Split pane with a control panel on the left and an empty panel on the right.
 * 
 */


public class SpreadsheetSplitPane extends JSplitPane implements
		ActionListener, GenericObjectListener.Listener, ApplicationPanel {

	protected FileChooserWidget dataView;
	protected JButton actionButton;

	@Override
	public String getTitle() {
		return labels[0];
	}

	@Override
	public String getSubtitle() {
		return labels[6];
	}

	@Override
	public String getDescription() {
		return labels[5];
	}

	@Override
	public boolean isClosable() {
		return false;
	}

	public SpreadsheetSplitPane() {

		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			setLeftComponent(buildLeftPanel());
			setRightComponent(buildRightPanel());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent buildLeftPanel() {

		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			String[] names = labels;

			dataView = new FileChooserWidget(false, false, 0, names[1], this);

			panel.addComponent(dataView, 0);

			actionButton = panel.createButton(names[2], this, 0);

			panel.addStretch(10);

			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

			return panel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent buildRightPanel() {

		try {
			LinearLayoutWidget panel = LinearLayoutWidget.vert(0, null);

			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);

			return panel;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	public boolean isAccepted() {

		return true;
	}

	public boolean isReady() {

		return true;
	}

	public void processCommand() {

		try {
			String command = dataView.getFileName();

			boolean accepted = false;

			if (command.endsWith(labels[4]))
				accepted = isAccepted();

			if (command.endsWith(labels[3]))
				accepted = isReady();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object source, Object item) {

		try {
			if (source != dataView)
				return;

			processCommand();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {

		try {
			if (e.getSource() != actionButton)
				return;

			processCommand();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static int mode;

	public static void setMode(int m) {
		mode = m;
	}

	public static int getMode() {
		return mode;
	}

	public static int getModeOffset() {
		if (getMode()==0)
			return 50;
		else
			return 0;
	}

	private static final String[] labels;

	// Decodes the label table when the class is loaded.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '&';
		int position = -1;
		setMode(19);
		int key = 7;
		boolean lastBlock = false;
		while (true) {
			if (encodedLength == 0) break;
			position++;
			char[] chars = encoded.substring(position, position + chunkLength)
					.toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 89;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 81;
					break;
				case 3:
					mask = 49;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 33;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			key = 49;
			lastBlock = true;
		}
		labels = decoded;
	}
}
