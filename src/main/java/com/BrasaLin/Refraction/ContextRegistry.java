package com.BrasaLin.Refraction;

// Context markers read by EnsembleIterator; set, so every worker of the sequence is applied
public class ContextRegistry
{
	private static RefractionContext[] contexts = new RefractionContext[1];

	public static RefractionContext[] contexts()
	{
		return contexts;
	}
}
