/*
 * Deprecated node event that also carries an integer operation type, set only in the constructor
 * and read through getOprType, next to the document, node and form.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.sys.workflow.engine.interfaces.ISysWfProcessForm;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;

@Deprecated
public class AfterDoingWfNode extends AbstractSysWfNodeEvent {
	private static final long serialVersionUID = -1957196970634530132L;
	private final int oprType;
	public AfterDoingWfNode(Object mainModel, SysWfNode node, ISysWfProcessForm form, int oprType){
		super(mainModel,node, form);
		this.oprType=oprType;
	}
	public int getOprType(){
		return oprType;
	}
}
