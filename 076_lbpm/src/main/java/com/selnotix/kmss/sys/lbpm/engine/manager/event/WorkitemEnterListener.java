/*
 * On work item entry, marks the item with status "00" when the execution state is "ending", and
 * otherwise saves the item together with a new history record built from it. newHistoryWorkitem is
 * static and needs only the item and an access manager; the history record takes the item's ID, so
 * later listeners find it by that ID.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;

public class WorkitemEnterListener implements IEventListener, InternalLowestOrdered {
	
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		LbpmWorkitem workitem = execution.getWorkitem();
		// Nothing is saved in this branch, which is why the end listener skips history work for
		// status "00".
		if("ending".equals(execution.getExecution().getFdState())){
			workitem.setFdStatus("00");
			return;
		}else{
			AccessManager accessManager = execution.getAccessManager();
			accessManager.save(workitem);
			accessManager.save(newHistoryWorkitem(workitem, accessManager));
		}
	}
	
	public static LbpmHistoryWorkitem newHistoryWorkitem(LbpmWorkitem workitem, AccessManager accessManager) {
		LbpmHistoryWorkitem hisWorkitem = new LbpmHistoryWorkitem();
		hisWorkitem.setFdId(workitem.getFdId());
		hisWorkitem.setFdStatus(workitem.getFdStatus());
		hisWorkitem.setFdStartDate(workitem.getFdStartDate());
		
		if(workitem.getFdParent() != null){
			// Parent and node are resolved to their history counterparts by ID.
			LbpmHistoryWorkitem hisParentWorkitem = accessManager.get(LbpmHistoryWorkitem.class, workitem.getFdParent().getFdId(), true);
			hisWorkitem.setFdParent(hisParentWorkitem);
		}
		
		if(workitem.getFdNode() != null){
			LbpmHistoryNode historyNode = accessManager.get(LbpmHistoryNode.class, workitem.getFdNode().getFdId(), true);
			// A missing history node leaves the node unset and no list is changed.
			if(historyNode != null) {
				hisWorkitem.setFdNode(historyNode);
				historyNode.getFdHistoryWorkitems().add(hisWorkitem);
			}
		}
		hisWorkitem.setFdExpecter(workitem.getFdExpecter());
		hisWorkitem.setFdIsDisInList(workitem.getFdIsDisInList());
		hisWorkitem.setFdActivityType(workitem.getFdActivityType());
		hisWorkitem.setFdProcess(workitem.getFdProcess());
		hisWorkitem.setFdNotifyType(workitem.getFdNotifyType());
		hisWorkitem.setFdParameter(workitem.getFdParameter());
		return hisWorkitem;
	}

	@Override
	public int getOrder() {
		return Integer.MAX_VALUE;
	}
}
