package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The kind of a layer of a delay model: a layer free of refraction, a refracting layer, the base layer, or a layer
 * whose velocities come from an uphole survey.
 */
public enum ModelType
{
	Free, Refracting, Base, UpholeSurvey
}
