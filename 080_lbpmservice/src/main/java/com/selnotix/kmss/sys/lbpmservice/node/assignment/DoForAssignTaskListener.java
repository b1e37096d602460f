/*
 * Handles the event by setting the work item's temporary flag notifyForReturnAssigned to true; the
 * parameter argument is not used.
 */
package com.selnotix.kmss.sys.lbpmservice.node.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;

/**
 * 指派处理人完成：
 * （1）标记为通知驳回指派后的处理人
 *
 */
public class DoForAssignTaskListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		execution.getWorkitem().getTempData().put("notifyForReturnAssigned", true);
	}
}
