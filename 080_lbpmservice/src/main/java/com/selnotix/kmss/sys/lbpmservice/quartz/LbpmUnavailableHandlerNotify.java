/*
 * Scheduled job that finds processes with work items started within the last month whose active
 * current handler is unavailable, or is an org element of type 4 with no persons or with an
 * unavailable person. For each such process it sends a to-read notice to that process's exception
 * notify targets. run lets one execution per instance proceed, and doTaskInTransaction calls
 * sendTodo per process id, committing in batches of ten within new transactions.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.ProcessExceptionNotifier;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.transaction.TransactionStatus;

public class LbpmUnavailableHandlerNotify {

	private ProcessServiceManager processServiceManager;

	private IBaseDao baseDao;

	/**
	 * Read and written only under synchronized(this). A second run on the same instance while it
	 * is true logs a notice and returns. It is reset in finally even when the task throws, and the
	 * exception still reaches the caller.
	 */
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
			doTaskInTransaction(jobContext);
		} finally {
			synchronized (this) {
				lock = false;
			}
		}
	}

	public void doTaskInTransaction(SysQuartzJobContext jobContext)
			throws Exception {
		List<String> processIds = getUnavailableHanlderProcess(jobContext);
		// A null list means the query threw and was already logged; both null and empty end the
		// run.
		if (processIds == null || processIds.isEmpty()) {
			return;
		}
		int batch = 10;
		int count = 0;
		TransactionStatus status = null;
		Iterator<String> itr = processIds.iterator();
		
		// 使用系统默认的通知方式
        LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
        // Read once and reused for every process, so all notices in one run share the same
        // notification type.
        String notifyType = lbpmBaseInfo.getSystemNotifyType();
		while (itr.hasNext()) {
			String fdId = itr.next();
			count++;
			if (status == null) {
				status = TransactionUtils.beginNewTransaction();
			}
			try {

				sendTodo(fdId, notifyType, lbpmBaseInfo);
				// A transaction is committed after every tenth process or at the last one, e.g. 23
				// ids commit after the 10th, 20th and 23rd. The session is flushed and cleared
				// first so loaded entities do not pile up across batches.
				if (count < batch && itr.hasNext()) {
					continue;
				}
				baseDao.flushHibernateSession();
				baseDao.clearHibernateSession();
				TransactionUtils.getTransactionManager().commit(status);
				status = null;
				count = 0;
			} catch (Exception e) {
				// A failure rolls back every send in the current batch, not only the failing one.
				// The counter is reset and the next id starts a fresh transaction.
				if (status != null) {
					TransactionUtils.getTransactionManager().rollback(status);
					status = null;
					count = 0;
				}
				jobContext.logError("发送待阅给流程异常通知人时出错", e);
				continue;
			}
		}
		// Rolls back any transaction still open after the loop and logs it.
		if (status != null) {
			TransactionUtils.getTransactionManager().rollback(status);
			jobContext.logError("发送待阅给流程异常通知人时出现事务问题");
		}
	}

	/**
	 * 向对应的流程通知人发送待阅
	 * 
	 * @param fdId 流程的ID
	 * @param notifyType 通知方式
	 * @param lbpmBaseInfo 流程基础设置
	 */
	private void sendTodo(String fdId, String notifyType,
			LbpmBaseInfo lbpmBaseInfo) {
		LbpmProcess lbpmProcess = (LbpmProcess) processServiceManager
				.getMainModelPerstenceService().findByPrimaryKey(fdId,
						LbpmProcess.class, true);
		List<SysOrgElement> exceptionNotifyTargets = ProcessExceptionNotifier
				.getExceptionNotifyTargets(processServiceManager, lbpmProcess,
						lbpmBaseInfo);
		// Processes with no exception notify targets get no notice.
		if (exceptionNotifyTargets == null || exceptionNotifyTargets.isEmpty()) {
			return;
		}
		// 流程通知
		NotifyContext notifyContext = new NotifyContext(
				exceptionNotifyTargets,
				"sys-lbpmservice:lbpmProcess.notify.handler.notavailableOrempty",
				notifyType, 2, lbpmProcess, "3");
		IBaseModel mainModel = processServiceManager
				.getMainModelPerstenceService().findByPrimaryKey(
						lbpmProcess.getFdModelId(),
						lbpmProcess.getFdModelName(), true);
		if (mainModel == null) {
			return;
		}
		// The targets get read rights on the main document before the notice goes out, and the
		// admin person is set as the notice's creator.
		processServiceManager.getMainModelPerstenceService()
				.addMainModelReadRight(mainModel, exceptionNotifyTargets);
		notifyContext.setDocCreator(processServiceManager.getOrgParseService()
				.getAdminPerson());
		processServiceManager.getNotifyService().send(notifyContext);
	}

	/**
	 * 获取当前处理人已失效或当前处理人岗位下人员为空的流程ID
	 */
	private List<String> getUnavailableHanlderProcess(
			SysQuartzJobContext jobContext) {
		// Selects distinct process ids from active expecter logs joined to their work items,
		// skipping draft work items. The one-month cutoff is computed from the current time at
		// each call, and the result is null if the query throws.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("distinct(lbpmExpecterLog.fdProcessId)");
		hqlInfo.setJoinBlock(", LbpmWorkitem lbpmWorkitem");
		hqlInfo.setModelName("LbpmExpecterLog");

		StringBuffer buffer = new StringBuffer();
		buffer.append(
				"lbpmExpecterLog.fdTaskId=lbpmWorkitem.fdId and lbpmWorkitem.fdStartDate > :fdStartDate")
				.append(" and lbpmExpecterLog.fdIsActive=:isActive and lbpmExpecterLog.fdTaskType != 'draftWorkitem'")
				.append(" and (lbpmExpecterLog.fdHandler.fdIsAvailable = :fdIsAvailable ")
				.append(" or (lbpmExpecterLog.fdHandler.fdOrgType=:orgType")
				.append(" and ( 0=size(lbpmExpecterLog.fdHandler.hbmPersons)")
				.append(" or 0")
				.append("<(select count(org.fdId) from SysOrgElement org where org.fdId =")
				.append(" lbpmExpecterLog.fdHandler.hbmPersons.fdId and org.fdIsAvailable=:fdSubAvailable))))");
		hqlInfo.setWhereBlock(buffer.toString());
		// 获取当前时间一月前的时间
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		hqlInfo.setParameter("fdStartDate", cal.getTime());
		hqlInfo.setParameter("isActive", Boolean.TRUE);
		hqlInfo.setParameter("fdIsAvailable", Boolean.FALSE);
		hqlInfo.setParameter("orgType", Integer.valueOf(4));
		hqlInfo.setParameter("fdSubAvailable", Boolean.FALSE);
		
		List<String> invalidProcessIds = null;
		try {
			invalidProcessIds = baseDao.findList(hqlInfo);
		} catch (Exception e) {
			jobContext.logError("查询当前处理人无效或岗位人员为空的流程时出现异常", e);
		}
		return invalidProcessIds;
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}
}
