/*
 * Base for scheduled listeners that send a notice when triggered. handleEvent first checks task
 * and process status, then builds a NotifyContext from the system default notify type and the
 * recipients and message key that subclasses supply. It sets the admin person as document creator
 * and passes the context to send. Subclasses choose recipients themselves because the engine
 * configures none, and they may override checkStatus or send to change filtering or delivery.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送通知的监听器，引擎无需配置通知人，需根据实现的方法自行获取通知人
 *
 */
public abstract class AbstractNotifyListener extends AbstractQuartzListener{
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * When checkStatus returns false nothing is built, so neither abstract getter is called for a
	 * skipped event.
	 */
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		if(!checkStatus(execution)){
			return;
		}
		//系统默认通知类型
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		NotifyContext notifyContext = new NotifyContext(execution.getMainModel(),
				getNotifyTargets(execution),
				notifyType,
				2,
				execution.getEventSource(),
				execution.getNotifyLevel());
		//通知的消息key
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(execution));
		notifyContext.setDocCreator(execution.getServiceManager().getOrgParseService().getAdminPerson());
		send(execution, notifyContext);
	}

	/**
	 * Returns false and logs the reason when the event-source task's status is "40", "00" or "30",
	 * or when the process instance status is anything but "20". The task check runs first, so a
	 * task in a listed status is logged at warn level even if the process is also inactive.
	 */
	protected boolean checkStatus(EventExecutionContext execution){
		String status = execution.getEventSource().getFdStatus();
		if("40".equals(status) || "00".equals(status)
				|| "30".equals(status)){
			//任务处于这些状态时不发送通知
			if(logger.isWarnEnabled()){
				logger.warn("流程任务："+execution.getEventSource().getFdId()+"当前状态为"+status+"，不进行发送通知");
			}
			return false;
		}
		if(!"20".equals(execution.getProcessInstance().getFdStatus())){
			//流程实例未激活时不发送通知
			if(logger.isInfoEnabled()){
				logger.info("流程实例："+execution.getProcessInstance().getFdId()+"没有激活，不进行发送通知");
			}
			return false;
		}
		return true;
	}

	protected abstract NotifyMessageKey getNotifyMessageKey(EventExecutionContext execution);

	protected abstract List<SysOrgElement> getNotifyTargets(EventExecutionContext execution);

	protected void send(EventExecutionContext execution,NotifyContext notifyContext){
		execution.getServiceManager().getNotifyService()
		.send(notifyContext);
	}
}
