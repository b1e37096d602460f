/*
 * Sends a notice to the process creator when its timed job fires, provided the process instance is
 * still active. It defines no scheduling or supports logic of its own, and createContext returns
 * null, so it supplies no job context. LISTENER_ID holds a public identifier string for it.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DayOfNotifyDrafterListener extends AbstractQuartzListener {

	public static final String LISTENER_ID = "lbpmDayOfNotifyDrafterListener";

	private static final Logger logger = LoggerFactory.getLogger(DayOfNotifyDrafterListener.class);

	/**
	 * Only process status "20" lets the notice go out. Any other value is logged at info level,
	 * not warn, and the notice is skipped.
	 */
	protected boolean checkStatus(EventExecutionContext execution) {
		// 流程实例是激活状态才发送通知
		if (!"20".equals(execution.getProcessInstance().getFdStatus())) {
			logger.info("流程：" + execution.getProcessInstance().getFdId() + "没有激活，不进行发送通知");
			return false;
		}
		return true;
	}

	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		if (!checkStatus(execution)) {
			return;
		}
		// 发起人
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		// The only target is the process creator, and no handlers are added.
		targets.add(execution.getProcessInstance().getFdCreator());

		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		// The message comes from a fixed resource key, with the process instance as the notice's
		// subject and the execution's notify level. The sender is then set to the admin person
		// returned by the org parse service.
		NotifyContext notifyContext = new NotifyContext(targets,
				"sys-lbpmservice:lbpmProcess.system.stop.notify.drafter", notifyType, 2,
				execution.getProcessInstance(), execution.getNotifyLevel());
		notifyContext.setMainModel(execution.getMainModel());
		notifyContext.setDocCreator(execution.getServiceManager().getOrgParseService().getAdminPerson());
		execution.getServiceManager().getNotifyService().send(notifyContext);
	}

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		return null;
	}

}
