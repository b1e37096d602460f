/*
 * Checks that the SQL Server database used by the current session has both snapshot isolation and
 * read-committed snapshot turned on. If either is off, it adds an ERROR result that carries a
 * manual repair script. The result set, statement and connection are released in finally, whatever
 * happens.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.sqlserver;

import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * SqlServer数据库参数配置检查
 */
public class SqlConfigChecker implements ISchemaChecker {

	private static final Log logger = LogFactory.getLog(SqlConfigChecker.class);

	@Override
	public void check(ICheckerContext schemaContext) throws Exception {

		// 检查是否为sqlserver数据库
		if (schemaContext.getDialect().toString().toLowerCase().indexOf("sqlserver") >= 0) {
			String dbname = "";
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			// Starts true so that an empty result set produces no finding.
			boolean isok = true;
			try {
				conn = schemaContext.getConnectionProvider().getConnection();
				ps = conn.prepareStatement("select snapshot_isolation_state,is_read_committed_snapshot_on,name from sys.databases where database_id = (select dbid from sys.sysprocesses where spid = @@spid)");
				rs = ps.executeQuery();
				while (rs.next()) {
					// Any value other than 1 in either column counts as a failure. If several rows
					// fail, the name read last goes into the script.
					if (rs.getInt(1) != 1 || rs.getInt(2) != 1) {
						isok = false;
						dbname = rs.getString(3);
					}
				}
			} catch (SQLException e) {
				// A query failure is logged and counted as passing, so no result is added.
				isok = true;
				logger.error("检测SqlServer是否开启基于行版本控制的隔离级别失败", e);
			} finally {
				JdbcUtils.closeResultSet(rs);
				JdbcUtils.closeStatement(ps);
				schemaContext.getConnectionProvider().closeConnection(conn);
			}

			if (!isok) {
				//生成检查结果
				CheckResult checkResult = new CheckResult();
				checkResult.setFdModuleName("数据库参数");
				checkResult.setFdLevelType(LevelType.ERROR);
				checkResult.setFdTable("数据库参数");
				checkResult.setFdResult("SqlServer没有开启基于行版本控制的隔离级别，开启该功能后事务将不锁查询。");
				//设置修复策略
				ResultRepair resultRepair = new ResultRepair();
				// No automatic repair strategy is set. The only repair is the HTML suggestion
				// below, which names the database in both ALTER statements.
				resultRepair.setFdResultRepairStrategy(null);
				
				resultRepair.setFdSuggest(
						new Suggest("修复脚本",
								"在数据库里面执行如下脚本：<br><br>"
								+"ALTER DATABASE " + dbname + "<br>"
								+"SET ALLOW_SNAPSHOT_ISOLATION ON<br>"
								+"Go<br>"
								+"ALTER DATABASE " + dbname + "<br>"
								+"SET READ_COMMITTED_SNAPSHOT ON<br>"
								+"Go<br>"
								+ "<br><font color=red>注意:该脚本运行前要先关闭所有已经连接到服务器的会话。</font>"));
				checkResult.setResultRepair(resultRepair);
				schemaContext.addCheckResult(checkResult);
			}
		}
	}

}
