/*
 * Finishes a work item: unless its status is "00", its history record is deleted for an anonymous
 * handler or stamped with finish data otherwise; then the follow service runs, and the item is
 * detached from process and node and deleted. updateHistoryWorkitem copies timing, notification,
 * handler and parameter fields from the live item, sets status "30" and asks the time-count
 * service for the handler's working time.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class WorkitemEndListener implements IEventListener, InternalLowestOrdered {
	
	@Override
	public int getOrder() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		AccessManager accessManager = execution.getAccessManager();
		
		LbpmWorkitem workitem = execution.getWorkitem();
		
		//在流转之前保存当前Workitem，供后续处理使用
		execution.getExecuteParameters().getTempParameters().put("prevWorkItem", workitem);
		// Items with status "00" skip history handling; WorkitemEnterListener sets that status
		// when the execution is ending and saves no history record then.
		if(!"00".equals(workitem.getFdStatus())){
			LbpmHistoryWorkitem hisWorkitem = accessManager.get(LbpmHistoryWorkitem.class, workitem.getFdId(), true);
			//如果处理人为匿名人员，则不更新，直接删除
			SysOrgPerson handler = (SysOrgPerson)workitem.getFdHandler();
			if (handler!=null && handler.isAnonymous()) {
				accessManager.delete(hisWorkitem);
			} else {
				updateHistoryWorkitem(execution, hisWorkitem);
			}
		}
		
		//执行流转更新
		execution.getServiceManager().getLbpmFollowService().doFollow(execution);
		
		//从流程和节点中移走
		execution.getProcessInstance().getFdWorkitems().remove(workitem);
		execution.getNodeInstance().getFdWorkitems().remove(workitem);

		//同步删除
		accessManager.delete(workitem);
	}

	private void updateHistoryWorkitem(EventExecutionContext execution, LbpmHistoryWorkitem hisWorkitem) {
		LbpmWorkitem workitem = execution.getWorkitem();
		hisWorkitem.setFdStartDate(workitem.getFdStartDate());
		hisWorkitem.setFdFinishDate(new Date());
		// Cost time is elapsed milliseconds, e.g. start 10:00:00 and finish 10:00:02 give 2000;
		// the working time below comes separately from the service.
		hisWorkitem.setFdCostTime(hisWorkitem.getFdFinishDate().getTime() - hisWorkitem.getFdStartDate().getTime());
		hisWorkitem.setFdNotifyOnFinish(workitem.getFdNotifyOnFinish());
		hisWorkitem.setFdNotifyType(workitem.getFdNotifyType());
		hisWorkitem.setFdHandler(workitem.getFdHandler());
		hisWorkitem.setFdStatus("30");
		hisWorkitem.setFdParameter(workitem.getFdParameter());
		Long workTime = execution.getServiceManager().getLbpmTimeCountService().getManHour(hisWorkitem.getFdHandler(), hisWorkitem.getFdStartDate().getTime(), hisWorkitem.getFdFinishDate().getTime());
		hisWorkitem.setFdWorkTime(workTime);
		execution.getAccessManager().update(hisWorkitem);
	}
}
