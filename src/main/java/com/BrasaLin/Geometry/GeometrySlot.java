package com.BrasaLin.Geometry;

// The two input files of a GeometryData
public enum GeometrySlot
{
	FIRST, SECOND
}
