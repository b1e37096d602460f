/*
 * Base for both subprocess node kinds here, adding a configContent string that the setter and
 * getter pass through unchanged.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;

public abstract class AbstractSubProcessNode extends AbstractNode {
	protected String configContent;

	public String getConfigContent() {
		return configContent;
	}

	public void setConfigContent(String configContent) {
		this.configContent = configContent;
	}
}
