/*
 * Declares a manual node kind whose type string is "signNode"; everything else comes from its
 * superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.node.signnode;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;

public class SignNode extends AbstractManualNode {

	@Override
	public String getType() {
		return "signNode";
	}

}
