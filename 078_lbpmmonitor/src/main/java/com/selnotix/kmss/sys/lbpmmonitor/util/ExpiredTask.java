/*
 * Sends reminder notifications to the current handlers of a batch of workflow processes in one
 * transaction, and returns how many processes got a notification. call() loads the processes for
 * the ids given to the constructor and matches each process's nodes against its active expecter
 * logs to collect handlers. It then sends a NotifyContext carrying the message key from
 * buildNotifyMessageKey. A failure on one process is logged and skipped; a failure outside the
 * per-process loop rolls back and rethrows.
 */
package com.selnotix.kmss.sys.lbpmmonitor.util;

import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class ExpiredTask implements Callable<Integer> {

	private static final Logger logger = LoggerFactory.getLogger(ExpiredTask.class);

	/**
	 * Ids passed as a whole to findByPrimaryKeys; a null array is logged as length 0.
	 */
	private String[] fdIds;

	/**
	 * 接口服务类
	 */
	private ProcessServiceManager processServiceManager;
	/**
	 * 业务接口
	 */
	private ILbpmProcessService lbpmProcessService;

	public ExpiredTask(String[] sysLbpmMonitorIds, ProcessServiceManager processServiceManager,
			ILbpmProcessService lbpmProcessService, ILbpmExpecterLogService expecterLogService) {
		this.fdIds = sysLbpmMonitorIds;
		this.processServiceManager = processServiceManager;
		this.lbpmProcessService = lbpmProcessService;
		this.expecterLogService = expecterLogService;
	}

	private ISysLbpmMonitorFlowService sysLbpmMonitorFlowService;
	protected ILbpmExpecterLogService expecterLogService;

	@Override
	public Integer call() throws Exception {
		int sucessSize = 0;
		TransactionStatus transactionStatus = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("ExpiredTask call begin");
			}
			// Opened before any lookup so that one commit or rollback covers every send in the
			// batch.
			transactionStatus = TransactionUtils.beginTransaction();
			LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
			// The notify type is read once and shared by every process in the batch.
			String notifyType = lbpmBaseInfo.getSystemNotifyType();
			if (logger.isDebugEnabled()) {
				logger.debug(
						new StringBuilder("ExpiredTask call params fdIds ").append(fdIds != null ? fdIds.length : 0)
								.toString());
			}
			List<LbpmProcess> processList = lbpmProcessService.findByPrimaryKeys(fdIds);
			for (LbpmProcess lbpmProcess : processList) {
				try {
					List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
					List<LbpmNode> nodes = lbpmProcess.getFdNodes();
					List<LbpmExpecterLog> expecterLogs = expecterLogService.findActiveByProcessId(lbpmProcess.getFdId(),
							true);
					// A handler is added once per matching node-log pair, so two nodes with the
					// same fact node id matched by one log add that handler twice.
					for (LbpmNode node : nodes) {
						for (LbpmExpecterLog expecterLog : expecterLogs) {
							if (expecterLog.getFdFactId().equals(node.getFdFactNodeId())) {
								targets.add(expecterLog.getFdHandler());
							}
						}
					}
					// Processes with no matched handler send nothing and are not counted.
					if (targets != null && !targets.isEmpty()) {
						NotifyContext notifyContext = new NotifyContext(targets, notifyType,
								2, lbpmProcess, "3");
						notifyContext.setNotifyMessageKey(buildNotifyMessageKey(lbpmProcess));
						notifyContext.setDocCreator(processServiceManager.getOrgParseService().getAdminPerson());
						notifyContext.setParameter1("support_moretimes_send_todo");
						processServiceManager.getNotifyService().send(notifyContext);
						// Counts processes, not recipients: three processes with two handlers each
						// give 3.
						sucessSize += 1;
					}
				} catch (Exception e) {
					logger.error("同步出错", e);
				}
			}
			TransactionUtils.commit(transactionStatus);
		} catch (Exception e) {
			logger.error("expered error", e);
			// Only failures outside the per-process catch reach this rollback, such as the initial
			// lookup failing.
			TransactionUtils.rollback(transactionStatus);
			throw e;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("ExpiredTask call sucessSize end").append(sucessSize).toString());
		}
		return sucessSize;
	}

	private NotifyMessageKey buildNotifyMessageKey(LbpmProcess lbpmProcess) {
		NotifyMessageKey key = new NotifyMessageKey();
		key.setMsgKey("sys-lbpmmonitor:sysLbpmMonitor.notify.reminder.currhandler");
		// The docCreator placeholder is filled with the creator's name, with the creator element
		// passed along for the org-name pattern.
		key.addReplaceParameter("docCreator", new NotifyTextHolder(lbpmProcess.getFdCreator().getFdName(),
				"$org.fdName$", new Object[] { lbpmProcess.getFdCreator() }));
		return key;
	}
}
