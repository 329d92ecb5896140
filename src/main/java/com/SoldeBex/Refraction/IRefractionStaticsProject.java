package com.SoldeBex.Refraction;

/**
 * A refraction statics project as the plug-in manager holds it.
 */
public interface IRefractionStaticsProject {
}
