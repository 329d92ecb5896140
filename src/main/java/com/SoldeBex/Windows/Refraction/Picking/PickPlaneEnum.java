package com.SoldeBex.Windows.Refraction.Picking;

/**
 * Gather domain in which picks are made.
 */
public enum PickPlaneEnum {
	Shot("Shot"), Receiver("Receiver"), Bin("Bin"), Offset("Offset"), Sparse("Sparse CMP");

	public final String Description;

	PickPlaneEnum(String aDescription) {
		Description = aDescription;
	}
}
