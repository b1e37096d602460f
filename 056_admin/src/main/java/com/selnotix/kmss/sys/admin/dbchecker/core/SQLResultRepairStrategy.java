/*
 * Repairs a check result by running the single SQL statement stored under the "sql" key of the
 * result's JSON on a fresh connection. It reports SUCCESS or FAILURE in a ResultRepairState.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.util.ResourceUtil;

import java.sql.Connection;
import java.sql.Statement;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.connection.ConnectionProvider;
import org.springframework.jdbc.support.JdbcUtils;

public class SQLResultRepairStrategy implements IResultRepairStrategy {

	private static final Log logger = LogFactory
			.getLog(SQLResultRepairStrategy.class);

	public static final String JSON_KEY = "sql";

	@Override
	public ResultRepairState repair(ConnectionProvider connectionProvider,
			JSONObject json) {
		// Read before the try block, so a problem getting the key is not turned into a FAILURE
		// state.
		final String sql = json.getString(JSON_KEY);
		final ResultRepairState resultRepairState = new ResultRepairState();
		// 执行中
		resultRepairState.setState("RUNNING");
		Connection connection = null;
		Statement stmt = null;
		try {
			connection = connectionProvider.getConnection();
			stmt = connection.createStatement();
			logger.debug(sql);
			stmt.executeUpdate(sql);
			// 执行成功
			resultRepairState.setState("SUCCESS");
			logger.info("执行修复sql成功：" + sql);
		} catch (Exception e) {
			// 执行失败
			resultRepairState.setState("FAILURE");
			String content = ResourceUtil
					.getString("sys-admin:sysAdminDbchecker.checkResult.faile");
			// Line breaks are stripped from the driver message, which fills {0} of the localised
			// template while the SQL fills {1}. A null message becomes empty.
			String msg = e.getMessage() == null ? "" : e.getMessage().trim()
					.replaceAll("\n", "").replaceAll("\r", "");
			content = content.replace("{0}", msg).replace("{1}", sql);
			resultRepairState.setSuggest(new Suggest(ResourceUtil
					.getString("sys-admin:sys.admin.suggest"), // 处理建议
					content));
			logger.error("执行修复sql失败:" + sql, e);
			return resultRepairState;
		} finally {
			// Runs on both success and failure, so the statement and connection are always
			// released.
			JdbcUtils.closeStatement(stmt);
			JdbcUtils.closeConnection(connection);
		}
		return resultRepairState;
	}

}
