/*
 * Fast metadata for databases where a missing schema should fall back to the session's current
 * schema. After the parent constructor runs, the constructor executes the subclass-supplied query
 * once and stores the first column of its first row as the schema. getTableMetadata then uses that
 * schema whenever a caller passes none.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.dialect.Dialect;
import org.springframework.jdbc.support.JdbcUtils;

public class FastMultipleSchemaDatabaseMetadata extends FastDatabaseMetadata {
    private static final Log logger = LogFactory.getLog(FastMultipleSchemaDatabaseMetadata.class);

    /**
     * This is set only after the parent constructor returns, so it must not be used by code that
     * the parent constructor calls.
     */
    private String getCurrentSchemaSql = null;

    public FastMultipleSchemaDatabaseMetadata(Connection connection, Dialect dialect, String getCurrentSchemaSql) throws SQLException {
        this(connection, dialect, true, null, null, false, getCurrentSchemaSql);
    }

    public FastMultipleSchemaDatabaseMetadata(Connection connection, Dialect dialect, String schema, String catalog, boolean isQuoted, String getCurrentSchemaSql) throws SQLException {
        this(connection, dialect, true, schema, catalog, isQuoted, getCurrentSchemaSql);
    }

    public FastMultipleSchemaDatabaseMetadata(Connection connection, Dialect dialect, boolean extras, String schema, String catalog, boolean isQuoted, String getCurrentSchemaSql) throws SQLException {
        // The lookup runs after super(...), because it needs the parent's connection and schema
        // fields.
        super(connection, dialect, extras, schema, catalog, isQuoted, false);
        this.getCurrentSchemaSql = getCurrentSchemaSql;
        // 初始化当前唯一可使用schema
        initCurrentSchema();
    }

    @Override
    public TableMetadata getTableMetadata(String name, String schema, String catalog, boolean isQuoted) throws HibernateException {
        //数据源中未指定schema时，默认使用当前的唯一登录用户作为schema
        String currentSchema = schema;
        // Example: once the current schema has been resolved to APP, a call with a null or empty
        // schema looks up APP; if nothing was resolved, the empty value is passed on.
        if (StringUtil.isNull(currentSchema)) {
            currentSchema = super.schema;
        }
        return super.getTableMetadata(name, currentSchema, catalog, isQuoted);
    }

    protected String getGetCurrentSchemaSql() {
        return getCurrentSchemaSql;
    }

    private void initCurrentSchema() {
        // A configured schema is never overwritten, and a null query turns the lookup off.
        if (StringUtil.isNull(super.schema) && getCurrentSchemaSql != null) {//未配置schema时默认使用登陆用户作为schema
            PreparedStatement ps = null;
            ResultSet rs = null;
            String currentSchema = null;
            try {
                ps = connection.prepareStatement(getCurrentSchemaSql);
                rs = ps.executeQuery();
                if (rs.next()) {
                    currentSchema = rs.getString(1);
                    logger.info("获取当前Schema=" + currentSchema);
                }
            } catch (SQLException e) {
                // A failing query is only logged, so construction continues and the schema stays
                // unset.
                logger.error(e.getMessage(), e);
            } finally {
                JdbcUtils.closeResultSet(rs);
                JdbcUtils.closeStatement(ps);
            }
            // An empty result or a null value leaves the schema as it was.
            if (!StringUtil.isNull(currentSchema)) {
                super.schema = currentSchema;
            }
        }
    }
}
