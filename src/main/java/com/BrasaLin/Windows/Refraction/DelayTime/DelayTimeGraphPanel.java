/*
 * Application tab that fills its centre with a DelayTimeRayPanel, gives fixed title, subtitle and
 * description texts, and can be closed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The tab that shows the DelayTimeRayPanel.
 */
public class DelayTimeGraphPanel extends JPanel implements ApplicationPanel
{
	public DelayTimeGraphPanel()
	{
		super(new BorderLayout());
		try
		{
			// If building the panel throws, the failure is logged and the tab stays empty.
			add(new DelayTimeRayPanel(), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time ray paths";
	}

	@Override
	public String getSubtitle()
	{
		return "The ray paths of the delay-time layers";
	}

	@Override
	public String getDescription()
	{
		return "The ray paths of the delay-time layers";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}
