package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.TomographyPicks;

/**
 * A named GLI session: the picks of the project (map positions, each with the first-arrival line picked on its
 * gather) when it was made.
 */
public class RefractionSession
{
	protected String name = "";
	protected TomographyPicks picks;

	public RefractionSession()
	{
		try
		{
			picks = RefractionContext.getInstance().getTomographyPicks();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public TomographyPicks picks()
	{
		return picks;
	}
}
