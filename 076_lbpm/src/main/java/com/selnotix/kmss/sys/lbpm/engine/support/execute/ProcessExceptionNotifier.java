/*
 * Spring AOP throws advice that notifies the people responsible for a process when an advised
 * method fails with an exception implementing ILbpmExceptionNotify. afterThrowing filters the
 * exception and passes its ExceptionNotifyContext to sendNotify. sendNotify merges the context's
 * targets with recipients configured through LbpmBaseInfo and builds a NotifyContext. The send
 * itself is deferred to a callback on the transaction-release event, where SendNotifyTask runs in
 * a new transaction as the user captured when the exception was thrown. Failures while sending are
 * logged, not rethrown.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionRelease;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmExceptionNotify;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.service.TaskRefExecutionIsNullException;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmCardService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.ThrowsAdvice;
import org.springframework.context.ApplicationEvent;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.Assert;

public class ProcessExceptionNotifier implements ThrowsAdvice, IEventMulticasterAware {

	private static final Logger logger = LoggerFactory
			.getLogger(ProcessExceptionNotifier.class);
	private ProcessServiceManager processServiceManager;
	private IEventMulticaster multicaster;
	private IBackgroundAuthService backgroundAuthService;

	/**
	 * Exceptions that carry no notify context, or that are TaskRefExecutionIsNullException or are
	 * directly caused by one, are skipped silently; only the direct cause is checked, not deeper
	 * ones. Errors from sendNotify are caught and logged, so the caller still sees the advised
	 * method's own exception.
	 */
	public void afterThrowing(Method method, Object[] args, Object target,
			Exception ex) throws Throwable {
		if (ex == null || !(ex instanceof ILbpmExceptionNotify)
				|| ex instanceof TaskRefExecutionIsNullException
				|| ex.getCause() instanceof TaskRefExecutionIsNullException) {
			return;
		}
		ILbpmExceptionNotify lbpmExceptionNotify = (ILbpmExceptionNotify) ex;
		ExceptionNotifyContext exceptionNotifyContext = lbpmExceptionNotify
				.getExceptionNotifyContext();
		if (exceptionNotifyContext == null) {
			logger.debug("异常通知特权人上下文为空，不进行发送");
			return;
		}
		try {
			sendNotify(ex, exceptionNotifyContext);
		} catch (Exception e) {
			logger.error("异常通知特权人发生错误", e);
		}
	}
	// 发送通知,在事务结束后发送
	public void sendNotify(Exception ex,
			ExceptionNotifyContext exceptionNotifyContext) throws Exception {
		// Both message key checks throw IllegalArgumentException on null, which afterThrowing
		// catches and logs, so nothing is sent.
		Assert.notNull(exceptionNotifyContext.getNotifyMessageKey());
		Assert.notNull(
				exceptionNotifyContext.getNotifyMessageKey().getMsgKey());
		List<SysOrgElement>  notifyTargets = exceptionNotifyContext.getNotifyTargets();
		final ProcessInstance processInstance = exceptionNotifyContext
				.getProcessInstance();
		// getExceptionNotifyTargets reads configured recipients from this LbpmBaseInfo instance,
		// and the notify type is read from it further down, so both come from one object.
		final LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
		// The process instance is cast to LbpmProcess; a null instance passes through, and then
		// only the configured crash target ids are considered.
		List<SysOrgElement> targetsList = ProcessExceptionNotifier
				.getExceptionNotifyTargets(this.processServiceManager,
						(LbpmProcess) processInstance,lbpmBaseInfo);
		//合并人员
		notifyTargets = ArrayUtil.concatTwoList(targetsList, notifyTargets);
		// If no recipients remain after merging, nothing is attached to the transaction and no
		// notification is sent.
		if(notifyTargets==null || notifyTargets.isEmpty()){
			return;
		}
		String notifyType = lbpmBaseInfo
				.getSystemNotifyType();
		final NotifyContext notifyContext = new NotifyContext(notifyTargets,notifyType,
				2,
				exceptionNotifyContext.getProcessInstance(),
				"2");
		notifyContext.setNotifyMessageKey(exceptionNotifyContext.getNotifyMessageKey());
		notifyContext.setMainModel(exceptionNotifyContext.getMainModel());
		notifyContext.setTask(exceptionNotifyContext.getTaskInstance());
		// When the context has no explicit content, the full stack trace of the exception becomes
		// the message body.
		if(exceptionNotifyContext.getContent()==null){
			notifyContext.setContent(ExceptionUtils.getFullStackTrace(ex));
		}else{
			notifyContext.setContent(exceptionNotifyContext.getContent());
		}
		// Captured now because the callback runs later, when the current user may be different.
		final SysOrgPerson preUser = UserUtil.getUser();
		multicaster.attatchEvent(
				new EventOfTransactionRelease(""),
				new IEventCallBack() {	
			@Override
			public void execute(ApplicationEvent arg0) throws Throwable {
						 // A new transaction is opened because the callback runs on transaction
						 // release. The read-right grant and the sends are committed on their own,
						 // and all of them are rolled back together if any step fails.
						 TransactionStatus status = TransactionUtils
						.beginNewTransaction();
				try {
					SendNotifyTask task = new SendNotifyTask();
					// If the current user is no longer the one captured at throw time, the task
					// runs through switchUser as that user; otherwise it runs directly.
					if(! UserUtil.getUser().equals(preUser)){
						backgroundAuthService.switchUser(preUser, task, notifyContext);
					}else{
						task.run(notifyContext);
					}
					TransactionUtils.commit(status);
				} catch (Exception e) {
					if(status!=null){
						TransactionUtils.rollback(status);
					}
					logger.error("异常通知流程异常通知人发生错误", e);
				}
					 
			}
		});
	}
	/**
	 * Loads the main model named by the process and grants the notify targets read right on it so
	 * they can open the document. It then sends the notification and a card built from the model.
	 * If the model is missing, only the grant is skipped.
	 */
	private class SendNotifyTask implements Runner{
		@Override
		public Object run(Object parameter) throws Exception {
			NotifyContext notifyContext = (NotifyContext) parameter;
			ProcessInstance process =notifyContext.getProcess();
			IBaseModel mainModel = processServiceManager.getMainModelPerstenceService()
					.findByPrimaryKey(process.getFdModelId(), process
							.getFdModelName(), true);
			if (mainModel != null) {
				processServiceManager.getMainModelPerstenceService().addMainModelReadRight(
						mainModel, notifyContext.getNotifyTargets());
			}
			processServiceManager.getNotifyService()
			.send(notifyContext);
			ILbpmCardService lbpmCardService = processServiceManager.getLbpmCardService();
			//发送卡片
			lbpmCardService.updateToSendCard(null, lbpmCardService.buildParamsMap(mainModel,null,null, "流程异常"));
			return null;
		}
	}
	
	/**
	 * Crash target ids are split on semicolons and looked up through the org parse service; for
	 * example, "a;b" gives two keys. When a process is given, the definition's admins are added if
	 * NotifyTargetAuthor is the string "true". The creator is added if NotifyTargetSubmit is
	 * "true" and the creator is not already listed. A null LbpmBaseInfo is replaced with a fresh
	 * instance.
	 */
	public static List<SysOrgElement> getExceptionNotifyTargets(
			ProcessServiceManager processServiceManager, LbpmProcess lbpmProcess,LbpmBaseInfo lbpmBaseInfo) {
		if(lbpmBaseInfo==null){
			try {
				lbpmBaseInfo = new LbpmBaseInfo();
			} catch (Exception e) {
				throw new WorkflowRuntimeException(e);
			}
		}
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		String crashTargetIds = lbpmBaseInfo.getNotifyCrashTargetIds();
		if (StringUtil.isNotNull(crashTargetIds)) {
			ArrayUtil.concatTwoList(
					processServiceManager.getOrgParseService().findByPrimaryKeys(
							crashTargetIds.split(";")), list);
		}
		if (lbpmProcess != null) {
			if ("true".equals(lbpmBaseInfo.getNotifyTargetAuthor())) {
				ProcessDefinition processDefinition = processServiceManager
						.getProcessInfoLoader()
						.loadProcessDefinition(lbpmProcess);
				list.addAll(processDefinition.getAdmins());
			}
			if ("true".equals(lbpmBaseInfo.getNotifyTargetSubmit())
					&& !list.contains(lbpmProcess.getFdCreator())) {
				list.add(lbpmProcess.getFdCreator());
			}
		}
		return list;
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
		
	}

	public void setBackgroundAuthService(
			IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}
}
