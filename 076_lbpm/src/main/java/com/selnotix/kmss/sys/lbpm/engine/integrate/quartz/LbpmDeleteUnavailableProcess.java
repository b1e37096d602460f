/*
 * Scheduled job that deletes process instances in status "10" that are older than five days and
 * whose main document is missing. run skips overlapping executions with the same monitor-guarded
 * flag. doRun walks the matching IDs, deletes through ProcessExecuteService, and commits after
 * every ten IDs in a new transaction.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Calendar;
import java.util.Iterator;

import org.springframework.transaction.TransactionStatus;
import org.springframework.util.ClassUtils;

/**
 * 删除非法的流程实例
 * 
 */
public class LbpmDeleteUnavailableProcess {

	private IBaseDao baseDao;
	
	private ProcessExecuteService processExecuteService;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}
	
	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	private boolean lock = false;

	public void run(SysQuartzJobContext jobContext) throws Exception {

		synchronized (this) {
			if (lock) {
				jobContext.logMessage("注意：该定时任务正在执行...，请稍后再重试");

				return;
			}

			lock = true;
		}

		try {

			doRun(jobContext);
		} finally {
			synchronized (this) {
				lock = false;
			}
		}

	}

	private void doRun(SysQuartzJobContext jobContext) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -5);

		// The query compares fdId with an ID generated from the cutoff time, so it relies on IDs
		// ordering by creation time.
		String fdIdTime = IDGenerator.generateID(cal.getTime());
		//只遍历5天前创建并且状态为10的流程
		Iterator<String> fdIds = baseDao.getHibernateSession().createQuery(
				"select p.fdId from LbpmProcess p where p.fdStatus = :status and p.fdId < :fdId")
				.setString("status", "10").setString("fdId", fdIdTime).iterate();

		int batch = 10;
		int count = 0;
		int totalCount = 0;
		int deleted = 0;
		TransactionStatus status = null;
		while (fdIds.hasNext()) {

			String fdId = fdIds.next();

			count++;
			// Deletions are added to the total only once their batch has been committed.
			if (status == null) {
				status = TransactionUtils.beginNewTransaction();
			}
			try {
				
				LbpmProcess lbpmProcess = baseDao.getHibernateSession().get(LbpmProcess.class, fdId);
				//流程实例主文档在数据库中不存在，则删除对应的流程实例
				boolean existModel = false;
				// If the model class cannot be loaded, existModel stays false and the process is
				// deleted. Otherwise the main document is looked up under the process's own fdId.
				if(ClassUtils.isPresent(lbpmProcess.getFdModelName(), null)){
					existModel = baseDao.isExist(lbpmProcess.getFdModelName(), fdId);
				}
				if(!existModel){
					processExecuteService.delete(fdId);
					deleted++;
				}

				// The batch closes after ten IDs or at the last one; kept processes count toward
				// the ten as well.
				if (count >= batch || !fdIds.hasNext()) {
					baseDao.flushHibernateSession();
					baseDao.clearHibernateSession();

					TransactionUtils.getTransactionManager().commit(status);
					totalCount += deleted;
					deleted = 0;

					status = null;
					count = 0;
				}
			} catch (Exception e) {
				// A failure rolls back every deletion in the open batch, so deleted is reset and
				// none of them are counted.
				if (status != null) {
					TransactionUtils.getTransactionManager().rollback(status);
					status = null;
					count = 0;
				}
				deleted = 0;

				jobContext.logError(new StringBuilder("删除无效流程实例:").append(fdId)
						.append(", 出现异常").toString(), e);
			}

		}

		// Reports a transaction still open after the loop and rolls it back instead of committing
		// it.
		if (status != null) {
			TransactionUtils.getTransactionManager().rollback(status);
			jobContext.logError("删除无效流程实例定时任务出现事务问题");
		}

		jobContext.logMessage(new StringBuilder("本次删除的无效流程实例数为：")
				.append(totalCount).toString());
	}

}
