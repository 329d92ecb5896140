package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Where the values of a quantity of a delay model come from.
 */
public enum ModelSource
{
	Database, DelayTimeModel, AsciiTable
}
