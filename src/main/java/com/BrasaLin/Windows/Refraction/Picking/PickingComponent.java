/*
 * Builds a split picking window with the pick-plane, grouping and pick-table widgets on the left
 * and the trace picking widget on the right. Its initial state comes from shared data at
 * construction: the mode from SharedApplicationData.sessionName, plus the mirror and forward flags
 * from the refraction parameters, which PickingRunner writes just before it asks for this
 * component. Afterwards, each broadcast from the picking widget passes its current ensemble to the
 * three side widgets.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import javax.swing.JSplitPane;

/**
 * The picking window: the sort and grouping choices and the pick columns of the gather beside the traces
 * binned by offset. Its mode is the one the menu passes in SharedApplicationData.sessionName.
 */
@SuppressWarnings("serial")
public class PickingComponent extends JSplitPane implements ApplicationPanel, GenericObjectListener.Listener
{
	protected String mode;
	protected PickPlaneWidget planeWidget = new PickPlaneWidget();
	protected GroupingWidget groupingWidget = new GroupingWidget();
	protected PickingTablePanel tablePanel = new PickingTablePanel();
	protected PickingWidget pickingWidget = new PickingWidget(true, false);

	public PickingComponent()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			// Read once, so a later change of sessionName does not retitle an open window.
			mode = SharedApplicationData.singleton().sessionName;
			ParameterTree parameters = RefractionContext.getInstance().parameters();
			// A missing forward flag counts as true and gives the Shot plane; false gives
			// Receiver, and both side widgets get the same plane.
			PickPlaneEnum plane = parameters.bool_get(PickingRunner.FORWARD_KEY, true) ? PickPlaneEnum.Shot : PickPlaneEnum.Receiver;
			pickingWidget.mirrorBox.setSelected(parameters.bool_get(PickingRunner.MIRROR_KEY, false));
			planeWidget.setPickPlane(plane);
			groupingWidget.setPickPlane(plane);

			LinearLayoutWidget side = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			side.addComponent(planeWidget, 0);
			side.addComponent(groupingWidget, 0);
			// The table gets weight 10, so it takes the extra height of the left column.
			side.addComponent(tablePanel, 10);
			setLeftComponent(side);
			setRightComponent(pickingWidget);
			pickingWidget.getListener().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			// The ensemble is sorted by the plane widget before it is handed to the grouping and
			// table widgets.
			Ensemble ensemble = pickingWidget.getEnsemble();
			planeWidget.sortEnsemble(ensemble);
			groupingWidget.setEnsemble(ensemble);
			tablePanel.setEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return mode;
	}

	@Override
	public String getSubtitle()
	{
		return mode;
	}

	@Override
	public String getDescription()
	{
		return "Picks of the traces binned by offset, sorted and grouped";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}
