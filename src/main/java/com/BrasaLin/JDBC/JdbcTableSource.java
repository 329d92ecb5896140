package com.BrasaLin.JDBC;

import java.io.File;
import java.sql.DriverManager;

// a database reached through JDBC: a JDBC URL, the path of an embedded database, or a private database in memory.
public class JdbcTableSource extends DatabaseConnection {

	public JdbcTableSource(boolean inMemory, String connectString) throws Exception {
		String url = connectString;
		if (inMemory)
			url = "jdbc:h2:mem:" + H2_SETTINGS;
		else if (!connectString.startsWith("jdbc:"))
			url = "jdbc:h2:" + new File(connectString).getAbsolutePath() + H2_SETTINGS;
		connection = DriverManager.getConnection(url);
	}
}
