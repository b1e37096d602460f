/*
 * Check workitems reuse the generic manual workitem behaviour and only supply the resource key of
 * the notice sent to their handler.
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualWorkitemOnNodeBehaviour;

/**
 * 检测节点工作项行为
 */
public class CheckNodeWorkitemBehaviour extends AbstractManualWorkitemOnNodeBehaviour {

	@Override
	protected String getNotifyMsgKey() {
		return "sys-lbpmservice-node-checknode:lbpmProcess.handler.checknode.notify.handler";
	}
}
