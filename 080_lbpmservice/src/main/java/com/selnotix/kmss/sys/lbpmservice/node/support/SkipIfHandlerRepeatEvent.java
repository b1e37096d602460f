package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fired before a handler who already handled an earlier node is skipped on this node. The skip
 * happens unless a listener vetoes it with setSkip(false, reason, parameters). Listeners may
 * name the earlier handlers (prevHandlerIds) the skip refers to.
 */
public class SkipIfHandlerRepeatEvent extends EngineEvent {

	private final boolean lastHandler;

	private boolean skip = true;

	private String reasonMessageKey;

	private Object[] reasonParameters;

	private final List<String> prevHandlerIds = new ArrayList<String>();

	public SkipIfHandlerRepeatEvent(boolean lastHandler) {
		super(false, false);
		this.lastHandler = lastHandler;
	}

	/** 是否为节点的最后一个处理人 */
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

	/** 不跳过的原因（资源键） */
	public String getReasonMessageKey() {
		return reasonMessageKey;
	}

	public Object[] getReasonParameters() {
		return reasonParameters;
	}

	public List<String> getPrevHandlerIds() {
		return prevHandlerIds;
	}
}
