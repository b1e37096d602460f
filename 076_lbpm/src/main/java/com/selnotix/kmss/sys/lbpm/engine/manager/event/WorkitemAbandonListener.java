/*
 * Removes an abandoned work item: deletes its history record by ID, runs the follow service with
 * this execution, detaches the item from the process and node collections, then deletes the item
 * itself.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;

public class WorkitemAbandonListener implements IEventListener, InternalLowestOrdered {
	
	@Override
	public int getOrder() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		LbpmWorkitem workitem = execution.getWorkitem();
		
		AccessManager accessManager = execution.getAccessManager();
		// The history record is deleted here, while the end listener updates it instead.
		accessManager.delete(LbpmHistoryWorkitem.class, workitem.getFdId());
		
		//执行流转更新
		execution.getServiceManager().getLbpmFollowService().doFollow(execution);
		
		//从流程和节点中移走
		execution.getProcessInstance().getFdWorkitems().remove(workitem);
		execution.getNodeInstance().getFdWorkitems().remove(workitem);

		//同步删除
		accessManager.delete(workitem);
	}
}
