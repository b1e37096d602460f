/*
 * Each test hands a driver, URL and dialect to KmssSettings.runWith and runs its own checks only
 * when that call returns false, through one of two helpers. Both helpers expect KmssServer.start()
 * to throw, then ask HibernateContext which adapter the failed start had already chosen.
 * refusedByLicence also requires that no dialect was set and counts the local database's tables
 * before and after, proving none were made.
 */
package com.selnotix.kmss.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selnotix.kmss.db.atlasdb.adapter.AtlasDBDataBaseAdapter;
import com.selnotix.kmss.db.dm.adapter.Dm8DataBaseAdapter;
import com.selnotix.kmss.db.highgo.adapter.KmssHighGoDataBaseAdapter;
import com.selnotix.kmss.db.oracle.adapter.Oracle12cDataBaseAdapter;
import com.selnotix.kmss.db.oscar.adapter.OscarDataBaseAdapter;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssSettings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The program started with the database settings of each kind: its start picks the adapter of the
 * dialect. The PostgreSQL-family adapters (AtlasDB, HighGo) reach the PostgreSQL of this machine,
 * where the national-edition licence they need stops the start before a table is made; Oracle, DM and
 * ShenTong have no server here, so their start ends at the connection, their adapter chosen.
 */
public class DataBaseAdapterSelectionTest {

	/**
	 * Local database used both as the target of the family adapters and for the table count.
	 */
	static final String PG = "jdbc:postgresql://127.0.0.1:5432/test";

	@Test
	public void atlasDBOnPostgreSQL() throws Exception {
		// A true result from runWith ends the test here; the checks run only on false, the same
		// rule the negated conditions of the last three tests follow.
		if (KmssSettings.runWith("atlasdb", settings("org.postgresql.Driver", PG + "?ApplicationName=atlasdb",
				"com.selnotix.kmss.db.atlasdb.dialect.KmssAtlasDBDialect"))) {
			return;
		}
		refusedByLicence(AtlasDBDataBaseAdapter.class);
	}

	@Test
	public void highGoOnPostgreSQL() throws Exception {
		if (KmssSettings.runWith("highgo", settings("org.postgresql.Driver", PG + "?ApplicationName=highgo",
				"com.selnotix.kmss.db.highgo.dialect.KmssHighGoDialect"))) {
			return;
		}
		refusedByLicence(KmssHighGoDataBaseAdapter.class);
	}

	@Test
	public void oracleWithoutServer() throws Exception {
		if (!KmssSettings.runWith("oracle", settings("oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@127.0.0.1:1:ekp",
				"org.hibernate.dialect.Oracle12cDialect"))) {
			endsAtTheConnection(Oracle12cDataBaseAdapter.class);
		}
	}

	@Test
	public void dmWithoutServer() throws Exception {
		if (!KmssSettings.runWith("dm", settings("oracle.jdbc.OracleDriver", "jdbc:dm://127.0.0.1:1/ekp",
				"com.selnotix.kmss.db.dm.dialect.KmssDm8Dialect"))) {
			endsAtTheConnection(Dm8DataBaseAdapter.class);
		}
	}

	@Test
	public void shenTongWithoutServer() throws Exception {
		if (!KmssSettings.runWith("oscar", settings("oracle.jdbc.OracleDriver", "jdbc:oscar://127.0.0.1:1/ekp",
				"com.selnotix.kmss.db.oscar.dialect.KmssOscarDialect"))) {
			endsAtTheConnection(OscarDataBaseAdapter.class);
		}
	}

	static void endsAtTheConnection(Class<?> adapter) throws Exception {
		try {
			KmssServer.start();
			// fail throws AssertionError, an Error rather than an Exception, so it escapes the
			// empty catch and fails the test if the start succeeds.
			fail("started without a database");
		} catch (Exception expected) {
		}
		assertEquals(adapter, HibernateContext.getDataBaseAdapter().getClass());
	}

	static void refusedByLicence(Class<?> adapter) throws Exception {
		// Counted before the start so the count after can show no table was created.
		int tables = tables();
		try {
			KmssServer.start();
			fail("started without the national-edition licence");
		} catch (Exception expected) {
		}
		assertEquals(adapter, HibernateContext.getDataBaseAdapter().getClass());
		assertNull(HibernateContext.getKmssDialect());
		assertEquals(tables, tables());
	}

	/** The number of tables of the PostgreSQL database. */
	static int tables() throws Exception {
		try (Connection c = DriverManager.getConnection(PG, "postgres", "");
				ResultSet rs = c.createStatement().executeQuery(
						"select count(*) from information_schema.tables where table_schema = 'public'")) {
			// count(*) always yields one row; next() must move onto it before getInt.
			rs.next();
			return rs.getInt(1);
		}
	}

	static String[] settings(String driver, String url, String dialect) {
		// Flat key/value pairs, five of them: driver, URL, user postgres, password and dialect.
		return new String[] { "hibernate.connection.driverClass", driver, "hibernate.connection.url", url,
				"hibernate.connection.userName", "postgres", "hibernate.connection.password", "",
				"hibernate.dialect", dialect };
	}
}
