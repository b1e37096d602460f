/*
 * Repairs by running one SQL update, taken from the "sql" key of the parameter JSON, on a
 * connection from the provider. It reports SUCCESS or FAILURE in a ResultRepairState. On failure
 * it builds a Suggest from a localized message template.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.util.ResourceUtil;

import java.sql.Connection;
import java.sql.Statement;

import net.sf.json.JSONObject;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * <Description>SQL修复策略
 * <p>
 * 修复对象为JSONObject，所需评注字段为sql
 */
public class SQLResultRepairStrategy implements IResultRepairStrategy {

	public static final String JSON_KEY = "sql";

	private static final Logger logger = LoggerFactory
			.getLogger(SQLResultRepairStrategy.class);

	@Override
	public ResultRepairState repair(ConnectionProvider connectionProvider,
			JSONObject json) {
		// This is read before the try block, so an exception here goes to the caller instead of
		// producing a FAILURE state.
		String sql = json.getString(JSON_KEY);
		ResultRepairState resultRepairState = new ResultRepairState();
		resultRepairState.setState(ResultRepairState.STATE_RUNNING);
		Connection connection = null;
		Statement stmt = null;
		try {
			connection = connectionProvider.getConnection();
			stmt = connection.createStatement();
			logger.debug(sql);
			stmt.executeUpdate(sql);
			resultRepairState.setState(ResultRepairState.STATE_SUCCESS);
			logger.info("执行修复sql成功：" + sql);
		} catch (Exception e) {
			resultRepairState.setState(ResultRepairState.STATE_FAILURE);
			String content = ResourceUtil.getString(
					"sys-admin:sysAdminDbchecker.checkResult.faile");
			// Fills {0} with the exception message, trimmed and stripped of line breaks, or with
			// nothing when the message is null. Fills {1} with the SQL.
			content = content.replace("{0}", e.getMessage() != null ? e
					.getMessage().trim().replaceAll("\n", "").replaceAll("\r",
							"") : "").replace("{1}", sql);
			resultRepairState
					.setSuggest(new Suggest(ResourceUtil.getString("sys-admin:sys.admin.suggest"), content));
			logger.error("执行修复sql失败:" + sql, e);
		} finally {
			// Runs on both paths. Spring's JdbcUtils ignores nulls and swallows close errors, so
			// the state is still returned even when getConnection failed.
			JdbcUtils.closeStatement(stmt);
			JdbcUtils.closeConnection(connection);
		}
		return resultRepairState;
	}
}
