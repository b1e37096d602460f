/*
 * Decides which elements carry work item events: supports accepts only virtual activities whose
 * task is a work item instance, and bindNode accepts node types whose task description is a
 * handler node that is neither automatic, branch, sub-process nor concurrent.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivity;

/**
 * 工作项事件
 *
 */
public class WorkitemEventProvider implements IEventProvider {

	@Override
	public boolean supports(ObservableElement element, String modelName) {
		if(!(element instanceof VirtualActivity)) {
			return false;
		}
		VirtualActivity elementToUse = (VirtualActivity) element;
		return elementToUse.getTask() instanceof WorkitemInstance;
	}
	
	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if(nodeDesc.isHandler()
				&& !nodeDesc.isAutomaticRun()
				&& !nodeDesc.isBranch() 
				&& !nodeDesc.isSubProcess() 
				&& !nodeDesc.isConcurrent()) {
			return true;
		}
		return false;
	}

	
}
