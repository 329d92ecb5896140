/*
 * Modal Swing dialog that collects delay-time options for refraction processing on two tabs, and
 * writes the delay method and depth number back to the shared RefractionContext when OK is
 * pressed. The constructor builds the widgets and fetches the context singleton. showDialog then
 * loads the current delay method and depth into the form and blocks until the dialog closes.
 * actionPerformed handles the OK and Cancel buttons and the two time-step radios, and sets
 * confirmed only on OK. The other choices stay in the widgets and are read afterwards through the
 * public getters, where per-pass values are addressed by 1-based pass numbers. Labels and initial
 * texts come from a static string table built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Shared.ModeSelectorWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Registers itself as the action listener for its OK, Cancel and two time-step radio buttons, so
 * one actionPerformed handles all four.
 */
public class RefractionDelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Shared context; showDialog reads its delay method and depth number, and the OK handler
	 * writes them back.
	 */
	protected RefractionContext refractionModel;
	protected DelayTimeSettings delayTimeSettings;
	protected DelayTimeData delayTimeOptions;

	protected JTextField shotIntervalField = new JTextField(strings[37]);
	protected JTextField receiverIntervalField = new JTextField(strings[40]);

	/**
	 * Number of pass rows: the constructor creates this many entries in each of the three lists
	 * below, and the pass getters clamp to it, so it must match the list sizes.
	 */
	protected int traceCount = 6;
	/**
	 * Index i in each of these three lists belongs to pass i+1; the constructor fills them in the
	 * same loop, so the indices line up.
	 */
	protected java.util.ArrayList<JCheckBox> passCheckBoxes = new java.util.ArrayList<JCheckBox>();
	protected java.util.ArrayList<JTextField> passDelayFields = new java.util.ArrayList<JTextField>();
	protected java.util.ArrayList<JTextField> passAltDelayFields = new java.util.ArrayList<JTextField>();

	protected JCheckBox includeFirstBreakBox = new JCheckBox(strings[38]);
	protected JTextField offsetField = new JTextField(strings[22]);
	protected JTextField velocityField = new JTextField(strings[16]);

	protected JTextField gridSpacingField = new JTextField(strings[43]);

	protected JCheckBox correctionBox = new JCheckBox(strings[21]);

	protected JCheckBox firstPassBox = new JCheckBox(strings[5]);
	protected JCheckBox autoPickBox = new JCheckBox(strings[27]);

	protected JTextField depthField = new JTextField("");

	protected JCheckBox smoothingBox = new JCheckBox(strings[11]);
	protected JTextField windowLengthField = new JTextField(strings[6]);

	protected ModeSelectorWidget firstModeSelector;
	protected ModeSelectorWidget secondModeSelector;

	protected javax.swing.JRadioButton customTimeRadio = new javax.swing.JRadioButton(strings[0]);
	protected javax.swing.JRadioButton defaultTimeRadio = new javax.swing.JRadioButton(strings[13]);
	protected javax.swing.ButtonGroup modeGroup = new javax.swing.ButtonGroup();
	protected JTextField timeStepField = new JTextField(strings[20]);

	protected JCheckBox verticalBox = new JCheckBox(strings[8]);
	protected JCheckBox halfSpaceBox = new JCheckBox(strings[47]);
	protected JCheckBox refractionBox = new JCheckBox(strings[33]);

	protected JButton okButton = new JButton(strings[49]);
	protected JButton cancelButton = new JButton(strings[14]);

	/**
	 * Set false by showDialog and true only by the OK handler; Cancel or closing the window leaves
	 * it false, so callers check it after showDialog returns.
	 */
	public boolean confirmed = false;

	public boolean isCorrectionEnabled() { return correctionBox.isSelected(); }
	public double getGridSpacing()
	{
		return Tools_Widget.extractDouble(gridSpacingField, 2, 1, 100);
	}

	public boolean isPassSelected(int pass)
	{
		// Passes are numbered from 1, and out-of-range numbers are clamped to the first or last
		// row rather than failing; with six rows, pass 0 reads row 1 and pass 9 reads row 6.
		int pass0 = pass - 1;
		if (pass0 < 0) pass0 = 0;
		if (pass0 > traceCount - 1) pass0 = traceCount - 1;
		return passCheckBoxes.get(pass0).isSelected();
	}

	public double getPassDelay(int pass)
	{
		int pass0 = pass - 1;
		if (pass0 < 0) pass0 = 0;
		if (pass0 > traceCount - 1) pass0 = traceCount - 1;
		return Tools_Widget.extractDouble(passDelayFields.get(pass0), 1000, 10, 30000);
	}

	public double getPassAltDelay(int pass)
	{
		int pass0 = pass - 1;
		if (pass0 < 0) pass0 = 0;
		if (pass0 > traceCount - 1) pass0 = traceCount - 1;
		return Tools_Widget.extractDouble(passAltDelayFields.get(pass0), 1000, 10, 30000);
	}

	public java.util.Hashtable<Integer, Boolean> getPassSelections()
	{
		// Keys run from 1 to traceCount, matching the pass numbers that the single-pass getters
		// accept.
		java.util.Hashtable<Integer, Boolean> results = new java.util.Hashtable<Integer, Boolean>();
		for (int i = 0; i < traceCount; i++)
			results.put(i + 1, passCheckBoxes.get(i).isSelected());
		return results;
	}

	public java.util.Hashtable<Integer, Double> getPassDelays()
	{
		java.util.Hashtable<Integer, Double> results = new java.util.Hashtable<Integer, Double>();
		// Goes through getPassDelay, so each value is parsed and clamped the same way as a single
		// lookup.
		for (int i = 0; i < traceCount; i++)
			results.put(i + 1, getPassDelay(i + 1));
		return results;
	}

	public java.util.Hashtable<Integer, Double> getPassAltDelays()
	{
		java.util.Hashtable<Integer, Double> results = new java.util.Hashtable<Integer, Double>();
		for (int i = 0; i < traceCount; i++)
			results.put(i + 1, getPassAltDelay(i + 1));
		return results;
	}

	public boolean isFirstPassEnabled() { return firstPassBox.isSelected(); }

	public boolean isVerticalEnabled() { return verticalBox.isSelected(); }

	public boolean isRefractionEnabled() { return refractionBox.isSelected(); }
	public boolean isHalfSpaceEnabled() { return halfSpaceBox.isSelected(); }

	public boolean isCustomTimeSelected() { return customTimeRadio.isSelected(); }

	public double getTimeStep() { return Tools_Widget.extractDouble(timeStepField, 20, 1, 1000); }

	public boolean isSmoothingEnabled() { return smoothingBox.isSelected(); }
	public double getWindowLength() { return Tools_Widget.extractDouble(windowLengthField, 30, 5, 1000); }

	public boolean isAutoPickEnabled() { return autoPickBox.isSelected(); }
	public double getShotInterval() { return Tools_Widget.extractDouble(shotIntervalField, 1000, 1, 20000); }
	public double getReceiverInterval() { return Tools_Widget.extractDouble(receiverIntervalField, 30, 1, 100); }
	public double getVelocity() { return Tools_Widget.extractDouble(velocityField, 1000, 100, 8000); }
	public double getOffset() { return Tools_Widget.extractDouble(offsetField, 0, 0, 500); }
	public boolean isIncludeFirstBreak() { return includeFirstBreakBox.isSelected(); }

	public DelayMethod.Method getDelayMode()
	{
		// Index 1 maps to JustUseUpholeTime and 2 to None; any other index, including 0, maps to
		// SoftwareDeterminesBest.
		if (firstModeSelector.getSelectedIndex() == 1)
			return DelayMethod.Method.JustUseUpholeTime;
		else if (firstModeSelector.getSelectedIndex() == 2)
			return DelayMethod.Method.None;
		return DelayMethod.Method.SoftwareDeterminesBest;
	}

	public boolean isUpholeMode()
	{
		try
		{
			// True only when the option at index 1 of the second selector is chosen; any exception
			// is reported and treated as false.
			return secondModeSelector.getSelectedIndex() == 1;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	public RefractionDelayTimeDialog(boolean includeCorrections, boolean includeHalfSpace, boolean showBatchMode)
	{
		try
		{
			JTabbedPane tabbedPane = new JTabbedPane();

			// The context is a shared singleton, so the values written on OK are seen by other
			// code that uses it.
			refractionModel = RefractionContext.getInstance();
			delayTimeSettings = refractionModel.getDelayTimeSettings();
			delayTimeOptions = delayTimeSettings.getDelayTimeData();

			getContentPane().setLayout(new BorderLayout());
			{
				LinearLayoutWidget shot1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				{
					GridLayoutWidget containerSpacing = shot1.createGridLayoutWidget(0, strings[7], 0);
					int row = 0;
					containerSpacing.addSimple(row++, new JLabel(strings[41]), shotIntervalField);
					containerSpacing.addSimple(row++, new JLabel(strings[1]), receiverIntervalField);
					containerSpacing.addSimple(row++, new JLabel(""), correctionBox);
					containerSpacing.addSimple(row++, new JLabel(strings[36]), gridSpacingField);
				}
				{
					GridLayoutWidget containerSpacing = shot1.createGridLayoutWidget(0, strings[3], 0);
					containerSpacing.createLabel(strings[35], 0, 1);
					containerSpacing.createLabel(strings[39], 0, 2);
					// Row 0 holds the two column headers at columns 1 and 2, so pass rows start at
					// row 1, each with its check box, delay field and alternate delay field in
					// columns 0 to 2.
					int row = 1;
					for (int i = 0; i < traceCount; i++)
					{
						String num = String.valueOf(i + 1);
						String label = strings[28] + num;

						JCheckBox checkBox = new JCheckBox(label);

						JTextField delayField = new JTextField(strings[16]);
						JTextField aDelayField = new JTextField(strings[9]);

						passCheckBoxes.add(checkBox);
						passDelayFields.add(delayField);
						passAltDelayFields.add(aDelayField);

						containerSpacing.addComponent(checkBox, row, 0);
						containerSpacing.addComponent(delayField, row, 1);
						containerSpacing.addComponent(aDelayField, row, 2);
						row++;
					}
				}
				{
					GridLayoutWidget batchOptions = shot1.createGridLayoutWidget(0, strings[23], 0);
					int row = 0;
					batchOptions.addComponent(firstPassBox, row++, 0);
					{
						firstPassBox.setSelected(true);
					}
				}
				shot1.addStretch(10);
				tabbedPane.addTab(strings[42], shot1);
			}
			{
				LinearLayoutWidget delays = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				{
					{
						{
							LinearLayoutWidget enableList = delays.createVertical(0, strings[48], 0);
							enableList.addComponent(verticalBox, 0);
							enableList.addComponent(halfSpaceBox, 0);
							enableList.addComponent(refractionBox, 0);
							verticalBox.setSelected(true);
							halfSpaceBox.setSelected(true);
							refractionBox.setSelected(true);
						}
					}
				}
				{
					GridLayoutWidget shotRecordProps = delays.createGridLayoutWidget(0, strings[45], 0);
					shotRecordProps.addSimple(0, new JLabel(""), includeFirstBreakBox);
					shotRecordProps.addSimple(1, new JLabel(strings[31]), offsetField);
					shotRecordProps.addSimple(2, new JLabel(strings[32]), velocityField);
				}
				delays.addComponent(autoPickBox, 0);
				{
					autoPickBox.setSelected(true);
				}
				{
					// The option positions follow the order of DelayMethod.Method.values();
					// showDialog and the OK handler translate between method and position with
					// DelayMethod.toIndex and fromIndex.
					firstModeSelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, strings[25],
							DelayMethod.Method.values()[0].Description, DelayMethod.Method.values()[1].Description, DelayMethod.Method.values()[2].Description);
					delays.addComponent(firstModeSelector, 0);
				}
				{
					secondModeSelector = new ModeSelectorWidget(LinearLayoutWidget.Direction.Vertical, strings[12], strings[29], strings[24]);
					delays.addComponent(secondModeSelector, 0);
				}
				{
					JLabel diffractionLabel = new JLabel(strings[26]);
					LinearLayoutWidget diffraction = delays.createVertical(0, strings[17], 0);
					diffraction.addComponent(diffractionLabel, 0);
					diffraction.addHorzPair(new JLabel(strings[34]), 0, depthField, 8);
				}
				JLabel smoothingLabel = new JLabel(strings[4]);
				{
					LinearLayoutWidget smoothing = delays.createVertical(0, strings[44], 0);
					smoothing.addComponent(smoothingBox, 0);
					smoothing.addComponent(smoothingLabel, 0);
					smoothing.addHorzPair(new JLabel(strings[15]), 0, windowLengthField, 8);
				}
				{
					LinearLayoutWidget timeProps = delays.createVertical(0, strings[46], 0);
					timeProps.addComponent(defaultTimeRadio, 0);
					timeProps.addComponent(customTimeRadio, 0);
					timeProps.addHorzPair(new JLabel(strings[10]), 0, timeStepField, 5);
					// Putting both radios in one ButtonGroup makes them mutually exclusive.
					modeGroup.add(customTimeRadio);
					modeGroup.add(defaultTimeRadio);
					defaultTimeRadio.setSelected(true);
					defaultTimeRadio.addActionListener(this);
					customTimeRadio.addActionListener(this);
					// The default radio is selected just above, so the time-step field starts
					// disabled; actionPerformed re-enables it when the custom radio is chosen.
					this.timeStepField.setEnabled(customTimeRadio.isSelected());
				}
				delays.addStretch(10);
				tabbedPane.addTab(strings[2], delays);
			}

			{
				LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				{
					buttons.addComponent(okButton, 0);
					buttons.addComponent(cancelButton, 0);
					buttons.addStretch(10);
				}
				okButton.addActionListener(this);
				cancelButton.addActionListener(this);

				getContentPane().add(tabbedPane, strings[30]);
				getContentPane().add(buttons, strings[19]);
			}

			// Application-modal means setVisible(true) in showDialog blocks until the dialog is
			// disposed or hidden, so confirmed is settled when showDialog returns.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			// Closing from the title bar hides the dialog without running the OK handler, so
			// confirmed stays false.
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			// pack comes before setLocationRelativeTo so the centring uses the final size; a null
			// argument centres the dialog on the screen.
			pack();
			setTitle(strings[18]);
			setLocationRelativeTo(null);
		}
		catch (Exception ex)
		{
			// A failure here is reported, and the dialog is left only partly built.
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog()
	{
		try
		{
			// Reset on each showing, so an earlier OK does not carry over.
			this.confirmed = false;

			DelayMethod.Method delayMethod = refractionModel.getDelayMethod();
			int index = DelayMethod.toIndex(delayMethod);
			this.firstModeSelector.setSelectedIndex(index);

			// The depth is shown as plain integer text, which the OK handler parses back.
			this.depthField.setText(Integer.toString(refractionModel.getDepthNumber()));

			this.setVisible(true);
			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Runs for every event, so toggling either radio enables or disables the time-step
			// field at once.
			timeStepField.setEnabled(customTimeRadio.isSelected());

			if (event.getSource() == okButton)
			{
				int selected = firstModeSelector.getSelectedIndex();
				// The selector position is converted back to a method with DelayMethod.fromIndex.
				DelayMethod.Method delayMethod = DelayMethod.fromIndex(selected);
				refractionModel.setDelayMethod(delayMethod);

				// Only the delay method and the depth number are written to the context; the
				// caller reads all other choices through the getters.
				int depthNumber = Tools_Widget.extractInteger(depthField, 4, 1, 11);
				refractionModel.setDepthNumber(depthNumber);

				confirmed = true;
				// dispose ends the modal wait, so control returns to the caller of showDialog.
				dispose();
			}
			if (event.getSource() == cancelButton)
				dispose();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object obj1, Object obj2)
	{
	}

	/**
	 * Static, so it is filled when the class initialises, before any instance field initialiser
	 * above indexes into it.
	 */
	private static final String[] strings = createStrings();

	/**
	 * Decodes the XOR-masked string table. Each data block holds length-prefixed chunks;
	 * the first block is unmasked with key 4, the second with key 65.
	 */
	private static String[] createStrings() {
		final String[] s = new String[50];
		int count = 0;

		String data = "";
		int dataLength = data.length();
		char chunkLength = ' ';
		// The first chunk's length is preset in chunkLength. For later chunks, pos is left on a
		// length character, and the increment at the top of the loop steps past it.
		int pos = -1;
		int key = 4;
		boolean secondBlock = false;
		while (true) {
			if (dataLength == 0) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The effective mask per character is the key XOR a value that cycles every 7
				// positions; with key 4, the character at index 9 uses 9 % 7 = 2, giving 4 ^ 2 =
				// 6.
				int mask = switch (i % 7) {
					case 0 -> 47;
					case 1 -> 60;
					case 2 -> 2;
					case 3 -> 110;
					case 4 -> 86;
					case 5 -> 12;
					default -> 90;
				};
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}

			// Results fill the array in order, and interning makes equal strings share one
			// instance.
			s[count++] = new String(chars).intern();

			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// The loop ends after the second block; otherwise it switches to the second block with
			// its own preset first length and key.
			if (secondBlock)
				break;

			data = "";
			dataLength = data.length();
			chunkLength = '\u0012';
			pos = -1;
			key = 65;
			secondBlock = true;
		}
		return s;
	}
}
