package com.selnotix.kmss.util;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 数据库工具类：the clock of the database, which all servers of a cluster share, and the tables
 * and columns it holds. Works on the "dataSource" bean.
 */
public class DbUtils {

	/**
	 * The database clock is read again after this many milliseconds; in between its difference
	 * to the local clock is used.
	 */
	private static final long REFRESH = 60 * 1000L;

	private static volatile long offset;

	private static long offsetTime;

	private static DataSource getDataSource() {
		return (DataSource) SpringBeanUtil.getBean("dataSource");
	}

	/**
	 * The current time of the database in milliseconds.
	 */
	public static long getDbTimeMillis() {
		synchronized (DbUtils.class) {
			long now = System.currentTimeMillis();
			if (offsetTime == 0 || now - offsetTime > REFRESH) {
				Timestamp dbTime = new JdbcTemplate(getDataSource()).queryForObject(
						HibernateUtil.getDialect().getCurrentTimestampSelectString(),
						Timestamp.class);
				long after = System.currentTimeMillis();
				offset = dbTime.getTime() - (now + after) / 2;
				offsetTime = after;
			}
		}
		return System.currentTimeMillis() + offset;
	}

	public static Date getDbTime() {
		return new Date(getDbTimeMillis());
	}

	/**
	 * The Java object serialized into the blob; null for a null blob.
	 */
	public static Object blob2Obj(Blob blob) {
		if (blob == null) {
			return null;
		}
		try {
			InputStream in = blob.getBinaryStream();
			try {
				return new ObjectInputStream(in).readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the object of the blob", e);
		}
	}

	/**
	 * Whether the database has the table (name in any case).
	 */
	public static boolean isExitTable(String tableName) {
		return exists(tableName, null);
	}

	/**
	 * Whether the table has the column (names in any case).
	 */
	public static boolean isExitTableInfo(String tableName, String columnName) {
		return exists(tableName, columnName);
	}

	private static boolean exists(String table, String column) {
		DataSource ds = getDataSource();
		Connection conn = DataSourceUtils.getConnection(ds);
		try {
			DatabaseMetaData meta = conn.getMetaData();
			String[] tables = { table, table.toUpperCase(), table.toLowerCase() };
			for (String t : tables) {
				ResultSet rs = column == null
						? meta.getTables(conn.getCatalog(), null, t, new String[] { "TABLE" })
						: meta.getColumns(conn.getCatalog(), null, t, null);
				try {
					while (rs.next()) {
						if (column == null
								|| column.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
							return true;
						}
					}
				} finally {
					rs.close();
				}
			}
			return false;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}
}
