/*
 * Overrides the permission check of the inherited process-modification operation so that child
 * workitems are refused. Every other task passes, including tasks that are not workitems.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.operation.ModifyProcessAdditionOperationBehaviour;

public class ModifySubFlowNodeAdditionOperationBehaviour extends ModifyProcessAdditionOperationBehaviour {

	@Override
	public boolean checkOperate(OperationCheckerParameters checkParam) {
		TaskInstance task = checkParam.getTask();
		// 有父工作项的工作项不能修改流程
		if((task instanceof LbpmWorkitem)) {
			if(((LbpmWorkitem) task).getFdParent()!=null) {
				// assignWorkitem 类型的工作项除外
				if(!"assignWorkitem".equals(task.getFdActivityType())){
					return false;
				}
			}
		}
		// Reached by tasks that are not workitems, by workitems without a parent, and by
		// assignWorkitem children.
		return true;
	}

}
