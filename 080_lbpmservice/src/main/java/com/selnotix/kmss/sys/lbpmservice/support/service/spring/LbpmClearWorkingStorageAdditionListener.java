/*
 * Clears the current user's data rows from a workflow workitem when an event fires during any real
 * operation, then saves the workitem.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemData;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class LbpmClearWorkingStorageAdditionListener implements IEventListener {
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		OperationType optType = execution.getExecuteParameters().getOptType();
		// A null operation type, or the type "empty_operation" in any letter case, leaves the
		// workitem untouched.
		if (optType != null && !"empty_operation".equalsIgnoreCase(optType.getType())) {
			if (execution.getEventSource() != null) {
				// Only workitem event sources are handled, and any other source is ignored.
				if (execution.getEventSource() instanceof LbpmWorkitem) {
					// 收集工作项上属于当前用户的数据
					List<LbpmWorkitemData> removes  = new ArrayList<LbpmWorkitemData>();
					LbpmWorkitem workitem = (LbpmWorkitem) execution.getEventSource();
					for (LbpmWorkitemData workitemData : workitem.getFdWorkitemDatas()) {
						if (UserUtil.getUser().getFdId().equalsIgnoreCase(workitemData.getFdUser().getFdId())) {
							removes.add(workitemData);
						}
					}
					// 删除暂存区
					if (!removes.isEmpty()) {
						// Matches are collected first and removed afterwards, so the list is not
						// changed while it is being iterated. The save is skipped when no row
						// belongs to the user.
						workitem.getFdWorkitemDatas().removeAll(removes);
						execution.getAccessManager().update(workitem);
					}
				}
			}
		}
	}


}
