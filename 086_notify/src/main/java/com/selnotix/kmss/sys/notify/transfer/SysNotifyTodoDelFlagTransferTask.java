package com.selnotix.kmss.sys.notify.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 系统待办逻辑删除标识数据迁移
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class SysNotifyTodoDelFlagTransferTask
		implements ISysAdminTransferChecker, ISysAdminTransferTask {

	private final Log logger = LogFactory.getLog(SysNotifyTodoDelFlagTransferTask.class);

	private IBaseDao baseDao = null;

	private IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}
		return baseDao;
	}

	private int getCount(List<?> rs) {
		if (rs != null && !rs.isEmpty()) {
			// Reads the count scalar through Number. A null or empty result counts as 0.
			return ((Number) rs.get(0)).intValue();
		}
		return 0;
	}

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		Session session = getBaseDao().getHibernateSession();
		List<?> results = session
				.createSQLQuery("select count(*) from sys_notify_todo")
				.setFirstResult(0).setMaxResults(1).list();
		if (getCount(results) == 0) {
			return SysAdminTransferCheckResult.TASK_STATUS_DELETED;
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		transferDatas();
		return SysAdminTransferResult.OK;
	}

	private void transferDatas() {
		Session session = getBaseDao().getHibernateSession();
		Date start = new Date();
		Connection conn = null;
		boolean autoCommit = true;
		try {
			int count = 1;
			conn = ((org.hibernate.engine.spi.SessionImplementor) session).connection();
			// Saved so the finally block can restore the connection's auto-commit mode after the
			// batches have run with it off.
			autoCommit = conn.getAutoCommit();
			List<String> idList = getDatas(conn);
			// Returning here skips the flush and the timing log; the finally block still restores
			// conn's auto-commit.
			if (idList.isEmpty()) {
				return;
			}
			// 超过一千，分批执行
			List<List> idsList = splitList(idList, 1000);
			for (List list : idsList) {
				// HQLUtil.buildLogicIN builds the condition on fd_todoid from this batch of up to
				// 1000 ids.
				String uSql = "delete from sys_notify_todotarget where "
						+ HQLUtil.buildLogicIN("fd_todoid ", list);
				// 执行
				Statement stat = conn.createStatement();
				// Each batch commits on its own. A failure rolls back only that batch, is rethrown
				// and ends the run, so batches committed earlier stay deleted.
				try {
					conn.setAutoCommit(false);
					stat.execute(uSql);
					conn.commit();
				} catch (Exception ex) {
					logger.error("第 " + (count) + " 块的更新失败", ex);
					conn.rollback();
					throw ex;
				} finally {
					JdbcUtils.closeStatement(stat);
				}
				count++;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			if (conn != null) {
				try {
					conn.setAutoCommit(autoCommit);
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		}
		// Reached only when ids were found and every batch succeeded.
		session.flush();
		session.clear();
		Date end = new Date();
		logger.warn("待办删除标识数据迁移总耗时： "
				+ (end.getTime() - start.getTime()) / 1000 + "秒");
	}

	private List<List> splitList(List list, int pageSize) {

		int listSize = list.size();
		// Ceiling division: 2500 ids with a pageSize of 1000 give 3 pages holding 1000, 1000 and
		// 500 ids, and 0 ids give no pages.
		int page = (listSize + (pageSize - 1)) / pageSize;

		List<List> listArray = new ArrayList<List>();
		for (int i = 0; i < page; i++) {
			List subList = new ArrayList();
			for (int j = i * pageSize; j <= pageSize * (i + 1) - 1; j++) {
				// j spans i * pageSize to (i + 1) * pageSize - 1. Indexes past the end are
				// skipped, which shortens the last page.
				if (j <= listSize - 1) {
					subList.add(list.get(j));
				}
			}
			listArray.add(subList);
		}
		return listArray;
	}

	private List getDatas(Connection conn) throws Exception {
		// Ids are read over a separate connection taken from the dataSource bean. The result set,
		// statement and connection are closed in the finally block even if the query fails.
		DataSource dataSource = (DataSource) SpringBeanUtil
				.getBean("dataSource");
		String sql = "select fd_id from sys_notify_todo todo where fd_del_flag='1' and "
				+ "exists(select fd_todoid from sys_notify_todotarget t where t.fd_todoid=todo.fd_id )";
		Connection dsConn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		List<String> idList = new ArrayList<>();
		try {
			dsConn = dataSource.getConnection();
			statement = dsConn.prepareStatement(sql);
			rs = statement.executeQuery();
			while (rs.next()) {
				idList.add(rs.getString(1));
			}
			return idList;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			throw e;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(statement);
			JdbcUtils.closeConnection(dsConn);
		}

	}

}
