/*
 * Extends the fast metadata reader so that, when no schema is given, it asks the database for its
 * current schema and uses that as the default. The query for this comes from the caller. The
 * schema is resolved once, right after the superclass constructor. After that, getTableMetadata
 * falls back to it whenever a lookup names no schema.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 支持多Schema的数据元数据.
 */

public class FastMultipleSchemaDatabaseMetadata extends FastDatabaseMetadata {

	private static final Logger logger = LoggerFactory
			.getLogger(FastMultipleSchemaDatabaseMetadata.class);

	public FastMultipleSchemaDatabaseMetadata(Connection connection,
			Dialect dialect, String getCurrentSchemaSql) throws SQLException {
		// Shorthand with extras on, no schema or catalog, and unquoted names, so the
		// current-schema query decides the schema.
		this(connection, dialect, true, null, null, false, getCurrentSchemaSql);
	}

	/**
	 * 构造函数.
	 * 
	 * @param connection
	 *            Connection
	 * @param dialect
	 *            Dialect
	 * @param schema
	 *            String
	 * @param catalog
	 *            String
	 * @param isQuoted
	 *            boolean
	 * @param getCurrentSchemaSql
	 *            String
	 * @throws SQLException
	 *             SQLException
	 */
	public FastMultipleSchemaDatabaseMetadata(Connection connection,
			Dialect dialect, final String schema, String catalog,
			boolean isQuoted, String getCurrentSchemaSql) throws SQLException {
		this(connection, dialect, true, schema, catalog, isQuoted,
				getCurrentSchemaSql);
	}

	/**
	 * 构造函数.
	 * 
	 * @param connection
	 *            Connection
	 * @param dialect
	 *            Dialect
	 * @param extras
	 *            boolean
	 * @param schema
	 *            String
	 * @param catalog
	 *            String
	 * @param isQuoted
	 *            boolean
	 * @param getCurrentSchemaSql
	 *            String
	 * @throws SQLException
	 *             SQLException
	 */
	public FastMultipleSchemaDatabaseMetadata(Connection connection,
			Dialect dialect, boolean extras, final String schema,
			String catalog, boolean isQuoted, String getCurrentSchemaSql)
			throws SQLException {
		super(connection, dialect, extras, schema, catalog, isQuoted, false);
		// The field's null initializer runs after super returns and before this line, so the query
		// is only available from here on. initCurrentSchema must therefore come after this
		// assignment.
		this.getCurrentSchemaSql = getCurrentSchemaSql;
		initCurrentSchema();
	}

	@Override
	public TableMetadata getTableMetadata(final String name, String schema,
			String catalog, boolean isQuoted) throws HibernateException {
		String currentSchema = schema;
		// A schema that StringUtil.isNull reports as empty is replaced by the resolved schema, so
		// getTableMetadata("T", null, ...) searches the current schema.
		if (StringUtil.isNull(currentSchema)) {
			currentSchema = this.schema;
		}
		return super.getTableMetadata(name, currentSchema, catalog, isQuoted);
	}

	protected String getGetCurrentSchemaSql() {
		return getCurrentSchemaSql;
	}

	/**
	 * 获取当前Schema的SQL.
	 */
	private String getCurrentSchemaSql = null;

	/**
	 * 初始化当前Schema.
	 */
	private void initCurrentSchema() {
		// Runs only when no schema was given and a query was supplied. The first column of the
		// first row becomes the schema.
		if (StringUtil.isNull(this.schema) && getCurrentSchemaSql != null) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			String currentSchema = null;
			try {
				ps = this.connection.prepareStatement(getCurrentSchemaSql);
				rs = ps.executeQuery();
				if (rs.next()) {
					currentSchema = rs.getString(1);
					logger.info("获取当前Schema=" + currentSchema);
				}
			} catch (SQLException e) {
				// A failing query is logged and swallowed, so construction still succeeds and the
				// schema stays as it was.
				logger.error(e.getMessage(), e);
			} finally {
				JdbcUtils.closeResultSet(rs);
				JdbcUtils.closeStatement(ps);
			}
			if (!StringUtil.isNull(currentSchema)) {
				// 使用当前Schema
				this.schema = currentSchema;
			}
		}
	}
}
