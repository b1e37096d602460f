package com.selnotix.kmss.sys.notify.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.springframework.jdbc.support.JdbcUtils;

public class SysNotifyTodoTransferTask implements ISysAdminTransferChecker, ISysAdminTransferTask {

	private final Log logger = LogFactory.getLog(SysNotifyTodoTransferTask.class);

	private IBaseDao baseDao = null;

	private IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}
		return baseDao;
	}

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
		if (getCount(results) == 0) {
            return SysAdminTransferCheckResult.TASK_STATUS_DELETED;
        }

		results = session
				.createSQLQuery(
						"select count(fd_id) from sys_notify_todo "
								+ " where doc_creator_id is null and fd_app_name is null and fd_model_name is not null")
				.list();
		if (getCount(results) == 0) {
            return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
        }
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		transferDocCreator();
		return SysAdminTransferResult.OK;
	}

	private void transferDocCreator() {
		Session session = getBaseDao().getHibernateSession();
		Date start = new Date();
		String csql = "select count(distinct(fd_id)) from sys_notify_todo todo "
				+ " inner join sys_notify_todotarget target on todo.fd_id=target.fd_todoid "
                + "where doc_creator_id is null and fd_app_name is null and fd_model_name is not null";
		// The distinct count is only logged; it does not bound the loop.
		List<?> coutList = session.createSQLQuery(csql).list();
		Date end1 = new Date();
		// Durations are logged in whole seconds because the millisecond difference is divided by
		// 1000 as a long.
		logger.warn("获取待办需要迁移数据耗时： " + (end1.getTime() - start.getTime()) / 1000 + "秒");
		logger.warn("待办需要迁移创建者的记录数为 " + getCount(coutList) + " 条");
		Connection conn = null;
		// Holds the connection's original auto-commit mode so the finally block can restore it
		// after the per-page transactions.
		boolean autoCommit = true;
		try {
			boolean ret = true;
			int page = 1;
			int count = 1;
			int rowSize = 100;
			// This is the connection the Hibernate session uses, so the plain JDBC updates and the
			// session's queries run over the same connection.
			conn = ((org.hibernate.engine.spi.SessionImplementor) session).connection();
			autoCommit = conn.getAutoCommit();
			while (ret) {
				String sql = "select distinct(fd_id),fd_model_name,fd_model_id,fd_app_name from sys_notify_todo todo"
                        + " inner join sys_notify_todotarget target on todo.fd_id=target.fd_todoid"
						+ " where doc_creator_id is null and fd_app_name is null "
                        + "and fd_model_name is not null";
				// The offset is (page - 1) * 100; for example, page 3 reads rows 200 to 299 of the
				// current filtered result.
				List<?> nameAndIds = session.createSQLQuery(sql).setFirstResult((page - 1) * rowSize).setMaxResults(rowSize)
						.list();
				List<String> sqlList = new ArrayList<String>();
				// stays true while no row of this page got a creator or its update failed, so the next page is read
				boolean isNextPage = true;
				for (int i = 0; i < nameAndIds.size(); i++) {
					Object[] objs = (Object[]) nameAndIds.get(i);
					String fdId = (String) objs[0];
					String fdModelName = (String) objs[1];
					String fdModelId = (String) objs[2];
					String fdAppName = (String) objs[3];
					String creatorId = null;
					// Only model names containing the kmss package prefix are looked up; rows for
					// other classes get no creator and are passed over when the page advances.
					if (!StringUtil.isNotNull(fdModelName) || fdModelName.indexOf("com.selnotix.kmss") != -1) {
						IBaseModel model = getBaseDao().findByPrimaryKey(fdModelId, fdModelName, true);
						if (model instanceof IBaseCreateInfoModel) {
							SysOrgPerson person = ((IBaseCreateInfoModel) model).getDocCreator();
							if (person != null) {
								creatorId = person.getFdId();
								session.evict(person);
							}
						}
						// Evicting the model and its creator keeps the session from holding every
						// loaded document across pages.
						session.evict(model);

						if (StringUtil.isNotNull(creatorId)) {
							String sql1 = "update sys_notify_todo set doc_creator_id='" + creatorId + "' where fd_id='"
									+ fdId + "'";
							sqlList.add(sql1);
							isNextPage = false;
						}
					}
				}
				if (!sqlList.isEmpty()) {
					Statement stat = conn.createStatement();
					try {
						// A page's updates commit together; if any statement fails, the whole page
						// is rolled back and isNextPage is forced true, so those rows are skipped
						// rather than retried endlessly.
						conn.setAutoCommit(false);
						for (String sql1 : sqlList) {
							stat.execute(sql1);
						}
						conn.commit();
					} catch (Exception ex) {
						logger.error("第 " + count + " 块的更新失败", ex);
						isNextPage = true;
						conn.rollback();
					} finally {
						JdbcUtils.closeStatement(stat);
					}
				}
				// The loop ends only when a page query returns no rows.
				if (nameAndIds.size() == 0) {
                    ret = false;
                }
				// Example: page 1 returns 100 rows and 40 of them get a creator. After the commit
				// those 40 no longer match, so page 1 is read again and now holds the 60
				// unresolved rows plus 40 new ones. Once a page yields no update, page moves on to
				// offset 100.
				if (isNextPage) {
                    page++;
                } else {
					logger.warn("已完成第 " + count + " 块的更新");
                    count++;
                }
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
		// Clearing detaches anything still cached from the loop, so later reads go back to the
		// database.
		session.flush();
		session.clear();
		Date end2 = new Date();
		logger.warn("更新待办创建者耗时： " + (end2.getTime() - end1.getTime()) / 1000 + "秒");
		Date end3 = new Date();
		logger.warn("更新待办创建者总耗时： " + (end3.getTime() - start.getTime()) / 1000 + "秒");
	}
}
