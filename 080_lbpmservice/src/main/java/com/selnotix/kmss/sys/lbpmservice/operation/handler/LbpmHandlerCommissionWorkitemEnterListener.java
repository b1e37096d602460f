/*
 * When an entered workitem carries the Boolean isCommissionWorkitem flag in its temp data, the
 * history record of the workitem in the prevWorkItem temp parameter is set to status "00" and
 * updated.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;

/**
 * 转办工作项进入时，更新前一工作项的历史记录状态
 * 
 */
public class LbpmHandlerCommissionWorkitemEnterListener implements
		IEventListener {

	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		Object isCommissionWorkitem = execution.getWorkitem().getTempData()
				.get("isCommissionWorkitem");
		// Returns without change when the flag is absent or false, when prevWorkItem is missing,
		// or when no history record exists for that id.
		if (isCommissionWorkitem != null && (Boolean) isCommissionWorkitem) {
			LbpmWorkitem commItem = (LbpmWorkitem) execution.getExecuteParameters()
					.getTempParameters().get("prevWorkItem");
			if(commItem == null)
			{
				return;
			}
			LbpmHistoryWorkitem historyWorkitem = execution.getAccessManager().get(LbpmHistoryWorkitem.class, commItem.getFdId(), true);
			if(historyWorkitem != null)
			{
				historyWorkitem.setFdStatus("00");	
				execution.getAccessManager().update(historyWorkitem);
			}
		}
	}
}
