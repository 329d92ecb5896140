package com.BrasaLin.JDBC;

// a database reached through an ODBC data source name, by the JDBC driver that serves "jdbc:odbc:".
public class OdbcTableSource extends JdbcTableSource {

	public OdbcTableSource(boolean inMemory, String connectString) throws Exception {
		super(inMemory, connectString.startsWith("jdbc:") ? connectString : "jdbc:odbc:" + connectString);
	}
}
