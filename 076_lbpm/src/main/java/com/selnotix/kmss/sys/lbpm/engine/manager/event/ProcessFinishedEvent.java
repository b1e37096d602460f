/*
 * Application event for a process that ended normally; besides the main model and node held by the
 * base class, it carries the operation that ended it.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;

public class ProcessFinishedEvent extends AbstractProcessEvent {

    private OperationType operationType;

    public ProcessFinishedEvent(Object mainModel, NodeInstance node, OperationType operationType) {
        super(mainModel, node);
        this.operationType = operationType;
    }

    public OperationType getOperationType() {
        return operationType;
    }
}
