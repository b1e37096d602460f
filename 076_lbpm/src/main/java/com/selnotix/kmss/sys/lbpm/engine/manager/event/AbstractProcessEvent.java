/*
 * Spring application event whose source is the main model and which also carries the node instance
 * it concerns, fixed at construction.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;

import org.springframework.context.ApplicationEvent;

public abstract class AbstractProcessEvent extends ApplicationEvent {

	private NodeInstance node;

	public AbstractProcessEvent(Object mainModel,
			NodeInstance node) {
		super(mainModel);
		this.node = node;
	}

	public NodeInstance getNodeInstance() {
		return this.node;
	}
}
