package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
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
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{

	// embedded components

	protected JButton okButton;
	protected JButton cancelButton;

	protected GeometryInput staticsSelector;

	protected FileChooserWidget fileChooser;

	protected JTextField nameField;
	protected TextWidget pathSelector;
	protected SelectWidget optionsPanel;

	// return value

	public TraceImportAction importTask;

	// construction

	public ImportPathDialog() {
		okButton = new JButton(strings[6]);
		cancelButton = new JButton(strings[8]);
		staticsSelector = new GeometryInput(3, GeometryInput.FlagSet.Statics);
		fileChooser = new FileChooserWidget(true, false, 2, strings[10], this);
		nameField = new JTextField("");
		pathSelector = new TextWidget(3, strings[7]);
		optionsPanel = new SelectWidget(3);

		importTask = null;

		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			panel.addComponent(staticsSelector, 0);

			LinearLayoutWidget subpanel = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

			subpanel.addComponent(pathSelector, 10);
			subpanel.addComponent(optionsPanel, 10);

			panel.addComponent(fileChooser, 0);

			panel.addHorzPair(new JLabel(strings[12]), 0, nameField, 10);

			subpanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			subpanel.addComponent(okButton, 0);
			subpanel.addComponent(cancelButton, 0);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			subpanel.addStretch(10);

			getContentPane().add(panel, strings[0]);
			getContentPane().add(subpanel, strings[9]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			setSize(650, 400);
			setTitle(strings[2]);

			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();

			isPathValid();

		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// reveal

	public void reveal()
	{
		try {
			setVisible(true);
			requestFocus();

			isPathValid();

		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// validation

	protected boolean isPathValid()
	{
		try {
			if (!staticsSelector.isComplete()) return false;

			String pathname = fileChooser.getFileName();
			if (!Tools_FileSystem.exists_path(pathname)) return false;

			return true;

		} catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}

	//// generic object handler

	public void handleGenericObjectListener(Object source, Object data) {
	}

	//// basic query

	public String getStaticsSelection() { return staticsSelector.getFilePath(); }

	//// action listener

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == okButton) {
				if (!isPathValid()) return;

				importTask = new TraceImportAction();

				// common data

				String staticsProjectPath = SharedApplicationData.staticsProjectPath();
				importTask.parameters.string_put(strings[5], nameField.getText());
				importTask.parameters.string_put(strings[1], staticsProjectPath);
				importTask.parameters.string_put(strings[13], staticsSelector.getFilePath());

				// user selections

				importTask.parameters.string_put(strings[11], pathSelector.getValue());
				importTask.parameters.string_put(strings[4], optionsPanel.getValue());
				importTask.parameters.string_put(strings[3], fileChooser.getFileName());

				dispose();
			}
			if (event.getSource() == cancelButton) {

				// cancel operation

				importTask = null;

				dispose();
			}
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}


	// embedded strings

	private static final String[] strings;

	// decodes the embedded string table
	static {
		String[] decoded = new String[14];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0006';
		int position = -1;
		outer: while (true) {
			if (sourceLength == 0) break;
			int seed = 51;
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
								chunkLength = '\u0016';
								position = -1;
								break;
						}
						seed = 80;
						position++;
						chunk = source.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int key;
					switch (index % 7) {
						case 0:
							key = 26;
							break;
						case 1:
							key = 63;
							break;
						case 2:
							key = 16;
							break;
						case 3:
							key = 119;
							break;
						case 4:
							key = 38;
							break;
						case 5:
							key = 57;
							break;
						default:
							key = 118;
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
