/*
 * Clears stored data for the event's workitem. It looks up the ids of LbpmWorkitemData rows tied
 * to that workitem id and deletes each one by its string form as fdId. The parameter argument is
 * not used, and an empty lookup returns at once.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmHandlerAssignListener implements IEventListener {

	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("workitemId", execution.getWorkitem().getFdId());			
		 // 清除加签数据
		List list = execution.getAccessManager().findValue("LbpmWorkitemData.findByWorkitemId", values);
		if (list.isEmpty()) {
			return;
		} else {
			for (Object obj : list) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fdId", obj.toString());
				execution.getAccessManager().execute("LbpmWorkitemData.deleteByfdId", map);
			}
		}
	}
	

}
