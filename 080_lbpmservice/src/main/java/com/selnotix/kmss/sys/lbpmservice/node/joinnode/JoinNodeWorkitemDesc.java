/*
 * Describes the join node workitem as a handler task, marked "joinNodeWorkitemDesc", the mark the
 * operation binder matches.
 */
package com.selnotix.kmss.sys.lbpmservice.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

public class JoinNodeWorkitemDesc implements ITaskDesc{

	public boolean isHandler() {
		
		return true;
	}

	@Override
	public String getUniqueMark() {
		return "joinNodeWorkitemDesc";
	}

}
