/*
 * Passes its target and node instance unchanged to AbstractProcessEvent and adds no state of its
 * own.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;

/**
 * 流程弃稿事件
 */
public class ProcessDiscardEvent extends AbstractProcessEvent {

	public ProcessDiscardEvent(Object target, NodeInstance node) {
		super(target, node);
	}

}
