package com.selnotix.kmss.sys.notify.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class SysNotifyTodoLevelTransferTask implements ISysAdminTransferChecker, ISysAdminTransferTask {

	private final Log logger = LogFactory.getLog(SysNotifyTodoLevelTransferTask.class);

	private IBaseDao baseDao = null;

	/**
	 * Looks the DAO bean up on first use and keeps it in the field for later calls.
	 */
	private IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}
		return baseDao;
	}

	/**
	 * Reads the single value of a count query as any Number type; a null or empty result counts as
	 * 0.
	 */
	private int getCount(List<?> rs) {
		if (rs == null || rs.isEmpty()) {
		    return 0;
        }
        return ((Number) rs.get(0)).intValue();
	}

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		Session session = getBaseDao().getHibernateSession();
		List<?> results = session.createSQLQuery("select count(*) from sys_notify_todo").list();
		// An empty table is reported as deleted, and a table with no null levels as already run.
		if (getCount(results) == 0) {
            return SysAdminTransferCheckResult.TASK_STATUS_DELETED;
        }

		results = session.createSQLQuery("select count(fd_id) from sys_notify_todo  where fd_level is null").list();
		if (getCount(results) == 0) {
            return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
        }
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		transferLevel();
		return SysAdminTransferResult.OK;
	}

	private void transferLevel() {
		Session session = getBaseDao().getHibernateSession();
		String sql = "update sys_notify_todo set fd_level=3 where fd_level is null";
		session.createSQLQuery(sql).executeUpdate();
		// Clearing after the flush drops entities cached before the native update, so later reads
		// in this session reload fd_level from the database.
		session.flush();
		session.clear();

	}
}
