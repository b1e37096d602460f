/*
 * Runs the reader-data upgrade for every model that generate returns. For each model that
 * isUpgrade still reports as pending, it runs the delete and then the insert in one JDBC
 * transaction. It records processed main tables, joined by "; ", under the context parameter
 * "upgradeTable". The first failure stops the loop and stores the tables done so far. It then
 * returns an error result quoting both statements.
 */
package com.selnotix.kmss.sys.authentication.transfer;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;

public class SysAuthTransferTask extends SysAuthTransferChecker implements
		ISysAdminTransferTask {

	private static final String UPGRADE_TABLE = "upgradeTable";

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		JdbcTemplate jt = getJdbcTemplate();
		List<Map<String, Object>> sqlList = new SysAuthSqlGenerator()
				.generate();
		StringBuffer upgradeTable = new StringBuffer();
		// Each model commits on its own, so tables processed before a failure keep their changes.
		for (Map<String, Object> sqlMap : sqlList) {
			SysDictModel sysDictModel = (SysDictModel) sqlMap
					.get(SysAuthSqlGenerator.PARAM_DICT);
			String tableName = (String) sqlMap
					.get(SysAuthSqlGenerator.PARAM_MAIN_TABLE);
			String degradeSql = (String) sqlMap
					.get(SysAuthSqlGenerator.PARAM_DEGRADE_SQL);
			String upgradeSql = (String) sqlMap
					.get(SysAuthSqlGenerator.PARAM_UPGRADE_SQL);
			try {
				upgrade(jt, sqlMap, sysDictModel, tableName, degradeSql,
						upgradeSql);
				// Produces "t1; t2" style lists. A table is appended whenever upgrade returns,
				// including when isUpgrade found nothing to run.
				if(upgradeTable.length()>0)
					upgradeTable.append("; ");
				upgradeTable.append(tableName);
			} catch (Exception e) {
				// Saves the partial list before returning, so the context shows which tables had
				// already been processed when the failure occurred.
				sysAdminTransferContext.setParameter(UPGRADE_TABLE, upgradeTable.toString());
				
				return new SysAdminTransferResult(
						ISysAdminTransferConstant.TASK_RESULT_ERROR,
						"[".concat(sysDictModel.getModelName()).concat(
								"] 表：'").concat(tableName).concat(
								"'权限数据升级失败，执行修复sql:[").concat(degradeSql).concat(
								"][").concat(upgradeSql).concat("]"), e);
			}
		}
		sysAdminTransferContext.setParameter(UPGRADE_TABLE, upgradeTable.toString());
		return SysAdminTransferResult.OK;
	}

	private void upgrade(final JdbcTemplate jt,
			Map<String, Object> sqlMap,
			final SysDictModel sysDictModel, final String tableName,
			final String degradeSql, final String upgradeSql) {


			// Re-runs the count check, so tables with both counts at zero get no statements.
			if(isUpgrade(sqlMap, jt)){
			jt.execute(new ConnectionCallback() {

				public Object doInConnection(Connection con)
						throws SQLException, DataAccessException {
					Statement stmt = null;
					// Remembers the original auto-commit mode so the finally block restores it
					// only if this method turned it off.
					boolean autoCommit = con.getAutoCommit();
					try {

						if (autoCommit) {
							con.setAutoCommit(false);
						}
						stmt = con.createStatement();
						logger.info("删除权限数据sql:" + degradeSql);
						logger.info("插入权限数据sql:" + upgradeSql);
						// The delete runs before the insert so the insert never duplicates
						// existing literal rows.
						stmt.executeUpdate(degradeSql);
						stmt
								.executeUpdate(upgradeSql);
						con.commit();
					} catch (SQLException e) {
						try {
							// Rollback undoes the delete if the insert fails. A rollback failure
							// is only debug-logged, and the original SQLException is rethrown so
							// JdbcTemplate translates it and run catches it.
							con.rollback();
						} catch (SQLException ex) {
							logger.debug("事物回滚失败", ex);
						}
						logger.error(
								"[".concat(sysDictModel.getModelName()).concat(
										"] 表：'").concat(tableName).concat(
										"'权限数据升级失败，执行修复sql:[").concat(
										degradeSql).concat("][").concat(
										upgradeSql).concat("]"), e);
						throw e;
					} finally {
						try {
							// Restores auto-commit and closes the statement; the connection itself
							// stays with JdbcTemplate.
							if (autoCommit) {
								con.setAutoCommit(true);
							}
						} catch (SQLException ex) {
							logger.debug("重置autoCommit失败", ex);
						}
						JdbcUtils.closeStatement(stmt);
					}
					return null;
				}

			});
		}
	}

}
