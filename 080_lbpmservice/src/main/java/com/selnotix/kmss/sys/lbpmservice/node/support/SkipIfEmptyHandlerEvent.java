package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

/**
 * Fired before a node without handlers is skipped. The skip happens unless a listener vetoes it
 * with setSkip(false, reason, parameters).
 */
public class SkipIfEmptyHandlerEvent extends EngineEvent {

	private final boolean lastHandler;

	private boolean skip = true;

	private String reasonMessageKey;

	private Object[] reasonParameters;

	public SkipIfEmptyHandlerEvent(boolean lastHandler) {
		super(false, false);
		this.lastHandler = lastHandler;
	}

	public boolean isLastHandler() {
		return lastHandler;
	}

	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean skip, String reasonMessageKey, Object[] reasonParameters) {
		this.skip = skip;
		this.reasonMessageKey = reasonMessageKey;
		this.reasonParameters = reasonParameters;
	}

	public String getReasonMessageKey() {
		return reasonMessageKey;
	}

	public Object[] getReasonParameters() {
		return reasonParameters;
	}
}
