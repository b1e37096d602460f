/*
 * Reuses the manual work-item behaviour for review nodes and only supplies the resource key that
 * the base class uses for its notify message.
 */
package com.selnotix.kmss.sys.lbpmservice.node.reviewnode;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualWorkitemOnNodeBehaviour;

public class ReviewNodeWorkitemBehaviour extends AbstractManualWorkitemOnNodeBehaviour {

	@Override
	protected String getNotifyMsgKey() {
		return "sys-lbpmservice:lbpmProcess.handler.pass.notify.handler";
	}
}
