/*
 * Scheduled job that abandons processes whose latest non-draft workitem has gone unhandled for a
 * configured number of days. run blocks overlapping executions with a flag. doRun then reads the
 * day count, selects one workitem per process, checks each against a deadline from the time-count
 * service, and issues a system abandon operation. Work is committed in batches of ten IDs, each in
 * a new transaction.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.TimeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 废弃超期N天无人办的流程
 * 
 */
public class LbpmAbandonExpiredProcess {

	private IBaseDao baseDao;
	
	private ProcessExecuteService processExecuteService;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}
	
	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	/**
	 * Read and written only under this object's monitor. A run that finds it set logs a message
	 * and returns, and the finally block clears it even if doRun throws.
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

			doRun(jobContext);
		} finally {
			synchronized (this) {
				lock = false;
			}
		}

	}

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private void doRun(SysQuartzJobContext jobContext) {
		LbpmBaseInfo baseInfo = getLbpmBaseInfo();
		// An unset value gives 0; a non-numeric value makes Integer.parseInt throw before any
		// query runs.
		int days = getTimeConfig(baseInfo.getNotifyExpire());
		if (days <= 0) {
			return;// <=0时不废弃任何流程
		}
		Calendar cal = Calendar.getInstance();
		Date now = cal.getTime();
		// The cutoff is this many calendar days before now and only pre-filters candidates. For
		// example, with days 3, workitems started within the last three calendar days are never
		// selected.
		cal.add(Calendar.DATE, -days);

		// For each process, this finds the latest start date among its non-draft workitems started
		// before the cutoff, then takes the largest fd_id at that date, giving one ID per process.
		Iterator<String> fdIds = baseDao.getHibernateSession().createNativeQuery(
				"select MAX(A.fd_id) from lbpm_workitem A,(select fd_process_id,MAX(fd_start_date) max_date from lbpm_workitem where fd_activity_type != :fdActivityType and fd_start_date < :lastStartDate GROUP BY fd_process_id) B where A.fd_process_id=B.fd_process_id and A.fd_start_date=B.max_date and A.fd_activity_type != :fdActivityType GROUP BY A.fd_process_id")
				.setString("fdActivityType", "draftWorkitem").setDate("lastStartDate", cal.getTime()).list().iterator();

		// Every ID counts toward the batch, including skipped ones, so a commit happens after ten
		// IDs or at the last ID.
		int batch = 10;

		int count = 0;
		int totalCount = 0;
		int pending = 0;
		TransactionStatus status = null;
		ILbpmTimeCountService lbpmTimeCountService = (ILbpmTimeCountService)SpringBeanUtil.getBean("lbpmTimeCountService");
		while (fdIds.hasNext()) {

			String fdId = fdIds.next();

			count++;
			if (status == null) {
				status = TransactionUtils.beginNewTransaction();
			}

			LbpmWorkitem item = baseDao.getHibernateSession().get(LbpmWorkitem.class, fdId);

			try {
				// A missing workitem is skipped but can still close the batch, so the open
				// transaction is committed.
				if(item == null){
					if (count >= batch || !fdIds.hasNext()) {
						baseDao.flushHibernateSession();
						baseDao.clearHibernateSession();

						TransactionUtils.getTransactionManager().commit(status);

						status = null;
						count = 0;
						totalCount += pending;
						pending = 0;
					}
					continue;
				}
				
				// 没有到截止日期继续下一个
				Date date = lbpmTimeCountService.getEndTimeForWorkingHours(item.getFdExpecter(), item.getFdStartDate(), days, TimeType.DAY);
				if (date.getTime() > now.getTime()) {
					if (count >= batch || !fdIds.hasNext()) {
						baseDao.flushHibernateSession();
						baseDao.clearHibernateSession();

						TransactionUtils.getTransactionManager().commit(status);

						status = null;
						count = 0;
						totalCount += pending;
						pending = 0;
					}
					continue;
				}
				
				LbpmProcess lbpmProcess = item.getFdProcess();
				
				List<LbpmNode> nodes = lbpmProcess.getFdNodes();
				LbpmNode fdTask = null;
				if (fdTask == null) {
					// The abandon operation is addressed to the first node in the process's node
					// list.
					fdTask = nodes.get(0);
				}

				JSONObject params = new JSONObject();
				params.put("actionName", "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredabandon");
				params.put("actionKey", "lbpmQuartzOperation");
				params.put("notifyMessageKey",
						"sys-lbpmservice:lbpmProcess.system.stop.notify.expiredAbandon");
				// Runs as operation "system_abandon" on the process's model ID. The JSON carries
				// the action name, action key and notification message key.
				OperationParameters operParameters = new OperationParameters(lbpmProcess.getFdModelId(),
						"system_abandon", fdTask.getFdNodeType(), fdTask.getFdId(), params.toString());
				ExecuteParameters exeParameters = new ExecuteParameters(lbpmProcess.getFdModelName(), lbpmProcess.getFdModelId());
				
				processExecuteService.systemExecute(operParameters, exeParameters);
				pending++;
				
				if (count >= batch || !fdIds.hasNext()) {
					baseDao.flushHibernateSession();
					baseDao.clearHibernateSession();

					TransactionUtils.getTransactionManager().commit(status);

					status = null;
					count = 0;
					totalCount += pending;
					pending = 0;
				}

				// Abandons of the current batch are added to the total only once that batch
				// has committed.
			} catch (Exception e) {
				// A failure rolls back the whole open batch, undoing the abandons already made in
				// it, so pending is reset. The next ID then opens a new transaction.
				pending = 0;
				if (status != null) {
					TransactionUtils.getTransactionManager().rollback(status);
					status = null;
					count = 0;
				}

				jobContext.logError(new StringBuilder("废弃过期流程[")
						.append(item.getFdProcessInstanceId()).append("]出现异常").toString(), e);
			}

		}

		// A transaction still open after the loop is rolled back and reported instead of being
		// committed.
		if (status != null) {
			TransactionUtils.getTransactionManager().rollback(status);
			jobContext.logError("废弃过期流程实例定时任务出现事务问题");
		}

		jobContext.logMessage(new StringBuilder("本次废弃的过期流程实例数为：")
				.append(totalCount).toString());
	}

	private LbpmBaseInfo getLbpmBaseInfo() {
		try {
			return new LbpmBaseInfo();
		} catch (Exception ex) {
			throw new WorkflowRuntimeException("获取流程参数配置出现异常", ex);
		}
	}

	private int getTimeConfig(String parameterValue) {
		return StringUtil.isNotNull(parameterValue) ? Integer.parseInt(parameterValue) : 0;
	}

}
