package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.BrasaLin.Refraction.RefractionContext;

/** Context handles read by the synthetic workers at the start of work(). */
public class SyntheticSupport
{
	private static RefractionContext[] contexts = new RefractionContext[0];

	public static RefractionContext[] refractionContexts()
	{
		return contexts;
	}
}
