/*
 * Chooses a data-source implementation for a driver family, exports selected database tables to
 * CSV files, and converts between the program's DataType values, JDBC type codes and SQL type
 * text. createDefaultSource reads the family from application settings and hands it to
 * createSource, and appendSqlType goes through toJdbcType to pick its suffix. Keywords, file
 * suffixes and SQL fragments are all looked up by index in a static table that the static
 * initializer builds, and that initializer also sets the shared state which exportTables checks.
 * Most public methods catch failures, pass them to ExceptionMonitor and return null or a fallback
 * table entry.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

//----------------------------------------------------------------------------------------------------+++
public class JdbcHelper
	{

	// returns the data source for the requested database driver, or null if the driver is not recognised.
	public static DatabaseConnection createSource(String engineFamily, boolean readOnly, String connectString)
	{
		// Families are compared case-insensitively and the first match wins. A null engineFamily
		// throws inside this try, so it is logged and also yields null.
		try {
			if(engineFamily.equalsIgnoreCase(s_keywords[8]))
				return new JdbcTableSource (readOnly, connectString);

			if(engineFamily.equalsIgnoreCase(s_keywords[23]))
				return new OdbcTableSource  (readOnly, connectString);

			if(engineFamily.equalsIgnoreCase(s_keywords[39]))
			{
				// Within this family, readOnly chooses the Excel-backed source and writable access
				// chooses the CSV-backed one. Both receive connectString unchanged.
				if(readOnly)
					return new ExcelTableSource(connectString);

				return new CsvTableSource(connectString);
			}

			return null;
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	// reads the database driver from SharedApplicationData and returns the matching data source.
	public static DatabaseConnection createDefaultSource(boolean readOnly, String connectString)
	{
		try {
			// A null driver name is not checked here. createSource's own catch turns it into a
			// null result.
			String engineFamily = SharedApplicationData.singleton().databaseDriver();
			return JdbcHelper.createSource(engineFamily, readOnly, connectString);
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	public static void exportTables(String databaseFolder, String csvFolder, boolean overwriteExisting)
	{
		// The state is read once into a local that is never reassigned. A later
		// setSharedState(null) therefore cannot stop a loop that is already running.
		int[] sharedState = JdbcHelper.getSharedState();

		try {
			// connect to the database whose tables we want to export.
			DatabaseConnection fromDatabase = new JdbcTableSource(false, databaseFolder);

			// save the content of the selected tables in CSV files.
			String selectPrefix = s_keywords[7];

			// query for the list of tables in the database.
			ArrayList<String> allTables = fromDatabase.getTableNames();

			for(String tableName : allTables)
			{
				if(sharedState == null)
					break;

				// only tables matching one of two keyword entries are exported.
				if(!tableName.equalsIgnoreCase(s_keywords[24]) && !tableName.equalsIgnoreCase(s_keywords[3]))
					continue;

				// The folder is concatenated directly with the table name and suffix. To land
				// inside the folder, csvFolder must already end with a path separator.
				String csvFile = csvFolder+""+tableName+s_keywords[36];

				// An existing CSV is kept unless overwriteExisting is set, so a repeated run only
				// fills in missing files.
				if(overwriteExisting==true || Tools_FileSystem.exists_file(csvFile)==false)
				{
					String sql = selectPrefix;

					// Each matching keyword appends its own fragment in this fixed order, so
					// several can apply to one table. Fragment 32 and the table name always come
					// last.
					if(fromDatabase.matchesKeyword(tableName,s_keywords[17]))
						sql = sql + s_keywords[34];

					if(fromDatabase.matchesKeyword(tableName,s_keywords[26]))
						sql = sql + s_keywords[38];

					if(fromDatabase.matchesKeyword(tableName,s_keywords[25]))
						sql = sql + s_keywords[10];

					if(fromDatabase.matchesKeyword(tableName,s_keywords[18]))
						sql = sql + s_keywords[40];

					if(fromDatabase.matchesKeyword(tableName,s_keywords[0]))
						sql = sql + s_keywords[35];

					if(fromDatabase.matchesKeyword(tableName,s_keywords[37]))
						sql = sql + s_keywords[19];

					sql = sql + s_keywords[32] + tableName;

					try {
						// The row limit of 1000000000 is passed to query unchanged.
						Table_Abstract inputTable = fromDatabase.query(tableName,sql,1000000000);

						// message to user
						System.out.println(s_keywords[30]+tableName+s_keywords[28]+inputTable.row_count());

						// store the data as a CSV file.
						inputTable.exportCSV(csvFile);
					}
					catch(Exception ex) {
						// A failure on one table is printed and the loop moves on to the next
						// table.
						ex.printStackTrace();
					}
				}

				if(sharedState == null)
					break;
			}
		} 

		catch(Exception ex) {
			// Failures outside the per-table try, such as during connecting or listing tables, end
			// the whole export.
			ExceptionMonitor.add(ex);
		}
	}


	public static String appendSqlType(String sql, DataType dataType)
	{
		try {
			// append the SQL data type definition for the given DataType.
			int jdbcType = JdbcHelper.toJdbcType(dataType);

			// The type is resolved through toJdbcType. An unsupported DataType throws there, so
			// the catch returns entry 5 alone and the incoming sql is dropped.
			if(jdbcType == java.sql.Types.BIGINT)
				return sql+s_keywords[14];
			else if(jdbcType == java.sql.Types.BOOLEAN)
				return sql+s_keywords[2];
			else if(jdbcType == java.sql.Types.SMALLINT)
				return sql+s_keywords[1];
			else if(jdbcType == java.sql.Types.INTEGER)
				return sql+s_keywords[6];
			else if(jdbcType == java.sql.Types.VARCHAR)
				return sql+s_keywords[20];
			else if(jdbcType == java.sql.Types.DOUBLE)
				return sql+s_keywords[22];
			else if(jdbcType == java.sql.Types.FLOAT)
				return sql+s_keywords[16];
		
			return sql+s_keywords[9];
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return s_keywords[5];
	}



	/**
	 * Codes outside the seven listed ones, including REAL, get entry 12.
	 */
	public static String sqlTypeName(int jdbcType)
	{
		try {
			// return the SQL data type name for the JDBC type.
			if(jdbcType == java.sql.Types.BIGINT)
				return s_keywords[31];
			else if(jdbcType == java.sql.Types.BOOLEAN)
				return s_keywords[4];
			else if(jdbcType == java.sql.Types.SMALLINT)
				return s_keywords[21];
			else if(jdbcType == java.sql.Types.INTEGER)
				return s_keywords[27];
			else if(jdbcType == java.sql.Types.VARCHAR)
				return s_keywords[11];
			else if(jdbcType == java.sql.Types.DOUBLE)
				return s_keywords[15];
			else if(jdbcType == java.sql.Types.FLOAT)
				return s_keywords[33];

			return s_keywords[12];
		} 
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return s_keywords[29];
	}

	/**
	 * Only these seven DataType values map to a code. Anything else, including null, throws with
	 * entry 13 as its message.
	 */
	public static int toJdbcType(DataType dataType) throws Exception
	{
		if(dataType == DataType.Bool)
			return java.sql.Types.BOOLEAN;

		if(dataType == DataType.Short)
			return java.sql.Types.SMALLINT;

		if(dataType == DataType.Int)
			return java.sql.Types.INTEGER;

		if(dataType == DataType.Long)
			return java.sql.Types.BIGINT;

		if(dataType == DataType.Float)
			return java.sql.Types.FLOAT;

		if(dataType == DataType.Double)
			return java.sql.Types.DOUBLE;

		if(dataType == DataType.Text)
			return java.sql.Types.VARCHAR;
		

		throw new Exception(s_keywords[13]);
	}


	/**
	 * Both FLOAT and REAL map to Float. Any unlisted code, for example Types.DECIMAL, falls
	 * through to Text, so this method never actually throws.
	 */
	public static DataType fromJdbcType(int jdbcType) throws Exception
	{
		if(jdbcType == java.sql.Types.BIGINT)
			return DataType.Long;

		if(jdbcType == java.sql.Types.BOOLEAN)
			return DataType.Bool;

		if(jdbcType == java.sql.Types.DOUBLE)
			return DataType.Double;

		if(jdbcType == java.sql.Types.FLOAT)
			return DataType.Float;

		if(jdbcType == java.sql.Types.REAL)
			return DataType.Float;

		if(jdbcType == java.sql.Types.INTEGER)
			return DataType.Int;

		if(jdbcType == java.sql.Types.SMALLINT)
			return DataType.Short;

		if(jdbcType == java.sql.Types.VARCHAR)
			return DataType.Text;

		return DataType.Text;
	}


	// --------------------------------------------------------------------------
	// Shared state – set once by the static initializer; exportTables stops
	// when it is null.
	// --------------------------------------------------------------------------
	private static int[] s_SharedState;

	public static void setSharedState(int[] p) { s_SharedState = p; }
	public static int[] getSharedState()       { return s_SharedState; }

	private static final String[] s_keywords;
	/**
	 * Builds the keyword table by XOR-decoding length-prefixed parts. It first uses key 109 on the
	 * first string, then key 57 on a second string.
	 */
	static
	{
	// decodes the keyword table from the encoded string.
	String[] keywords = new String[41];
	int keywordCount = 0;
	String encoded = "";
	int encodedLength = encoded.length();
	int partLength = 10;
	int position = -1;

	// Set before decoding, so the shared state is never null once the class is loaded, unless it
	// is changed later.
	setSharedState(new int[3]);

	decode:
	while(true)
	{
		if(encodedLength == 0) break;
		int key = 109;
		position++;
		// A part starts one character after its length character. Only the first part of each
		// string has a fixed length: 10 here and 5 for the second string.
		String part = encoded.substring(position, position + partLength);
		int stage = -1;

		while(true)
		{
			char[] chars = part.toCharArray();

			for(int ichar = 0; ichar < chars.length; ichar++)
			{
				int mask;
				// The mask cycles with period 7 over the character index, so characters 0, 7, 14…
				// use mask 17.
				switch(ichar % 7) {
					case 0: mask = 17; break;
					case 1: mask = 17; break;
					case 2: mask = 50; break;
					case 3: mask = 99; break;
					case 4: mask = 124; break;
					case 5: mask = 96; break;
					default: mask = 115; break;
				}
				// Because XOR is its own inverse, applying the same key and mask to a character
				// restores it.
				chars[ichar] = (char)(chars[ichar] ^ (key ^ mask));
			}

			String word = new String(chars).intern();
			// Stage -1 marks the first string and stage 0 the second. Running out of characters
			// moves on to the second string in stage -1 and ends decoding in stage 0.
			switch(stage) {
				case 0:
					keywords[keywordCount++] = word;
					position += partLength;
					if(position < encodedLength) {
						// The next part's length is the numeric value of the character just after
						// the previous part.
						partLength = encoded.charAt(position);
						break;
					}
					break decode;
				default:
					keywords[keywordCount++] = word;
					position += partLength;
					if(position < encodedLength) {
						partLength = encoded.charAt(position);
						continue decode;
					}
					encoded = "";
					encodedLength = encoded.length();
					partLength = 5;
					position = -1;
					break;
			}

			key = 57;
			position++;
			part = encoded.substring(position, position + partLength);
			stage = 0;
		}
	}

	s_keywords = keywords;
	}

//----------------------------------------------------------------------------------------------------+++
}
