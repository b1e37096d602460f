/*
 * Describes the PostgreSQL-compatible target database to the framework: type label, dialect class,
 * JDBC driver, a sample connection URL and a hint message. It also supplies the schema-checker
 * extension and adjusts Hibernate properties before startup. The dialect and the schema filter
 * provider named here are the entry points to the other classes.
 */
package com.selnotix.kmss.db.atlasdb.adapter;

import com.selnotix.kmss.db.atlasdb.checker.dialect.AtlasDialectExt;
import com.selnotix.kmss.db.atlasdb.dialect.KmssAtlasDBDialect;
import com.selnotix.kmss.db.atlasdb.schema.AtlasDBSchemaFilterProvider;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;

import java.util.Properties;

public class AtlasDBDataBaseAdapter implements IDataBaseAdapter {

	@Override
	public String dbType() {
		return "AtlasDB";
	}

	@Override
	public String version() {
		return "";
	}

	@Override
	public String dialect() {
		return KmssAtlasDBDialect.class.getName();
	}

	@Override
	public String url() {
		return "jdbc:postgresql://db.example:50000/ekp";
	}

	@Override
	public String driver() {
		return "org.postgresql.Driver";
	}

	@Override
	public String message() {
		// Hint text showing the same default host, port and database name that url() builds.
		return "服务器地址：db.example，默认连接端口：50000，数据库名：ekp";
	}

	@Override
	public boolean isEditionNational() {
		return true;
	}

	@Override
	public DialectExt getDialectExt() {
		return new AtlasDialectExt();
	}

	@Override
	public void afterPropertiesSet(Properties props) {
		// 使用自定义的SchemaFilter，将Boolean列的默认值0/1转换为false/true
		props.setProperty("hibernate.hbm2ddl.schema_filter_provider",
				AtlasDBSchemaFilterProvider.class.getCanonicalName());
	}
}
