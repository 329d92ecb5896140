package com.SoldeBex.Project;

/**
 * A seismic project as a plug-in sees it.
 */
public interface ISeismicProject {
}
