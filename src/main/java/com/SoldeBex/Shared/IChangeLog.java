package com.SoldeBex.Shared;

/**
 * The source of the program's current version.
 */
public interface IChangeLog {
	String currentVersion();
}
