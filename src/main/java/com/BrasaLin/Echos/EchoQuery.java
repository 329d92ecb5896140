package com.BrasaLin.Echos;

/**
 * Which values of an Echos line go to which project column: the station key column shared by both
 * tables, the column read from the line and the project column written.
 */
public class EchoQuery
{
	public String keyColumn = "";
	public String valueColumn = "";
	public String targetColumn = "";

	public EchoQuery(String keyColumn, String valueColumn, String targetColumn)
	{
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
		this.targetColumn = targetColumn;
	}

	/** the query of the shots: keyed by the shot id. */
	public static EchoQuery getFirstQuery()
	{
		return new EchoQuery("SHOT_ID", "", "");
	}

	/** the query of the receivers: keyed by the receiver id. */
	public static EchoQuery getSecondQuery()
	{
		return new EchoQuery("RECEIVER_ID", "", "");
	}
}
