package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Fired before the handlers of a manual node are worked out, so listeners can supply them.
 * Handlers stay null while no listener supplied any; the node's own handler settings are used
 * then. replaceNodeHandlers tells whether supplied handlers may be written back onto the node.
 */
public class ManualNodeHanlderGetterEvent extends EngineEvent {

	private final AbstractManualNode node;

	private List<SysOrgElement> handlers;

	private boolean replaceNodeHandlers = true;

	public ManualNodeHanlderGetterEvent(AbstractManualNode node) {
		super(false, false);
		this.node = node;
	}

	public AbstractManualNode getNode() {
		return node;
	}

	public List<SysOrgElement> getHandlers() {
		return handlers;
	}

	public void setHandlers(List<SysOrgElement> handlers) {
		this.handlers = handlers;
	}

	public void addHandler(SysOrgElement handler) {
		if (handlers == null) {
			handlers = new ArrayList<SysOrgElement>();
		}
		handlers.add(handler);
	}

	public boolean isReplaceNodeHandlers() {
		return replaceNodeHandlers;
	}

	public void setReplaceNodeHandlers(boolean replaceNodeHandlers) {
		this.replaceNodeHandlers = replaceNodeHandlers;
	}
}
