/*
 * Base for addition-operation behaviours that only stores two collaborators for subclasses, the
 * process service manager and the operation type. Both arrive through setters and stay null until
 * set, so subclasses must not use them before injection.
 */
package com.selnotix.kmss.sys.lbpm.engine.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IAdditionOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;

public abstract class AbstractAdditionOperationBehaviour implements IAdditionOperationBehaviour{
	
	protected ProcessServiceManager processServiceManager;
	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
	
	protected OperationType operationType;
	@Override
	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

}
