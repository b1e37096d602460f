/*
 * Listener that, on each event, deletes the LbpmWorkitemData rows belonging to the event's process
 * instance and workitem, using a named statement run through the execution's access manager.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;

import java.util.HashMap;
import java.util.Map;

public class LbpmHandlerCommunicateListener implements IEventListener {

	/**
	 * 删除表LbpmWorkitemData中与当前流程、当前工作项关联的数据。
	 */
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		// The map keys are the named parameters of the deleteByProcessIdAndWorkitemId statement.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("processId", execution.getProcessInstance().getFdId());
		values.put("workitemId", execution.getWorkitem().getFdId());
		execution.getAccessManager().execute("LbpmWorkitemData.deleteByProcessIdAndWorkitemId", values);
	}

}
