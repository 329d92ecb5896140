package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Where the values of a quantity of a delay model come from: the source, its name, the table and its columns
 * (primary the table, secondary, tertiary and extra its columns), and whether they were read.
 */
public class QuantitySource
{
	public ModelSource source = ModelSource.Database;
	public String name = "";
	public String primary = "";
	public String secondary = "";
	public String tertiary = "";
	public String extra = "";
	public Boolean valid = false;
}
