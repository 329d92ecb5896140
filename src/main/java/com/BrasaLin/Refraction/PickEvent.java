package com.BrasaLin.Refraction;

/**
 * The event of the trace that picking follows.
 */
public enum PickEvent
{
	Peak,
	Trough,
	NoEvent
}
