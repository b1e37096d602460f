/*
 * Copies the template-category editor and reader permission rows from the
 * kms_kmaps_templ_cate_main tables into the kms_kmaps_templ_cm tables; KmapsTransferChecker
 * reports this step as pending. Each INSERT ... SELECT runs through upgrade() in its own
 * transaction, and run() turns any failure into an error result.
 */
package com.selnotix.kmss.kms.kmaps.transfer;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;

public class KmapsTransferTask implements ISysAdminTransferTask {
	
	private static Log logger = LogFactory.getLog(CompatibilityTransferTask.class);

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		try {
			transferTemplateCate();
		} catch (Exception e) {
			return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR,"迁移数据失败！",e);
		}
		return SysAdminTransferResult.OK;
	}
	
    /**
     * Runs one statement in its own transaction. An SQLException is rolled back and rethrown,
     * so run() reports an error.
     */
    private void upgrade(JdbcTemplate jt,final String upgradeSql) {
    	jt.execute(new ConnectionCallback() {
    				
    				public Object doInConnection(Connection con)
							throws SQLException, DataAccessException {
    					Statement stmt = null;
						// The prior auto-commit mode is kept so that finally switches it back on
						// only if it was on before. While it is off, commit and rollback apply to
						// this one statement.
						boolean autoCommit = con.getAutoCommit();
						try {
							if (autoCommit)
								con.setAutoCommit(false);
							stmt = con.createStatement();
							stmt.executeUpdate(upgradeSql);
							con.commit();
						} catch (SQLException e) {
							try {
								con.rollback();
							} catch (SQLException ex) {
								logger.error("事务回滚失败: ", ex);
							}
							// Rethrown after rollback so that JdbcTemplate translates it into a
							// DataAccessException and run() sees the failure.
							throw e;
						} finally {
							try {
								if (autoCommit)
									con.setAutoCommit(true);
							} catch (SQLException ex) {
								logger.error("事务提交失败: ", ex);
							}
							JdbcUtils.closeStatement(stmt);
						}
						return null;
    				}
    			});
    }
    
	protected JdbcTemplate getJdbcTemplate() {
		return new JdbcTemplate(getDataSource());
	}
	
	private static DataSource dataSource;
	
	private static DataSource getDataSource() {
		// Falls back to the "dataSource" Spring bean on each call while the static field is unset.
		if (dataSource == null)
			return SpringBeanUtil.getApplicationContext()
					.getBean("dataSource", DataSource.class);
		return dataSource;
	}
	
	// 模板和分类的关系迁移
	private void transferTemplateCate() throws Exception {
		// Both copies use select * without column lists, so each target table must match its
		// source in the number and order of columns.
		String insertTemplCategoryEditor = "insert into kms_kmaps_templ_cm_editor select * from kms_kmaps_templ_cate_main_editor";
		String insertTemplCategoryReader = "insert into kms_kmaps_templ_cm_reader select * from kms_kmaps_templ_cate_main_reader";
		// Editor rows go first and commit on their own, so if the reader copy fails the editor
		// rows remain.
		upgrade(getJdbcTemplate(),insertTemplCategoryEditor);
		upgrade(getJdbcTemplate(),insertTemplCategoryReader);
	}

}
