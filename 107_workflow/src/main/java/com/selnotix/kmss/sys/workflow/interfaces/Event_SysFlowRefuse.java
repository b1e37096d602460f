/*
 * Workflow event subclass that adds no data, so listeners tell this case apart by its type alone.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;

public class Event_SysFlowRefuse extends AbstractSysWfEvent {

	public Event_SysFlowRefuse(Object mainModel, SysWfNode node) {
		super(mainModel, node);
	}

}
