package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Import.GridTraceImporter;
import com.BrasaLin.Windows.Refraction.GeometryInput;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.SelectWidget;
import com.BrasaLin.Windows.Shared.TextWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportSourceDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

	// embedded components

	protected JButton okButton;
	protected JButton cancelButton;

	protected FileChooserWidget fileChooser;

	protected GeometryInput staticsSelector;
	protected TextWidget pathSelector;

	protected SelectWidget optionsPanel;

	// construction

	public ImportSourceDialog() {
		okButton = new JButton(strings[2]);
		cancelButton = new JButton(strings[6]);
		staticsSelector = new GeometryInput(3, GeometryInput.FlagSet.Statics);
		pathSelector = new TextWidget(3, strings[11]);
		optionsPanel = new SelectWidget(3);

		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			panel.addComponent(staticsSelector, 0);
			fileChooser = new FileChooserWidget(false, 3, strings[0], this);
			panel.addComponent(fileChooser, 0);

			LinearLayoutWidget subpanel = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

			subpanel.addComponent(pathSelector, 10);
			subpanel.addComponent(optionsPanel, 10);

			subpanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			subpanel.addComponent(okButton, 0);
			subpanel.addComponent(cancelButton, 0);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			subpanel.addStretch(10);

			getContentPane().add(panel, strings[8]);
			getContentPane().add(subpanel, strings[4]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			pack();
			setSize(650, getSize().height);
			setTitle(strings[7]);

			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();

		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// validation

	protected boolean canImport()
	{
		try {
			if (!staticsSelector.isComplete()) return false;

			String pathname = fileChooser.getFileName();
			if (!Tools_FileSystem.exists_file(pathname)) return false;

			return true;

		} catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}

	//// generic object handler

	public void handleGenericObjectListener(Object source, Object data) {
	}

	//// action listener

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {

				if (!canImport()) return;

				ActionQueue actionQueue = new ActionQueue();

				GridTraceImporter importAction = new GridTraceImporter();

				// common data

				String staticsProjectPath = SharedApplicationData.staticsProjectPath();
				importAction.parameters.string_put(strings[3], staticsProjectPath);

				// user selections

				importAction.parameters.string_put(strings[9], staticsSelector.getFilePath());
				importAction.parameters.string_put(strings[1], pathSelector.getValue());
				importAction.parameters.string_put(strings[10], optionsPanel.getValue());
				importAction.parameters.string_put(strings[5], fileChooser.getFileName());

				actionQueue.enqueue(importAction);

				dispose();
			}
			if (event.getSource() == cancelButton) {

				// cancel operation

				dispose();
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}


	// embedded strings

	private static final String[] strings;

	// decodes the embedded string table
	static {
		String[] decoded = new String[12];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u000e';
		int position = -1;
		outer: while (true) {
			if (sourceLength == 0) break;
			int seed = 113;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while (true) {
					if (chars.length <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = ""
										.length();
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						seed = 25;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int key;
					switch (index % 7) {
						case 0:
							key = 89;
							break;
						case 1:
							key = 111;
							break;
						case 2:
							key = 44;
							break;
						case 3:
							key = 83;
							break;
						case 4:
							key = 103;
							break;
						case 5:
							key = 43;
							break;
						default:
							key = 35;
							break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ key));
					index++;
				}
			}
		}
		strings = decoded;
	}
}
