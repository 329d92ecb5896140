/*
 * Application tab that fills its centre with a DelayTimeSettingsPane, gives fixed title, subtitle
 * and description texts, and can be closed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The tab that shows the DelayTimeSettingsPane.
 */
public class DelayTimeConfigPanel extends JPanel implements ApplicationPanel
{
	public DelayTimeConfigPanel()
	{
		super(new BorderLayout());
		try
		{
			// If building the pane throws, the failure is logged and the tab stays empty.
			add(new DelayTimeSettingsPane(), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time settings";
	}

	@Override
	public String getSubtitle()
	{
		return "The delay-time layer settings and their graph";
	}

	@Override
	public String getDescription()
	{
		return "The delay-time layer settings and their graph";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}
