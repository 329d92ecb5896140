package com.BrasaLin.Refraction;

/**
 * The kinds of tables of a refraction project that a database panel shows.
 */
public enum RefractionProject
{
	Geometry
}
