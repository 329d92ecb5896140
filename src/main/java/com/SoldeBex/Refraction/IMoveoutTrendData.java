package com.SoldeBex.Refraction;

/**
 * A moveout-trend model: first-break times and velocities as functions of position and offset.
 */
public interface IMoveoutTrendData {
}
