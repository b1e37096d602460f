/*
 * Supplies the connection settings, dialect class and schema-checker helpers that the platform
 * uses for a ShenTong Oscar database. afterPropertiesSet adjusts the Hibernate properties: it
 * always turns SQL comments off, and it fills in a schema filter provider and a default schema
 * only where none is configured. getDatabaseMetadata and getDialectExt give the schema checker a
 * ShenTong-specific metadata reader and dialect extension. The metadata reader takes its catalog
 * and schema from the properties held by HibernateContext.
 */
package com.selnotix.kmss.db.oscar.adapter;

import com.selnotix.kmss.db.oscar.checker.dialect.ShenTongDialectExt;
import com.selnotix.kmss.db.oscar.checker.metadata.FastShenTongDatabaseMetadata;
import com.selnotix.kmss.db.oscar.dialect.KmssOscarDialect;
import com.selnotix.kmss.db.oscar.schema.OscarSchemaFilterProvider;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * 神州通用 神通 数据库适配类
 */
public class OscarDataBaseAdapter implements IDataBaseAdapter {

	private static final Logger logger = LoggerFactory
			.getLogger(OscarDataBaseAdapter.class);

	@Override
	public String dbType() {
		return "ShenTong Oscar";
	}

	@Override
	public String version() {
		return "7.0";
	}

	@Override
	public String dialect() {
		return KmssOscarDialect.class.getName();
	}

	@Override
	public String url() {
		return "jdbc:oscar://db.example:2003/ekp";
	}

	@Override
	public String driver() {
		return "com.oscar.Driver";
	}

	@Override
	public String message() {
		return "服务器地址：db.example，默认连接端口：2003，数据库名：ekp";
	}
	
	@Override
	public boolean isEditionNational() {
		return true;
	}

	@Override
	public void afterPropertiesSet(Properties props) {
		// This is set on every call and overrides any value already configured.
		logger.info("hibernate.use_sql_comments = {}", "false");
		props.setProperty("hibernate.use_sql_comments", "false");

		// 未配置时设置 hbm2ddl 使用的 schema 过滤器
		if (!props.containsKey("hibernate.hbm2ddl.schema_filter_provider")) {
			props.setProperty("hibernate.hbm2ddl.schema_filter_provider",
					OscarSchemaFilterProvider.class.getCanonicalName());
		}

		// 设置默认的 schema 统一处理为使用建表用户 schema
		if (!props.containsKey("hibernate.default_schema")) {

			String hibernateDialect = props
					.getProperty("hibernate.dialect");
			try {
				// The dialect class is loaded only as a check. If it cannot be loaded, the error
				// is logged and no default schema is set.
				ClassUtils.forName(hibernateDialect, ClassUtils.getDefaultClassLoader());
				String url = props.getProperty("hibernate.connection.url");
				String user = props.getProperty("hibernate.connection.username");
				// The login user becomes the default schema, and only when both URL and user are
				// non-blank. For example, username ekp gives default schema ekp.
				if (StringUtils.isNotBlank(url) && StringUtils.isNotBlank(user)) {
					props.setProperty("hibernate.default_schema", user);
					if (logger.isDebugEnabled()) {
						logger.debug(hibernateDialect + " 方言下设置的 default schema 为：" + user);
					}
				}
			} catch (ClassNotFoundException e) {
				logger.error("类 [" + hibernateDialect + "] 没有找到！", e);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public DatabaseMetadata getDatabaseMetadata(Connection connection) {
		// Catalog and schema are read from the HibernateContext properties and are null when those
		// keys are unset. Names are passed as unquoted.
		String defaultCatalog = HibernateContext.getProperties()
				.getProperty("hibernate.default_catalog");
		String defaultSchema = HibernateContext.getProperties()
				.getProperty("hibernate.default_schema");
		try {
			return new FastShenTongDatabaseMetadata(
					connection, (Dialect) HibernateContext.getKmssDialect(),
					defaultSchema, defaultCatalog, false);
		} catch (SQLException e) {
			logger.error(e.toString());
			// Callers get null when the metadata reader cannot be built, and only the exception
			// text is logged.
			return null;
		}
	}

	@Override
	public DialectExt getDialectExt() {
		return new ShenTongDialectExt();
	}
}
