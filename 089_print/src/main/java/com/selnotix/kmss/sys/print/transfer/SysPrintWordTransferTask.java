/*
 * Data transfer task that changes fd_key from 'editonline' to 'sysprint_editonline' on
 * sys_att_main rows whose model is the review template. check counts the matching rows and reports
 * the task deleted when none remain, otherwise not run. run calls transferDatas, which loads all
 * matching ids through getDatas and then updates them in JDBC batches on a connection taken from
 * the Hibernate session. A failure rolls back only the uncommitted batch and rethrows, so earlier
 * committed batches stay applied.
 */
package com.selnotix.kmss.sys.print.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.hibernate.spi.ConnectionWrapper;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 打印机制WORD痕迹数据迁移
 */
public class SysPrintWordTransferTask implements ISysAdminTransferChecker,
		ISysAdminTransferTask {
	private final Logger logger = LoggerFactory
			.getLogger(SysPrintWordTransferTask.class);

	/**
	 * Filled lazily from the KmssBaseDao bean by getBaseDao on first use.
	 */
	private IBaseDao baseDao = null;

	private IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}
		return baseDao;
	}

	/**
	 * The count query returns one numeric row, so a null or empty list counts as 0.
	 */
	private int getCount(List<?> rs) {
		if (rs == null || rs.isEmpty()) {
			return 0;
		}
		return ((Number) rs.get(0)).intValue();
	}

	@Override
    public SysAdminTransferCheckResult check(
            SysAdminTransferCheckContext sysAdminTransferCheckContext) {
        Session session = getBaseDao().getHibernateSession();
        // Despite the variable name this is native SQL, run through createNativeQuery.
        String hql = "select count(*) from sys_att_main where fd_model_name='com.selnotix.kmss.km.review.model.KmReviewTemplate' and fd_key='editonline'";
        List<?> resultes = session.createNativeQuery(hql).setFirstResult(0)
                .setMaxResults(1).list();
        if (getCount(resultes) == 0) {
            return SysAdminTransferCheckResult.TASK_STATUS_DELETED;
        }
        return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
    }

	@Override
    public SysAdminTransferResult run(
            SysAdminTransferContext sysAdminTransferContext) {
        transferDatas();
        return SysAdminTransferResult.OK;
    }

	private void transferDatas() {
        Session session = getBaseDao().getHibernateSession();
        Date start = new Date();
        Connection conn = null;
		PreparedStatement update = null;
		try {
			conn = ConnectionWrapper.getInstance().getConnection(session);
			// 获取所有相关数据
			List<String> idList = (List<String>) getDatas(conn);
			// With no rows, the early return also skips the session flush and the timing log.
			if (idList.isEmpty()) {
				return;
			}
			// 转换数据
			conn.setAutoCommit(false);
			int loop = 0;
			String upSql = "update sys_att_main set fd_key='sysprint_editonline' where fd_id=?";
			update = conn.prepareStatement(upSql);
			for (String id : idList) {
				// 每1000条提交一次
				if (loop > 0 && loop % 1000 == 0) {
					update.executeBatch();
					conn.commit();
				}
				update.setString(1, id);
				update.addBatch();
				loop++;
			}
			update.executeBatch();
			conn.commit();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// A failing rollback is ignored so that the original exception is the one rethrown.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) {
			}
			throw new RuntimeException(e);
		} finally {
			JdbcUtils.closeStatement(update);
			JdbcUtils.closeConnection(conn);
		}
		// The update bypassed Hibernate, so clearing the session drops any entities it had cached.
		session.flush();
		session.clear();
		Date end = new Date();
		// Elapsed time is logged in whole seconds, with the remainder truncated.
		logger.warn("打印机制数据迁移总耗时： " + ((end.getTime() - start.getTime()) / 1000)
			    + "秒");
	}

	/**
	 * Returns every matching fd_id in result order. The conn argument is replaced by a fresh
	 * dataSource connection, and errors are logged and rethrown.
	 */
	private List getDatas(Connection conn) throws Exception {
		DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
        String sql = "select fd_id from sys_att_main where fd_model_name='com.selnotix.kmss.km.review.model.KmReviewTemplate' and fd_key='editonline'";
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<String> idList = new ArrayList<String>();
		try {
		    conn = dataSource.getConnection();
			statement = conn.prepareStatement(sql);
			rs = statement.executeQuery();
			while (rs.next()) {
				idList.add(rs.getString(1));
			}
		} catch (Exception e) {
		    e.printStackTrace();
			logger.error(e.getMessage(), e);
			throw e;
		} finally {
		    JdbcUtils.closeResultSet(rs);
		    JdbcUtils.closeStatement(statement);
		    JdbcUtils.closeConnection(conn);
		}
		return idList;
	}
}
