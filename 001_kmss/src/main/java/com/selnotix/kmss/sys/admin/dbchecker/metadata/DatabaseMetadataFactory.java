/*
 * Builds a DatabaseMetadata for the database on one connection and resets the two static progress
 * counters for the table check. The two shorter overloads call the full one with batchFastModel
 * true. When fast mode is on and a database adapter is registered, the adapter builds the
 * metadata. Otherwise the generic DatabaseMetadata is built with the configured default schema and
 * catalog. Either way, initTables loads the tables before the connection is handed back to the
 * provider.
 */
package com.selnotix.kmss.sys.admin.dbchecker.metadata;

import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.util.JDBCExceptionReporter;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库元数据工厂类.
 */

public class DatabaseMetadataFactory {

	private static final Logger logger = LoggerFactory
			.getLogger(DatabaseMetadataFactory.class);
	
	// 检测进度，当前检测table的数量
	public static int checkCurrentCount=0;
	// 检测进度，检测table的总数量
	public static int checkAllCount=0;

	/**
	 * 新建数据库元数据.
	 * 
	 * @param configuration
	 *            Configuration
	 * @param connectionProvider
	 *            ConnectionProvider
	 * @param dialect
	 *            Dialect
	 * @return DatabaseMetadata
	 * @throws Exception
	 *             Exception
	 */
	public static DatabaseMetadata newDatabaseMetadata(
			ConfigurationWrapper configuration,
			ConnectionProvider connectionProvider, Dialect dialect)
			throws Exception {
		return newDatabaseMetadata(configuration, connectionProvider, dialect,
				true, null);
	}

	/**
	 * 新建数据库元数据.
	 * 
	 * @param configuration
	 *            Configuration
	 * @param connectionProvider
	 *            ConnectionProvider
	 * @param dialect
	 *            Dialect
	 * @param checkerContext
	 *            ICheckerContext
	 * @return DatabaseMetadata
	 * @throws Exception
	 *             Exception
	 */
	public static DatabaseMetadata newDatabaseMetadata(
			ConfigurationWrapper configuration,
			ConnectionProvider connectionProvider, Dialect dialect,
			ICheckerContext checkerContext) throws Exception {
		return newDatabaseMetadata(configuration, connectionProvider, dialect,
				true, checkerContext);
	}

	/**
	 * 新建数据库元数据.
	 * 
	 * @param configuration
	 *            Configuration
	 * @param connectionProvider
	 *            ConnectionProvider
	 * @param dialect
	 *            Dialect
	 * @param batchFastModel
	 *            boolean
	 * @param checkerContext
	 *            ICheckerContext
	 * 
	 * @return DatabaseMetadata DatabaseMetadata
	 * @throws Exception
	 *             Exception
	 */
	public static DatabaseMetadata newDatabaseMetadata(
			ConfigurationWrapper configuration,
			ConnectionProvider connectionProvider, Dialect dialect,
			boolean batchFastModel, ICheckerContext checkerContext)
			throws Exception {
		//初始化检测进度参数
		checkCurrentCount = 0;
		checkAllCount = 0;
		DatabaseMetadata databaseMetadata = null;
		Connection connection = null;
		// These come from the hibernate.default_catalog and hibernate.default_schema properties.
		// Only the generic branch uses them; the adapter branch is given the connection alone.
		String defaultCatalog = configuration
				.getProperty("hibernate.default_catalog");
		String defaultSchema = configuration
				.getProperty("hibernate.default_schema");
		logger.info("开始获取数据库元数据...");
		long start = System.currentTimeMillis();
		try {
			try {
				connection = connectionProvider.getConnection();
				// 根据适配器生成对象
				if (batchFastModel
						&& null != HibernateContext.getDataBaseAdapter()) {
					// Both branches attach the checker context before initTables runs. The context
					// is null when the first overload was used.
					databaseMetadata = HibernateContext.getDataBaseAdapter()
							.getDatabaseMetadata(connection);
					databaseMetadata.setCheckerContext(checkerContext);
					databaseMetadata.initTables();
				} else {
					databaseMetadata = new DatabaseMetadata(connection,
							dialect, defaultSchema, defaultCatalog, false);
					databaseMetadata.setCheckerContext(checkerContext);
					databaseMetadata.initTables();
				}
			} catch (SQLException e) {
				// Only SQLException is logged here before it is rethrown. Other exceptions leave
				// without this log, but the finally block still releases the connection.
				logger.error("获取数据库元数据失败!", e);
				throw e;
			}
			// The division is on whole numbers and drops the fraction, so 2500 ms is logged as 2
			// seconds.
			logger.info("获取数据库元数据成功。耗时：" + (System.currentTimeMillis() - start)
					/ 1000 + "秒");
		} finally {
			if (connection != null) {
				try {
					// Errors while closing are only logged, so they do not replace an exception
					// already leaving the try block.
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
