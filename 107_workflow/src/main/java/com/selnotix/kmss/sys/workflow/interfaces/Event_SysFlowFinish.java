/*
 * Workflow event carrying the source document and node plus an integer operation type, which is
 * set only in the constructor and read through getOprType.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;

public class Event_SysFlowFinish extends AbstractSysWfEvent {
	private int oprType;

	public Event_SysFlowFinish(Object mainModel, SysWfNode node, int oprType) {
		super(mainModel, node);
		this.oprType = oprType;

	}

	public int getOprType() {
		return oprType;
	}

}
