/*
 * Deprecated base event that adds the deprecated process form to the workflow event, so listeners
 * get the source document, the node and the form, all fixed at construction.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.workflow.engine.interfaces.ISysWfProcessForm;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;

@Deprecated
public abstract class AbstractSysWfNodeEvent extends AbstractSysWfEvent {
	private static final long serialVersionUID = -1266598132163081298L;

	private final ISysWfProcessForm form;

	public AbstractSysWfNodeEvent(Object mainModel, SysWfNode node, ISysWfProcessForm form) {
		super(mainModel, node);
		this.form = form;
	}

	public ISysWfProcessForm getForm() {
		return form;
	}
}
