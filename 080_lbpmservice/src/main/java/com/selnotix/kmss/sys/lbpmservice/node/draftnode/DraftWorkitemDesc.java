/*
 * Describes the draft workitem to the engine: it always reports itself as a handler and identifies
 * itself by "draftWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.draftnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

/**
 * 起草节点工作上下文描述信息
 *
 */
public class DraftWorkitemDesc implements ITaskDesc {

	public boolean isHandler() {
		return true;
	}

	@Override
	public String getUniqueMark() {
		return "draftWorkitemDesc";
	}

}
