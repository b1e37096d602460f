/*
 * Event raised for a handler withdrawal. It carries the operation parameters to the base event
 * together with the id of the earlier history task and the id of the node to jump to. Both values
 * are fixed at construction and exposed only through getters.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHistoryHandlerBackEvent extends AbstractManualOperationEvent {

    private String preHistoryTaskId;
    private String jumpToNodeId;
    
    public LbpmHistoryHandlerBackEvent(OperationParameters parameters, String preHistoryTaskId, String jumpToNodeId) {
        super(parameters);
        this.preHistoryTaskId = preHistoryTaskId;
        this.jumpToNodeId = jumpToNodeId;
    }
    
    public String getPreHistoryTaskId() {
        return preHistoryTaskId;
    }
    
    public String getJumpToNodeId() {
        return jumpToNodeId;
    }
}
