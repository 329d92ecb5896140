package com.SoldeBex.Shared;

/**
 * How the project polygon selects data: inside it, outside it, or not at all.
 */
public enum PolygonUsage {
	NotUsed, Inside, Outside
}
