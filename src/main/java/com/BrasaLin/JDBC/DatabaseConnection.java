/*
 * Wraps a JDBC connection opened by a subclass and moves data between its SQL tables and
 * Table_Abstract tables. It handles schema changes, batched inserts, column updates keyed on a
 * table's first column, and queries read back into Table_Memory. Most methods that change tables
 * call tableChanged afterwards; it does nothing here, so a subclass can persist the change. Most
 * public methods report failures to ExceptionMonitor and return an empty or null result rather
 * than throw.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// a SQL database whose tables move into and out of Table_Abstract tables.
// rows are keyed by the first column of a table.
public abstract class DatabaseConnection {

	// settings of the embedded database: identifiers keep their case and match in any case.
	public static final String H2_SETTINGS = ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

	/**
	 * Opened by the subclass constructor; the methods here run their SQL on it, and close releases
	 * it.
	 */
	protected java.sql.Connection connection;

	// called after a table changed; null when any table may have changed.
	protected void tableChanged(String tableName) throws Exception {
	}

	public void close() {
		try {
			connection.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected static String quote(String name) {
		// Double quotes keep a name's case and allow spaces, so a name like "Trace No" stays one
		// identifier.
		return "\"" + name + "\"";
	}

	protected static String sqlType(DataType type) throws Exception {
		int jdbcType = JdbcHelper.toJdbcType(type);
		// A JDBC FLOAT type is declared as REAL. Any other type uses its JDBCType name, so
		// Types.DOUBLE gives DOUBLE.
		if (jdbcType == Types.FLOAT)
			return JDBCType.REAL.getName();
		return JDBCType.valueOf(jdbcType).getName();
	}

	public void executeStatement(String sql) throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
		// Raw SQL may touch any table, so the hook is given null.
		tableChanged(null);
	}

	public void createTable(Table_Abstract table) {
		try {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + quote(table.name()) + " (");
			for (int i = 0; i < table.column_count(); i++) {
				if (i > 0)
					sql.append(", ");
				sql.append(quote(table.column_name(i)) + " " + sqlType(table.column_type(i)));
			}
			sql.append(")");
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql.toString());
			}
			// Not reached when the CREATE fails, so the hook only sees tables that were actually
			// made.
			tableChanged(table.name());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void dropTable(String tableName) {
		try (Statement statement = connection.createStatement()) {
			// IF EXISTS lets a missing table pass quietly; the hook still runs and finds the table
			// gone.
			statement.execute("DROP TABLE IF EXISTS " + quote(tableName));
			tableChanged(tableName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addColumn(String tableName, String columnName, DataType type) {
		try (Statement statement = connection.createStatement()) {
			// IF NOT EXISTS makes this do nothing for an existing column, which updateColumn
			// relies on before every write.
			statement.execute("ALTER TABLE " + quote(tableName) + " ADD COLUMN IF NOT EXISTS " + quote(columnName) + " " + sqlType(type));
			tableChanged(tableName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void dropColumn(String tableName, String columnName) {
		try (Statement statement = connection.createStatement()) {
			statement.execute("ALTER TABLE " + quote(tableName) + " DROP COLUMN IF EXISTS " + quote(columnName));
			tableChanged(tableName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void createIndex(String tableName, String columnName) {
		try (Statement statement = connection.createStatement()) {
			// The index is named tableName_columnName, so a second call for the same pair does
			// nothing. Index changes do not call the hook.
			statement.execute("CREATE INDEX IF NOT EXISTS " + quote(tableName + "_" + columnName) + " ON " + quote(tableName) + " (" + quote(columnName) + ")");
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// indexes the key column of every table.
	public void recreateIndexers() {
		try {
			// The first column is taken as the key. A table with no columns makes get(0) throw,
			// which ends the loop at that table.
			for (String tableName : getTableNames())
				createIndex(tableName, getColumnNames(tableName).get(0));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected static void setValue(PreparedStatement statement, int parameter, Table_Abstract table, int row, int column) throws Exception {
		// Parameter indexes are 1-based. Short values are bound as int, and any type not listed is
		// sent as text.
		switch (table.column_type(column)) {
			case Bool: statement.setBoolean(parameter, table.getBool(row, column)); break;
			case Short:
			case Int: statement.setInt(parameter, table.getInt(row, column)); break;
			case Long: statement.setLong(parameter, table.getLong(row, column)); break;
			case Float: statement.setFloat(parameter, table.getFloat(row, column)); break;
			case Double: statement.setDouble(parameter, table.getDouble(row, column)); break;
			default: statement.setString(parameter, table.getString(row, column)); break;
		}
	}

	// inserts the rows of the table from firstRow on.
	public void insertRows(Table_Abstract table, int firstRow) {
		try {
			StringBuilder names = new StringBuilder();
			StringBuilder values = new StringBuilder();
			for (int i = 0; i < table.column_count(); i++) {
				names.append((i > 0 ? ", " : "") + quote(table.column_name(i)));
				values.append(i > 0 ? ", ?" : "?");
			}
			// Columns are named in the table's own order, so the SQL table may order them
			// differently or have extra columns left at their defaults.
			String sql = "INSERT INTO " + quote(table.name()) + " (" + names + ") VALUES (" + values + ")";
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				for (int row = firstRow; row < table.row_count(); row++) {
					for (int i = 0; i < table.column_count(); i++)
						setValue(statement, i + 1, table, row, i);
					statement.addBatch();
					// The batch runs every 1000 rows: starting at firstRow 5 with 2505 rows, it
					// runs after rows 1004 and 2004, and the final call sends the last 500.
					if ((row - firstRow) % 1000 == 999)
						statement.executeBatch();
				}
				// When firstRow is at or past row_count, no rows are added and an empty batch
				// runs.
				statement.executeBatch();
			}
			tableChanged(table.name());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// writes one column of the table to the database table of the same name, adding the column if needed.
	public void updateColumn(Table_Abstract table, String columnName) {
		try {
			int column = table.column_indexOfColumn(columnName);
			addColumn(table.name(), columnName, table.column_type(column));
			// Each row is matched by its column-0 value; a row whose key is not in the database
			// changes nothing.
			String sql = "UPDATE " + quote(table.name()) + " SET " + quote(columnName) + " = ? WHERE " + quote(table.column_name(0)) + " = ?";
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				for (int row = 0; row < table.row_count(); row++) {
					setValue(statement, 1, table, row, column);
					setValue(statement, 2, table, row, 0);
					statement.addBatch();
				}
				statement.executeBatch();
			}
			tableChanged(table.name());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// sets one value in the row whose key is the given one.
	public void writeDouble(String tableName, String columnName, int key, double value) {
		try {
			// The key column is the database table's first column, and the key is bound as an int.
			String sql = "UPDATE " + quote(tableName) + " SET " + quote(columnName) + " = ? WHERE " + quote(getColumnNames(tableName).get(0)) + " = ?";
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				statement.setDouble(1, value);
				statement.setInt(2, key);
				statement.executeUpdate();
			}
			tableChanged(tableName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// reads the result of the query into a table of the given name; maxRows 0 reads all rows.
	public Table_Abstract query(String tableName, String sql, int maxRows) {
		return read(tableName, sql, maxRows, null);
	}

	// reads the result of the query, with nullText in text cells that hold no value.
	public Table_Abstract query(String tableName, String sql, String nullText) {
		return read(tableName, sql, 0, nullText);
	}

	protected Table_Abstract read(String tableName, String sql, int maxRows, String nullText) {
		try (Statement statement = connection.createStatement()) {
			// To JDBC a maxRows of 0 means no limit; negative values are raised to 0 because
			// setMaxRows rejects them.
			statement.setMaxRows(Math.max(maxRows, 0));
			// Closed along with the statement when the try block ends.
			ResultSet result = statement.executeQuery(sql);
			ResultSetMetaData meta = result.getMetaData();
			Table_Memory table = new Table_Memory();
			table.setName(tableName);
			DataType[] types = new DataType[meta.getColumnCount()];
			for (int i = 0; i < types.length; i++) {
				types[i] = JdbcHelper.fromJdbcType(meta.getColumnType(i + 1));
				table.column_append(meta.getColumnLabel(i + 1), types[i]);
			}
			while (result.next()) {
				int row = table.row_increment();
				for (int i = 0; i < types.length; i++) {
					Object value = result.getObject(i + 1);
					// A null cell is left unset, except in a Text column when nullText is given;
					// there nullText is written.
					if (value == null && (types[i] != DataType.Text || nullText == null))
						continue;
					switch (types[i]) {
						case Bool: table.putBool(row, i, result.getBoolean(i + 1)); break;
						case Short:
						case Int: table.putInt(row, i, result.getInt(i + 1)); break;
						case Float: table.putFloat(row, i, result.getFloat(i + 1)); break;
						case Double: table.putDouble(row, i, result.getDouble(i + 1)); break;
						// Types not listed are stored as the value's text.
						default: table.putString(row, i, value == null ? nullText : value.toString()); break;
					}
				}
			}
			return table;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// Reached after any failure, including one part way through the rows.
		return null;
	}

	// the values of one column of the query's result.
	public ArrayList<String> queryStringList(String sql, String columnName) {
		ArrayList<String> values = new ArrayList<String>();
		try (Statement statement = connection.createStatement()) {
			ResultSet result = statement.executeQuery(sql);
			// A failure stops the loop, and the values read so far are returned.
			while (result.next())
				values.add(result.getString(columnName));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return values;
	}

	public ArrayList<String> getTableNames() {
		ArrayList<String> names = new ArrayList<String>();
		try {
			// The % pattern and the null type list take every table of the connection's current
			// schema.
			ResultSet result = connection.getMetaData().getTables(null, connection.getSchema(), "%", null);
			while (result.next())
				names.add(result.getString("TABLE_NAME"));
			result.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return names;
	}

	public boolean tableExists(String tableName) {
		// Case is ignored, to match CASE_INSENSITIVE_IDENTIFIERS.
		for (String name : getTableNames())
			if (name.equalsIgnoreCase(tableName))
				return true;
		return false;
	}

	public ArrayList<String> getColumnNames(String tableName) {
		ArrayList<String> names = new ArrayList<String>();
		try {
			DatabaseMetaData meta = connection.getMetaData();
			for (String name : getTableNames()) {
				// The name is looked up as stored before getColumns is called, so a caller's
				// spelling in any case finds the table. Columns come back in ordinal order, so
				// index 0 is the key column.
				if (!name.equalsIgnoreCase(tableName))
					continue;
				ResultSet result = meta.getColumns(null, connection.getSchema(), name, "%");
				while (result.next())
					names.add(result.getString("COLUMN_NAME"));
				result.close();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return names;
	}

	// the columns of the first table that the second table also has.
	public ArrayList<String> getCommonColumnNames(String firstTable, String secondTable) {
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> others = getColumnNames(secondTable);
		// Names keep the first table's order and spelling; the comparison ignores case.
		for (String name : getColumnNames(firstTable))
			for (String other : others)
				if (name.equalsIgnoreCase(other))
					names.add(name);
		return names;
	}

	// true when the table has a column of the given name.
	public boolean matchesKeyword(String tableName, String columnName) {
		for (String name : getColumnNames(tableName))
			if (name.equalsIgnoreCase(columnName))
				return true;
		return false;
	}

	// creates a table of text columns holding the rows, then types each column whose values all read as numbers as DOUBLE.
	protected void createTextTable(String tableName, List<String> columnNames, List<String[]> rows) throws Exception {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columnNames.size(); i++) {
			names.append((i > 0 ? ", " : "") + quote(columnNames.get(i)) + " VARCHAR");
			values.append(i > 0 ? ", ?" : "?");
		}
		try (Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE " + quote(tableName) + " (" + names + ")");
		}
		try (PreparedStatement statement = connection.prepareStatement("INSERT INTO " + quote(tableName) + " VALUES (" + values + ")")) {
			for (String[] row : rows) {
				// Empty and missing cells become NULL, so a short row is padded; values past the
				// last column are dropped.
				for (int i = 0; i < columnNames.size(); i++)
					statement.setString(i + 1, i < row.length && row[i] != null && !row[i].isEmpty() ? row[i] : null);
				statement.addBatch();
			}
			// Sent as one batch, however many rows there are.
			statement.executeBatch();
		}
		for (String columnName : columnNames) {
			try (Statement statement = connection.createStatement()) {
				// If any value in a column cannot convert, the ALTER throws and the column stays
				// VARCHAR. "12", "3.5" and NULL become DOUBLE, while "12" and "abc" do not. With
				// no rows, every column becomes DOUBLE.
				statement.execute("ALTER TABLE " + quote(tableName) + " ALTER COLUMN " + quote(columnName) + " SET DATA TYPE DOUBLE");
			} catch (Exception notNumeric) {
			}
		}
	}
}
