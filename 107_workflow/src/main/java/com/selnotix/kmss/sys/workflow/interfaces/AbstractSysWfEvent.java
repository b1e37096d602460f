package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;

import org.springframework.context.ApplicationEvent;

/**
 * Base Spring application event for workflow, with the main document model as the event source and
 * the workflow node carried alongside, read back through getWfNode.
 */
public abstract class AbstractSysWfEvent extends ApplicationEvent {

	private SysWfNode node = null;

	public AbstractSysWfEvent(Object mainModel, SysWfNode node) {
		super(mainModel);
		this.node = node;
	}

	public SysWfNode getWfNode() {
		return node;
	}
}
