/*
 * Builds CREATE TABLE statements from an in-memory Hibernate mapping through each dialect and
 * checks their text. For the adapters run on PostgreSQL, createAndRead also lets the adapter fill
 * Hibernate properties, checks the mapped table against the schema filter those properties name,
 * publishes the properties and dialect on HibernateContext, runs the statements on the local
 * database, reads the table back through the adapter's metadata reader and drops it. Both create
 * overloads share one mapping with a 36-character string id and a 50-character name.
 */
package com.selnotix.kmss.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.db.atlasdb.adapter.AtlasDBDataBaseAdapter;
import com.selnotix.kmss.db.atlasdb.dialect.KmssAtlasDBDialect;
import com.selnotix.kmss.db.dm.dialect.KmssDm8Dialect;
import com.selnotix.kmss.db.highgo.adapter.KmssHighGoDataBaseAdapter;
import com.selnotix.kmss.db.highgo.dialect.KmssHighGoDialect;
import com.selnotix.kmss.db.oracle.adapter.Oracle11gDataBaseAdapter;
import com.selnotix.kmss.db.oracle.dialect.KmssOracle11gDialect;
import com.selnotix.kmss.db.oscar.adapter.OscarDataBaseAdapter;
import com.selnotix.kmss.db.oscar.dialect.KmssOscarDialect;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.sys.hibernate.HQLDialectFactory;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;
import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.dialect.Dialect;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.spi.SchemaFilter;
import org.hibernate.tool.schema.spi.SchemaFilterProvider;
import org.junit.Test;

/**
 * The SQL the database adapters and their dialects build for a table with a boolean column that
 * defaults to 0: the PostgreSQL-family ones (AtlasDB, HighGo) create it on the PostgreSQL of this
 * machine and read it back through their adapter; Oracle, DM and ShenTong build it for their kind.
 */
public class DataBaseAdapterSqlTest {

	static final String PG = "jdbc:postgresql://127.0.0.1:5432/test";

	@Test
	public void postgreSQLFamilyCreateAndReadTheirTables() throws Exception {
		createAndRead(new AtlasDBDataBaseAdapter(), new KmssAtlasDBDialect());
		createAndRead(new KmssHighGoDataBaseAdapter(), new KmssHighGoDialect());
	}

	@Test
	public void otherKindsBuildTheirSql() throws Exception {
		String oscar = String.join(";", create(new KmssOscarDialect(), "h5_oscar"));
		// The mapped default 0 comes out as 'false' here, as 0 for the next dialect and as false
		// on PostgreSQL, so each assertion pins its own dialect's spelling.
		assertTrue(oscar, oscar.contains("fd_flag boolean default 'false'") && oscar.contains("varchar2(50"));
		String oracle = String.join(";", create(new KmssOracle11gDialect(), "h5_oracle"));
		// varchar2(50 char) sizes the column in characters rather than bytes.
		assertTrue(oracle, oracle.contains("fd_flag number(1,0) default 0") && oracle.contains("varchar2(50 char)"));
		String dm = String.join(";", create(new KmssDm8Dialect(), "h5_dm"));
		// Only the start of the statement is checked for this dialect.
		assertTrue(dm, dm.startsWith("create table h5_dm (fd_id varchar"));
		assertEquals("select 1 from dual", new Oracle11gDataBaseAdapter().getConnectionTestQuery());
		// the short Hibernate name of a dialect leads to the adapter's dialect
		assertEquals(KmssOracle11gDialect.class.getName(),
				HQLDialectFactory.getDialectClassName("org.hibernate.dialect.Oracle11gDialect"));
		// ShenTong: the schema of the tables is the connecting user's
		Properties props = new Properties();
		props.setProperty("hibernate.dialect", KmssOscarDialect.class.getName());
		props.setProperty("hibernate.connection.url", "jdbc:oscar://127.0.0.1:2003/ekp");
		props.setProperty("hibernate.connection.username", "ekpuser");
		// The adapter edits the given Properties in place; the assertions read its additions back.
		new OscarDataBaseAdapter().afterPropertiesSet(props);
		assertEquals("ekpuser", props.getProperty("hibernate.default_schema"));
		assertEquals("false", props.getProperty("hibernate.use_sql_comments"));
	}

	static void createAndRead(IDataBaseAdapter adapter, Dialect dialect) throws Exception {
		// A nanoTime suffix keeps each probe table name unique across runs and across the two
		// adapters.
		String table = "h5_probe_" + System.nanoTime();
		// the adapter names the schema filter its tables pass before they are created
		Properties props = new Properties();
		// Starts from empty properties, so whatever the provider key holds came from the adapter.
		adapter.afterPropertiesSet(props);
		// The provider class is made through its no-argument constructor; if the adapter set no
		// provider, Class.forName gets null and throws.
		SchemaFilterProvider filters = (SchemaFilterProvider) Class
				.forName(props.getProperty("hibernate.hbm2ddl.schema_filter_provider")).getDeclaredConstructor()
				.newInstance();
		String[] sql = create(dialect, table, filters.getMigrateFilter());
		// Only the first statement is checked: the mapped default 0 must appear as false, spelled
		// bool or boolean.
		assertTrue(sql[0], sql[0].matches(".*fd_flag bool(ean)? default false.*"));
		// Class-level state that this method does not reset; the second createAndRead call
		// overwrites it.
		HibernateContext.setProperties(props);
		HibernateContext.setKmssDialect((KmssDialect) dialect);
		try (Connection c = DriverManager.getConnection(PG, "postgres", ""); Statement s = c.createStatement()) {
			for (String line : sql) {
				s.execute(line);
			}
			try {
				DatabaseMetadata metadata = adapter.getDatabaseMetadata(c);
				TableMetadata read = metadata.getTableMetadata(table, null, null, false);
				assertNotNull(table, read);
				// The flag column reads back as bool, and the name keeps its mapped length of 50.
				assertEquals("bool", read.getColumnMetadata("fd_flag").getTypeName());
				assertEquals(50, read.getColumnMetadata("fd_name").getColumnSize());
				assertTrue(adapter.getDialectExt() != null);
			} finally {
				// Dropped in finally so a failed assertion leaves no probe table behind.
				s.execute("drop table " + table);
			}
		}
	}

	/** The create statements of the dialect for a table of a string and a boolean that defaults to 0. */
	static String[] create(Dialect dialect, String table) {
		// A null filter skips the schema filter check.
		return create(dialect, table, null);
	}

	static String[] create(Dialect dialect, String table, SchemaFilter filter) {
		// A dynamic-map entity: entity-name takes the table name, so no Java class is needed.
		String hbm = "<?xml version=\"1.0\"?><!DOCTYPE hibernate-mapping PUBLIC \"-//Hibernate/Hibernate Mapping DTD 3.0//EN\""
				+ " \"http://www.hibernate.org/dtd/hibernate-mapping-3.0.dtd\"><hibernate-mapping>"
				+ "<class entity-name=\"" + table + "\" table=\"" + table + "\">"
				+ "<id name=\"fdId\" column=\"fd_id\" type=\"string\" length=\"36\"><generator class=\"assigned\"/></id>"
				+ "<property name=\"fdName\" column=\"fd_name\" type=\"string\" length=\"50\"/>"
				+ "<property name=\"fdFlag\" type=\"boolean\"><column name=\"fd_flag\" default=\"0\"/></property>"
				+ "</class></hibernate-mapping>";
		// use_jdbc_metadata_defaults false keeps Hibernate from opening a connection to read
		// database metadata at boot, so this also works for dialects with no server here.
		Metadata metadata = new MetadataSources(new StandardServiceRegistryBuilder()
				.applySetting("hibernate.dialect", dialect.getClass().getName())
				.applySetting("hibernate.temp.use_jdbc_metadata_defaults", "false").build())
						.addInputStream(new ByteArrayInputStream(hbm.getBytes(StandardCharsets.UTF_8))).buildMetadata();
		// The mapping gives no schema or catalog, so the table is looked up in the default
		// namespace by its plain identifier.
		Table mapped = metadata.getDatabase().getDefaultNamespace().locateTable(
				org.hibernate.boot.model.naming.Identifier.toIdentifier(table));
		if (filter != null) {
			// The mapped table must pass the adapter's migrate filter, or it would be left out
			// when tables are created.
			assertTrue(filter.includeTable(mapped));
		}
		// Returns the dialect's create statements for this one table as an array.
		return dialect.getTableExporter().getSqlCreateStrings(mapped, metadata);
	}
}
