/*
 * Scheduled job that deletes event log rows whose process template no longer exists and reports
 * how many were removed. run admits one execution at a time per instance through a lock flag and
 * turns any failure of doRun into a logged error. doRun performs the delete in its own new
 * transaction.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.TransactionUtils;

import org.springframework.transaction.TransactionStatus;

public class LbpmUnavailableEventsSettingLog {
	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	/**
	 * Read and written only under synchronized(this). run sets it before the work starts and
	 * resets it in finally, so a concurrent call on the same instance logs a notice and returns.
	 */
	private Boolean lock = Boolean.valueOf(false);

	public void run(SysQuartzJobContext jobContext) throws Exception {
		synchronized (this) {
			if (lock.booleanValue()) {
				jobContext.logMessage("注意：该定时任务正在执行...，请稍后再重试");
				return;
			}
			lock = Boolean.valueOf(true);
		}
		try {
			doRun(jobContext);
			jobContext.logMessage("清理无效模板下批量设置事件的日志的定时任务执行成功");
		} catch (Exception e) {
			jobContext.logError("清理无效模板下批量设置事件的日志的定时任务执行失败", e);
		} finally {
			synchronized (this) {
				lock = Boolean.valueOf(false);
			}
		}
	}

	/*
	 * 删除无效模板中的流程设置事件日志
	 */
	private void doRun(SysQuartzJobContext jobContext) {
		Integer totalCount = Integer.valueOf(0);
		TransactionStatus status = null;
		if (status == null) {
			status = TransactionUtils.beginNewTransaction();
		}
		try {
			// 删除对应模板已经不存在的日志
			@SuppressWarnings("deprecation")
			Integer isDelete = baseDao.getHibernateSession().createSQLQuery("delete from lbpm_events_log where not exists (select template.fd_id from lbpm_template template where template.fd_id = lbpm_events_log.fd_process_template_id)").executeUpdate();
			totalCount = isDelete;
			TransactionUtils.getTransactionManager().commit(status);
			status = null;
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.getTransactionManager().rollback(status);
				status = null;
				totalCount = Integer.valueOf(0);
			}
			jobContext.logError("删除无效模板下批量设置事件的日志出现异常", e);
			// After the rollback and the log entry, the error is rethrown so that run records the
			// job as failed.
			throw new RuntimeException(e);
		}

		if (status != null) {
			TransactionUtils.getTransactionManager().rollback(status);
			jobContext.logError("删除无效模板下批量设置事件的日志定时任务出现事务问题");
		}

		jobContext.logMessage(new StringBuilder().append("本次删除的无效模板下批量设置事件的日志数为：").append(totalCount).toString());
	}
}
