/*
 * Builds the database metadata snapshot that the checker works from. It takes a connection from
 * the provider and reads the default schema and catalog from the hibernate.default_schema and
 * hibernate.default_catalog properties. It then picks a metadata class by dialect, attaches the
 * checker context and calls initTables while the connection is open. Finally it clears warnings
 * and returns the connection to the provider. The shorter overloads pass batch mode true, and the
 * first also passes a null context.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.util.MetadataUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.dialect.Dialect;
import org.hibernate.util.JDBCExceptionReporter;

public class DatabaseMetadataFactory {
    private static final Log logger = LogFactory.getLog(DatabaseMetadataFactory.class);

    /**
     * Public static counters shared by every caller and thread; each factory build resets both to
     * zero, so two builds running at once overwrite each other's values.
     */
    public static int checkCurrentCount = 0;
    public static int checkAllCount = 0;


    public static DatabaseMetadata newDatabaseMetadata(ConfigurationWrapper configuration, ConnectionProvider connectionProvider, Dialect dialect) throws Exception {
        return newDatabaseMetadata(configuration, connectionProvider, dialect, true, null);
    }

    public static DatabaseMetadata newDatabaseMetadata(ConfigurationWrapper configuration, ConnectionProvider connectionProvider, Dialect dialect, ICheckerContext checkerContext) throws Exception {
        return newDatabaseMetadata(configuration, connectionProvider, dialect, true, checkerContext);
    }

    /**
     * @param batchFastModel     是否支持批量提取表元数据信息的高效模式，false返回单表获取模式管理器
     */
    public static DatabaseMetadata newDatabaseMetadata(ConfigurationWrapper configuration, ConnectionProvider connectionProvider, Dialect dialect, boolean batchFastModel, ICheckerContext checkerContext) throws Exception {
        checkCurrentCount = 0;
        checkAllCount = 0;
        DatabaseMetadata databaseMetadata = null;
        Connection connection = null;
        // Either property may be null when it is not configured; the value is passed unchanged to
        // the metadata constructors.
        String defaultCatalog = configuration.getProperty("hibernate.default_catalog");
        String defaultSchema = configuration.getProperty("hibernate.default_schema");

        logger.info("开始获取数据库元数据...");
        long start = System.currentTimeMillis();
        try {
            try {
                connection = connectionProvider.getConnection();
                // In batch mode the dialect checks run in order and the first match wins; any
                // dialect not matched here gets the generic FastDatabaseMetadata. Every branch
                // passes false for the quoted flag.
                if (batchFastModel) {
                    if (MetadataUtil.isOracle(dialect)) {
                        databaseMetadata = new FastOracleDatabaseMetadata(connection, dialect, defaultSchema, defaultCatalog, false);
                    } else if (MetadataUtil.isSQLServer(dialect)) {
                        databaseMetadata = new FastSQLServerDatabaseMetadata(connection, dialect, defaultSchema, defaultCatalog, false);
                    } else if (MetadataUtil.isMySQL(dialect)) {
                        databaseMetadata = new FastMySQLDatabaseMetadata(connection, dialect, defaultSchema, defaultCatalog, false);
                    } else if (MetadataUtil.isShenTong(dialect)) {
                        databaseMetadata = new FastShenTongDatabaseMetadata(connection, dialect, defaultSchema, defaultCatalog, false);
                    } else if (MetadataUtil.isDB2(dialect)) {
                        databaseMetadata = new FastDB2DatabaseMetadata(connection, dialect, defaultSchema, defaultCatalog, false);
                    } else if (MetadataUtil.isDM(dialect)) {
                        databaseMetadata = new FastDMDatabaseMetadata(connection, dialect, defaultSchema, defaultCatalog, false);
                    } else {
                        databaseMetadata = new FastDatabaseMetadata(connection, dialect, defaultSchema, defaultCatalog, false);
                    }
                    // The context is set before initTables, so it is already in place while the
                    // tables are loaded.
                    databaseMetadata.setCheckerContext(checkerContext);
                    databaseMetadata.initTables();
                } else {
                    // With batch mode off, the base DatabaseMetadata class is used for every
                    // dialect.
                    databaseMetadata = new DatabaseMetadata(connection, dialect, defaultSchema, defaultCatalog, false);
                    databaseMetadata.setCheckerContext(checkerContext);
                    databaseMetadata.initTables();
                }
            } catch (SQLException e) {
                logger.error("获取数据库元数据失败!", e);
                // Only SQLException is logged here before being rethrown; other exceptions pass
                // through without this log, but the finally block still releases the connection.
                throw e;
            }

            // Elapsed time is cut to whole seconds by integer division, so 2500 ms is logged as 2.
            logger.info("获取数据库元数据成功。耗时：" + ((System.currentTimeMillis() - start) / 1000) + "秒");
        } finally {
            if (connection != null) {
                // Any error raised while clearing warnings or closing is only logged, so it never
                // replaces the returned metadata or an exception already in flight.
                try {
                    JDBCExceptionReporter.logAndClearWarnings(connection);
                    connectionProvider.closeConnection(connection);
                } catch (Exception e) {
                    logger.error("关闭连接失败", e);
                }
            }
        }
        return databaseMetadata;
    }

}
