package com.SoldeBex.Shared;

/**
 * Lets a host program relocate the folder that holds the projects.
 */
public interface IAppDataOverride {
	String overrideProjectsPath();
}
