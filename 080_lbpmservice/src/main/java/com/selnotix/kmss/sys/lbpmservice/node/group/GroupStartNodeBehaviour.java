/*
 * Automatic behaviour attached to group start nodes. Its execute body is empty, so running it
 * changes no state.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;

public class GroupStartNodeBehaviour extends AbstractAutoNodeBehaviour {

	public void execute(TaskExecutionContext context) throws Exception {
		// 组开始节点无需处理
	}
}
