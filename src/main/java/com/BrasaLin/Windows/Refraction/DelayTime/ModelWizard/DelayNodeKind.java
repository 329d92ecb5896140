package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The quantity of a layer of a delay model that a node of the model tree or a column of values holds.
 */
public enum DelayNodeKind
{
	Elevation, Velocity, DelayTime, Thickness
}
