/*
 * Event listener that records the process definition's admins as history handlers of the event's
 * node instance. It uses the expecter handler type and records them through the expecter log
 * access service.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * 将流程管理员记录为当前节点的历史处理人
 * 
 * 
 */
public class AdminHistoryExpecterLogListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		List<SysOrgElement> admins = execution.getProcessDefinition().getAdmins();
		// An empty admin list returns early, so no expecter log context is built or recorded.
		if (admins.isEmpty()) {
			return;
		}

		ExpecterLogContext expecterLogContext = new ExpecterLogContext(
                execution.getNodeInstance(), admins,
                ExpecterLogContext.HandlerType.expecter);

		execution.getServiceManager().getLbpmExpecterLogAccessService().recordHistoryHandler(expecterLogContext);
	}

}
