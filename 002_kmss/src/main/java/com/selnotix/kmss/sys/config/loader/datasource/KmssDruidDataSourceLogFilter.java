/*
 * Druid filter that extends the Slf4j log filter with diagnostics for connection exhaustion and
 * connection close. Each pool checkout is passed down the filter chain, and at debug level the
 * caller's full stack is logged with the connection id. When the checkout times out, the timeout
 * is rethrown. At warn level it first logs a snapshot of every connection tracked by the data
 * source statistics, so the code holding connections can be found. On close it logs the
 * connection's id, connect time and transaction details at warn level before passing the close
 * along the chain.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.alibaba.druid.filter.FilterChain;
import com.alibaba.druid.filter.logging.Slf4jLogFilter;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.alibaba.druid.pool.GetConnectionTimeoutException;
import com.alibaba.druid.proxy.jdbc.ConnectionProxy;
import com.alibaba.druid.proxy.jdbc.DataSourceProxy;
import com.alibaba.druid.proxy.jdbc.TransactionInfo;
import com.alibaba.druid.stat.JdbcConnectionStat;
import com.alibaba.druid.stat.JdbcDataSourceStat;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmssDruidDataSourceLogFilter extends Slf4jLogFilter {

	public static final Logger logger = LoggerFactory
			.getLogger(KmssDruidDataSourceLogFilter.class);

	@Override
	public DruidPooledConnection dataSource_getConnection(FilterChain chain,
			DruidDataSource dataSource, long maxWaitMillis) throws SQLException {
		DruidPooledConnection conn;
		// exc is set only for GetConnectionTimeoutException; other SQLExceptions propagate without
		// the snapshot.
		Exception exc = null;
		try {
			conn = chain.dataSource_connect(dataSource, maxWaitMillis);
			ConnectionProxy connection = (ConnectionProxy) conn.getConnectionHolder()
					.getConnection();

			// The stack dump is guarded by the debug check and its own try block, so a logging
			// failure never loses the connection already taken.
			if (logger.isDebugEnabled()) {
				try {
					StringBuilder buf = new StringBuilder();
					buf.append("Going to get connection: ");
					StackTraceElement[] stackTrace = Thread.currentThread()
							.getStackTrace();
					for (int i = 0; i < stackTrace.length; i++) {
						buf.append("\tat ");
						buf.append(stackTrace[i].toString());
						buf.append("\n");
					}

					buf.append("{conn-" + connection.getId() + "} pool-connect");
					logger.debug(buf.toString());
				} catch (Exception e) {
					logger.debug(e.getMessage(), e);
				}
			}

			return conn;
		} catch (GetConnectionTimeoutException e) {
			// The timeout is rethrown unchanged; the finally block below only adds logging.
			exc = e;
			throw e;
		} finally {
			// Any failure while building the snapshot is swallowed, so the caller gets the timeout
			// exception and not a logging error.
			try {
				if (exc != null) {
					if (logger.isWarnEnabled()) {
						// The snapshot reads the connection entries from JdbcDataSourceStat, which
						// the stat filter fills.
						DataSourceProxy dataSourceProxy = chain
								.getDataSource();
						JdbcDataSourceStat dataSourceStat = dataSourceProxy.getDataSourceStat();
						ConcurrentMap<Long, JdbcConnectionStat.Entry> connections = dataSourceStat.getConnections();
						Set<Map.Entry<Long, JdbcConnectionStat.Entry>> entries = connections.entrySet();
						Iterator<Map.Entry<Long, JdbcConnectionStat.Entry>> iterator = entries.iterator();

						StringBuilder sb = new StringBuilder();
						sb.append("connection overflow snapshot:\r\n");
						Set<String> connectStackTraceSet = new HashSet<String>(256);
						while (iterator.hasNext()) {

							Map.Entry<Long, JdbcConnectionStat.Entry> next = iterator.next();
							Long key = next.getKey();
							JdbcConnectionStat.Entry value = next.getValue();
							String lastStatementStatckTrace = value.getLastStatementStatckTrace();
							String connectStackTrace = value.getConnectStackTrace();
							// Each distinct connect stack is printed once. Later connections
							// opened from the same stack show a placeholder, which keeps the dump
							// short when many connections are held from one place.
							if (!connectStackTraceSet.add(connectStackTrace)) {
								connectStackTrace = "duplicated connectStackTrace";
							}
							String lastSql = value.getLastSql();

							sb.append("conn-" + key);
							sb.append("\r\n lastSql: " + lastSql
									+ "\r\n lastStatementStatckTrace:"
									+ lastStatementStatckTrace
									+ "\r\n connectStackTrace:"
									+ connectStackTrace);
							sb.append("\r\n--------\r\n");
						}
						connectStackTraceSet.clear();
						logger.warn(sb.toString());
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void connection_close(FilterChain chain,
			ConnectionProxy connection)
			throws SQLException {
		// This logging is at warn level, so it runs on every close whenever warn is enabled.
		if (logger.isWarnEnabled()) {
			try {
				Connection rawObject = connection.getRawObject();

				StringBuilder sb = new StringBuilder();
				sb.append("Going to close connection: " + rawObject);
				Map<String, String> info = new HashMap<String, String>();
				long cid = connection.getId();
				Date connectedTime = connection.getConnectedTime();
				info.put("conn.time", String.valueOf(connectedTime));
				info.put("conn.id", cid + "");

				TransactionInfo transactionInfo = connection.getTransactionInfo();
				// Transaction fields are added only when the connection has transaction info. Cost
				// is end minus start; for example, start 1000 and end 1250 give 250ms.
				if (transactionInfo != null) {
					long tid = transactionInfo.getId();
					long startTimeMillis = transactionInfo.getStartTimeMillis();
					long endTimeMillis = transactionInfo.getEndTimeMillis();
					List<String> sqlList = connection.getTransactionInfo().getSqlList();

					info.put("Tx.id", tid + "");
					info.put("Tx.st", startTimeMillis + "");
					info.put("Tx.end", endTimeMillis + "");
					info.put("Tx.cost", (endTimeMillis - startTimeMillis) + "ms");
					info.put("Tx.sqlList", sqlList + "");
				}

				sb.append("\r\n" + info);
				logger.warn(sb.toString());
			} catch (Exception e) {
				logger.warn("记录日志时：" + e.getMessage(), e);
			} finally {
				// The close is forwarded in finally, so a failure while building the log line
				// never prevents the connection from closing.
				chain.connection_close(connection);
			}
		} else {
			chain.connection_close(connection);
		}
	}
}
