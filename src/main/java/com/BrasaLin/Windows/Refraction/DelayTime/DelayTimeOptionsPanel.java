/*
 * Application tab that fills its centre with a DelayTimeWidget, gives fixed title, subtitle and
 * description texts, and can be closed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The tab that shows the DelayTimeWidget.
 */
public class DelayTimeOptionsPanel extends JPanel implements ApplicationPanel
{
	public DelayTimeOptionsPanel()
	{
		super(new BorderLayout());
		try
		{
			// If building the widget throws, the failure is logged and the tab stays empty.
			add(new DelayTimeWidget(), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time picks";
	}

	@Override
	public String getSubtitle()
	{
		return "Rejects the picks whose delay-time error is too large";
	}

	@Override
	public String getDescription()
	{
		return "Rejects the picks whose delay-time error is too large";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}
}
