/*
 * Opens a new JDBC connection to the database described by a KmsIntegralServer, choosing the
 * driver class from its database type and logging in with its URL, user name and password. One
 * shared instance is created lazily and holds no connection state.
 */
package com.selnotix.kmss.kms.integral.calculate.dao;

import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;

import java.sql.Connection;
import java.sql.DriverManager;

public class DataBaseConn {

	private static DataBaseConn conn = null;

	public static DataBaseConn getInstance() {
		if (conn == null) {
			conn = new DataBaseConn();
		}
		return conn;
	}

	private String getDriverClass(KmsIntegralServer server) {
		String driver = null;
		// Type matching is exact and case-sensitive; any other type leaves driver null, so
		// Class.forName fails in getConn before any connection is tried.
		if (server.getFdDatabaseType().equals("SQL SERVER")) {
			driver = "net.sourceforge.jtds.jdbc.Driver";
		} else if (server.getFdDatabaseType().equals("ORACLE")) {
			driver = "oracle.jdbc.driver.OracleDriver";
		} else if (server.getFdDatabaseType().equals("MYSQL")) {
			driver = "com.mysql.jdbc.Driver";
		} else if (server.getFdDatabaseType().equals("DB2")) {
			driver = "com.ibm.db2.jcc.DB2Driver";
		}
		return driver;
	}

	public Connection getConn(KmsIntegralServer server) throws Exception {
		Class.forName(getDriverClass(server)).newInstance();
		return DriverManager.getConnection(server.getFdDatabaseUrl(), server.getFdUserName(), server.getFdUserPw());
	}
}
