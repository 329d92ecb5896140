package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

/**
 * The station configurations chosen for an import, and the key column of the project table they go to.
 */
public class ConfigSelection
{
	public String keyColumn;
	protected ArrayList<ConfigRecord> records = new ArrayList<ConfigRecord>();

	public ConfigSelection(String keyColumn)
	{
		this.keyColumn = keyColumn;
	}

	public static ConfigSelection shotDefaults()
	{
		return new ConfigSelection("SHOT_ID");
	}

	public static ConfigSelection receiverDefaults()
	{
		return new ConfigSelection("RECEIVER_ID");
	}

	public List<ConfigRecord> getRecords()
	{
		return records;
	}
}
