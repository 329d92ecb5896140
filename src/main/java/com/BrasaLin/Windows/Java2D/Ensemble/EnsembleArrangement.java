package com.BrasaLin.Windows.Java2D.Ensemble;

/**
 * How the traces of an ensemble are placed across a display: by a trace header or evenly.
 */
public enum EnsembleArrangement
{
	TraceHeader, UniformSpacing
}
