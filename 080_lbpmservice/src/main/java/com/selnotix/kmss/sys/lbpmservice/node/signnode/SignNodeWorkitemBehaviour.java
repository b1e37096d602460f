/*
 * Keeps the inherited manual work-item behaviour and overrides only getNotifyMsgKey, so the
 * superclass receives this class's own resource key.
 */
package com.selnotix.kmss.sys.lbpmservice.node.signnode;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualWorkitemOnNodeBehaviour;

public class SignNodeWorkitemBehaviour extends
		AbstractManualWorkitemOnNodeBehaviour {
	@Override
	protected String getNotifyMsgKey() {
		return "sys-lbpmservice:lbpmProcess.handler.sign.notify.handler";
	}
}
