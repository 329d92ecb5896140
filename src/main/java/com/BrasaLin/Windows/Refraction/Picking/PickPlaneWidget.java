package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleSelectionWidget;
import com.BrasaLin.Windows.Shared.ParameterBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Widget offering the sort choices of the refraction picking: a pair of header selectors
 * (primary option) or a single header selector (secondary option).
 */
public class PickPlaneWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

	/** Persists the radio selection and the selector settings. */
	protected ParameterBinder widgetBinder = new ParameterBinder();
	/** Plane last applied to the selectors. */
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	/** Group manager exposed to callers of this widget. */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

	/** Radio button selecting the primary option. */
	protected JRadioButton primaryRadio;
	/** Radio button selecting the secondary option. */
	protected JRadioButton secondaryRadio;
	/** Ensures primary and secondary radios behave mutually exclusively. */
	protected ButtonGroup radioGroup = new ButtonGroup();

	/** Selector supplying the first sort key. */
	protected EnsembleSelectionWidget shotSelector;
	/** Selector supplying the second sort key. */
	protected EnsembleSelectionWidget receiverSelector;
	/** Selector belonging to the secondary option. */
	protected EnsembleSelectionWidget sortSelector;

	/** Listener manager used to broadcast changes of this widget. */
	protected GenericObjectListener changeListener = new GenericObjectListener();

	/** Decoded texts and parameter keys. */
	private static final String[] TEXT;

	static {
		String[] decoded = new String[22];
		int count = decode("", 11, 116, decoded, 0);
		decode("", 11, 120, decoded, count);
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
				return 39;
			case 1:
				return 109;
			case 2:
				return 84;
			case 3:
				return 95;
			case 4:
				return 4;
			case 5:
				return 125;
			default:
				return 25;
		}
	}

	/**
	* Returns the group manager held by this widget.
	*
	* @return group manager instance owned by this class.
	*/
	public EnsembleGroupManager getGroupManager() {
		return groupManager;
	}

	/**
	* Returns the listener that broadcasts change notifications to dependent controllers.
	*
	* @return reference to the internal listener instance.
	*/
	public GenericObjectListener getChangeListener() {
		return changeListener;
	}

	/**
	* Builds the radio buttons and the three header selectors and binds them to parameters.
	*/
	public PickPlaneWidget() {

		super(Direction.Vertical, 4, null);
		try {
			{
				primaryRadio = new JRadioButton(TEXT[12]);
				secondaryRadio = new JRadioButton(TEXT[10]);

				primaryRadio.addActionListener(this);
				secondaryRadio.addActionListener(this);

				radioGroup.add(primaryRadio);
				radioGroup.add(secondaryRadio);

				primaryRadio.setSelected(true);

				sortSelector = new EnsembleSelectionWidget(3, TEXT[20]);

				shotSelector = new EnsembleSelectionWidget(3, TEXT[7]);
				shotSelector.setPlaneLabels(PickPlaneEnum.Shot, TEXT[3], TEXT[4]);
				shotSelector.setPlaneLabels(PickPlaneEnum.Receiver, TEXT[16], TEXT[4]);

				receiverSelector = new EnsembleSelectionWidget(3, TEXT[8]);
				receiverSelector.setPlaneLabels(PickPlaneEnum.Shot, TEXT[2], TEXT[0]);
				receiverSelector.setPlaneLabels(PickPlaneEnum.Receiver, TEXT[14], TEXT[0]);

				shotSelector.getListener().addListener(this);
				receiverSelector.getListener().addListener(this);
				sortSelector.getListener().addListener(this);

				addComponent(primaryRadio, 0);
				addComponent(shotSelector, 0);
				addComponent(receiverSelector, 0);

				createGapLabel(15);
				addComponent(secondaryRadio, 0);
				addComponent(sortSelector, 0);

				createGapLabel(15);
				addStretch(12);
			}
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			widgetBinder.addRadioGroup(TEXT[6], 0);
			widgetBinder.addRadioButton(TEXT[18], primaryRadio);
			widgetBinder.addRadioButton(TEXT[18], secondaryRadio);
			widgetBinder.addEnsemble(TEXT[19], sortSelector, TEXT[11], TEXT[15]);
			widgetBinder.addEnsemble(TEXT[21], shotSelector, TEXT[2], TEXT[4]);
			widgetBinder.addEnsemble(TEXT[13], receiverSelector, TEXT[2], TEXT[0]);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Preloads the sort selector with a specific table/header combination and selects the
	* secondary option.
	*
	* @param tableName ensemble table that supplies the desired header.
	* @param headerName active header column name.
	*/
	public void setSortValues(String tableName, String headerName) {

		try {
			{
				sortSelector.setPreferredSelections(tableName, headerName);
				secondaryRadio.setSelected(true);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Returns the table name associated with the sort selector.
	*
	* @return table name for the current sort selection.
	*/
	public String getSortValue() {
		return sortSelector.getSelectedTable();
	}

	/**
	* Returns the header name associated with the sort selector.
	*
	* @return header name for the current sort selection.
	*/
	public String getSortName() {
		return sortSelector.getSelectedColumn();
	}

	/**
	* Indicates whether the primary option is currently active.
	*
	* @return {@code true} when the primary radio is selected.
	*/
	public boolean isPrimarySelected() {
		return primaryRadio.isSelected();
	}

	/**
	* Sorts the provided ensemble. When the first selector's header is one of a few known
	* headers, the ensemble is sorted as integers by both selectors; otherwise it is sorted
	* as doubles by the first selector only.
	*
	* @param ensemble ensemble instance to mutate.
	*/
	public void sortEnsemble(Ensemble ensemble) {

		try {
			{
				if (ensemble == null)
					return;

				String shotHeader = shotSelector.getSelectedColumn();
				boolean IntegerSort;
				IntegerSort = false;
				if (shotHeader.equalsIgnoreCase(TEXT[17]) || shotHeader.equalsIgnoreCase(TEXT[5]) || shotHeader.equalsIgnoreCase(TEXT[9])) {
					IntegerSort = true;
				}

				if (IntegerSort) {
					ensemble.sortInt(0, shotSelector.getSelectedTable(), shotSelector.getSelectedColumn(), receiverSelector.getSelectedTable(), receiverSelector.getSelectedColumn());

				} else {
					ensemble.sortDouble(0, shotSelector.getSelectedTable(), shotSelector.getSelectedColumn());
				}

			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Distributes the provided header dictionary to each selector.
	*
	* @param headerDictionary dictionary describing the current ensemble columns.
	*/
	public void updateHeaders(EnsembleHeaderDictionary headerDictionary) {
		try {
			{
				shotSelector.setHeaderDictionary(headerDictionary);
				receiverSelector.setHeaderDictionary(headerDictionary);
				sortSelector.setHeaderDictionary(headerDictionary);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Restores persisted selections from the provided parameter tree.
	*
	* @param parameterTree serialized workflow settings.
	*/
	public void loadParameters(ParameterTree parameterTree) {

		try {
			{
				widgetBinder.setParameters(parameterTree.ParameterTree_get(TEXT[1]));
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
	* Switches the active picking plane within the widget, propagating the value to each
	* underlying ensemble selector.
	*
	* @param newPlane plane that should drive the UI.
	*/
	public void setPickPlane(PickPlaneEnum newPlane) {

		try {
			{
				pickPlane = newPlane;
				shotSelector.setPlane(newPlane);
				receiverSelector.setPlane(newPlane);
				sortSelector.setPlane(newPlane);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	* Responds to radio button toggles by notifying listeners that the widget state changed.
	*
	* @param e action event fired by the radio buttons.
	*/
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			{
				changeListener.broadcast(this, null);

			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	* Handles bubbled listener events from ensemble selectors so the widget can re-publish a
	* unified change broadcast.
	*
	* @param src source object emitting the event.
	* @param eventData optional payload (unused).
	*/
	public void handleGenericObjectListener(Object src, Object eventData) {

		try {
			{
				changeListener.broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
