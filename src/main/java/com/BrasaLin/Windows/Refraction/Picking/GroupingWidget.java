package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleSelectionWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Provides the shared widget that surfaces ensemble grouping controls for the refraction
 * workflow, including the no-grouping, range-based, and fixed-count options.
 */
public class GroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

	/** Persists the ensemble/group settings so they can be restored between sessions. */
	protected ParameterBinder widgetBinder = new ParameterBinder();
	/** Indicates the plane that is currently active. */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	/** Header name; not used by this class. */
	protected String headerName;
	/** Group name; not used by this class. */
	protected String groupName;
	/** Header dictionary; not used by this class. */
	protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();
	/** Holds the ensemble instance passed to the widget. */
	protected Ensemble ensemble = null;
	/** Group manager prepared according to the selected grouping mode. */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	/** Flag initialised to true; not read by this class. */
	protected boolean ready = true;
	/** Listener manager used to broadcast changes of this widget. */
	protected GenericObjectListener changeListener = new GenericObjectListener();

	/** Radio button that selects the no-grouping mode. */
	protected JRadioButton noGroupingRadio;
	/** Radio button that selects the range-based mode. */
	protected JRadioButton rangeRadio;
	/** Radio button that selects the fixed-count mode. */
	protected JRadioButton countRadio;
	/** Ensures mutual exclusivity for the grouping mode radios. */
	protected ButtonGroup radioGroup;

	/** Ensemble selector used to drive range-based grouping. */
	protected EnsembleSelectionWidget headerSelector;
	/** Text field that captures the desired group count for fixed-count mode. */
	protected JTextField countField;

	/** Set while a grouping mode is being selected programmatically. */
	protected boolean suppressEvents;

	/** Decoded texts and parameter keys. */
	private static final String[] TEXT;

	static {
		String[] decoded = new String[17];
		int count = decode("", 10, 68, decoded, 0);
		decode("", 20, 96, decoded, count);
		TEXT = decoded;
	}

	/**
	* Decodes the length-prefixed segments of a packed string into the target array.
	*
	* @return number of entries filled in the target array.
	*/
	private static int decode(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int position = 0;
		while (true) {
			if (packed.length() == 0) break;
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				chars[index] = (char) (chars[index] ^ (key ^ mask(index % 7)));
			}
			target[count++] = new String(chars).intern();
			position += length;
			if (position >= packed.length()) {
				return count;
			}
			length = packed.charAt(position);
			position++;
		}
		return count;
	}

	private static int mask(int slot) {
		switch (slot) {
			case 0:
				return 81;
			case 1:
				return 99;
			case 2:
				return 42;
			case 3:
				return 108;
			case 4:
				return 48;
			case 5:
				return 32;
			default:
				return 90;
		}
	}

	/**
	* Returns the group manager owned by this widget so shared controllers can inspect the
	* currently active grouping configuration.
	*
	* @return shared {@link EnsembleGroupManager} instance.
	*/
	public EnsembleGroupManager getGroupManager() {
		return groupManager;
	}

	/**
	* Exposes the listener that broadcasts change notifications when the grouping controls change.
	*
	* @return listener responsible for broadcasting widget updates.
	*/
	public GenericObjectListener getChangeListener() {
		return changeListener;
	}

	/**
	* Builds the grouping controls, picker, and default layout values required by the dialog.
	*/
	public GroupingWidget() {

		super(Direction.Vertical, 4, null);
		noGroupingRadio = new JRadioButton(TEXT[2]);
		rangeRadio = new JRadioButton(TEXT[16]);
		countRadio = new JRadioButton(TEXT[15]);
		radioGroup = new ButtonGroup();
		countField = new JTextField(TEXT[13]);
		suppressEvents = false;

		try {
			{

				noGroupingRadio.addActionListener(this);
				rangeRadio.addActionListener(this);
				countRadio.addActionListener(this);
				countField.addActionListener(this);

				headerSelector = new EnsembleSelectionWidget(0, TEXT[4]);
				headerSelector.getListener().addListener(this);
				headerSelector.setPlaneLabels(PickPlaneEnum.Shot, TEXT[9], TEXT[1]);
				headerSelector.setPlaneLabels(PickPlaneEnum.Receiver, TEXT[10], TEXT[0]);
				headerSelector.setPlaneLabels(PickPlaneEnum.Bin, TEXT[11], TEXT[0]);

				radioGroup.add(noGroupingRadio);
				radioGroup.add(rangeRadio);
				radioGroup.add(countRadio);
				addComponent(noGroupingRadio, 0);
				createGapLabel(12);

				addComponent(rangeRadio, 0);
				addComponent(headerSelector, 0);
				createGapLabel(12);

				addComponent(countRadio, 0);
				GridLayoutWidget countLayout = createGridLayoutWidget(3, 0);
				countLayout.addSimple(0, new JLabel(TEXT[6]), countField);
				createGapLabel(12);
				addStretch(10);

				rangeRadio.setSelected(true);
				headerSelector.setEnabled(true);
				countField.setEnabled(false);
			}
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			widgetBinder.addTextField(TEXT[5], countField, TEXT[12]);
			widgetBinder.addRadioGroup(TEXT[14], 1);
			widgetBinder.addRadioButton(TEXT[7], noGroupingRadio);
			widgetBinder.addRadioButton(TEXT[7], rangeRadio);
			widgetBinder.addRadioButton(TEXT[7], countRadio);
			widgetBinder.addEnsemble(TEXT[3], headerSelector, TEXT[11], TEXT[0]);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Selects the no-grouping option.
	*/
	public void selectNoGrouping() {
		try {
			{
				noGroupingRadio.setSelected(true);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Indicates whether the no-grouping mode is active.
	*
	* @return {@code true} when the no-grouping option is selected.
	*/
	public boolean isNoGroupingSelected() {
		return noGroupingRadio.isSelected();
	}

	/**
	* Provides the widget with an ensemble instance and immediately refreshes the group manager.
	*
	* @param newEnsemble ensemble to query for grouping metadata.
	*/
	public void setEnsemble(Ensemble newEnsemble) {
		try {
			{
				if ((null == newEnsemble))
					return;

				ensemble = newEnsemble;
				headerSelector.setHeaderDictionary(newEnsemble.dictionary());
				regroup();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Hydrates widget bindings from the previously persisted {@link ParameterTree}.
	*
	* @param parameterTree tree containing grouping parameters saved by the dialog.
	*/
	public void loadParameters(ParameterTree parameterTree) {

		try {
			{
				widgetBinder.setParameters(parameterTree.ParameterTree_get(TEXT[8]));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Writes the current control values through the widget binder.
	*/
	public void resetBindings() {

		try {
			{
				widgetBinder.saveAll();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Adjusts the widget's pick plane focus so that related controls can adapt live.
	*
	* @param newPlane plane that should become active within the UI.
	*/
	public void setPickPlane(PickPlaneEnum newPlane) {

		try {
			{
				pickPlane = newPlane;
				headerSelector.setPlane(newPlane);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Recomputes the group manager state based on the currently selected mode.
	*/
	public void regroup() {
		try {
			{
				groupManager.setParentEnsemble(ensemble);
				if (noGroupingRadio.isSelected()) {
					groupManager.prepareNoGrouping();
					return;

				} else if (countRadio.isSelected()) {
					int groupCount = Tools_Widget.extractInteger(countField, 100, 10, 1000);
					groupManager.prepareGroupsBasedOnCount(groupCount);

				} else {
					String table;
					String header;
					table = headerSelector.getSelectedTable();
					header = headerSelector.getSelectedColumn();

					groupManager.prepareGroupsBasedOnInteger(table, header);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Selects the no-grouping option while the suppress flag is set.
	*/
	public void selectNoGroupingQuietly() {
		try {
			{
				suppressEvents = true;
				noGroupingRadio.setSelected(true);

			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		suppressEvents = false;
	}

	/**
	* Selects the range grouping mode while the suppress flag is set.
	*/
	public void selectRangeQuietly() {
		try {
			{
				suppressEvents = true;
				rangeRadio.setSelected(true);

			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		suppressEvents = false;
	}


	/**
	* Handles radio button interactions by refreshing dependent controls and grouping logic.
	*
	* @param e action event raised by any grouping controls.
	*/
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			{

				headerSelector.setEnabled(rangeRadio.isSelected());
				countField.setEnabled(countRadio.isSelected());

				regroup();
				changeListener.broadcast(this, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	* Re-broadcasts changes coming from the embedded header selector.
	*
	* @param sender object that triggered the broadcast.
	* @param eventData optional payload associated with the event (unused).
	*/
	public void handleGenericObjectListener(Object sender, Object eventData) {
		try {
			{
				if ((sender == (headerSelector))) {
					changeListener.broadcast(this, null);

				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
