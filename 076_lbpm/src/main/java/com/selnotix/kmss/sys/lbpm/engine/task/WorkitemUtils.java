/*
 * Builds new workitems with status "20" and links both sides of each association: the workitem
 * points to its process and to its optional node, and each of their workitem collections gains it.
 * The context overload takes the process and node from the execution context, then sets the
 * activity and notify types.
 */
package com.selnotix.kmss.sys.lbpm.engine.task;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;

import java.util.Date;

/**
 * 工作项相关工具类
 */
public abstract class WorkitemUtils {

	public static LbpmWorkitem newWorkitem(LbpmProcess process,
			LbpmNode node) {
		LbpmWorkitem workitem = new LbpmWorkitem();
		workitem.setFdStartDate(new Date());
		// "20" 表示运行中
		workitem.setFdStatus("20");
		workitem.setFdProcess(process);
		process.getFdWorkitems().add(workitem);
		// A null node is allowed; the workitem then belongs only to the process.
		if (node != null) {
			workitem.setFdNode(node);
			node.getFdWorkitems().add(workitem);
		}
		return workitem;
	}

	public static LbpmWorkitem newWorkitem(TaskExecutionContext context,
			String activityType) {
		LbpmWorkitem workitem = WorkitemUtils.newWorkitem(context
				.getProcessInstance(), context.getNodeInstance());
		workitem.setFdActivityType(activityType);
		workitem.setFdNotifyType(context.getNotifyType());
		return workitem;
	}
}
