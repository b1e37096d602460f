/*
 * Describes check workitems to the engine as having a handler, under the mark "checkWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

/**
 * 检测节点工作项描述类
 */
public class CheckNodeWorkitemDesc implements ITaskDesc {

	public boolean isHandler() {
		return true;
	}

	@Override
	public String getUniqueMark() {
		return "checkWorkitemDesc";
	}
}
