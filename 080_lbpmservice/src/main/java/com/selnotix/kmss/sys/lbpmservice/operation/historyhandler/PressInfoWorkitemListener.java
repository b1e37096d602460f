/*
 * Records which tasks can later be pressed from history. For a top-level workitem with a handler
 * on a manual node, it checks whether the node's referenced operations include a history-handler
 * operation of type history_handler_press. If so, the event source id is appended to the process
 * instance parameter Press_hasOpt, the list that
 * LbpmHistoryHandlerPressBehaviour.checkOperationInfo queries.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

public class PressInfoWorkitemListener implements IEventListener {

    public static final String HISTORY_HANDLER_PRESS = "history_handler_press";

    /**
     * Process instance parameter name shared with the press behaviour's permission check.
     */
    public static final String PRESS_HAS_OPT = "Press_hasOpt";

    @Override
    public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
        NodeDefinition nodeDefinition = execution.getNodeDefinition();
        LbpmWorkitem workitem = execution.getWorkitem();
        if (workitem.getFdParent() == null && workitem.getFdHandler() != null && (nodeDefinition instanceof ManualNodeDefinition)) {
            ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
            if (hasPressOperationsDef(manualNodeDefinition, HISTORY_HANDLER_PRESS)) {
                execution.getExecuteParameters().getProcessParameters().addInstanceParamValue(execution.getProcessInstance(), PRESS_HAS_OPT, execution.getEventSource().getFdId());
            }
        }
    }

    /**
     * Resolves the node's operations definition through the lbpmOperMainService bean, then returns
     * true at the first history-handler operation whose type equals the given type; a null or
     * empty type gives false.
     */
    private boolean hasPressOperationsDef(ManualNodeDefinition manualNodeDefinition, String type) {
        if (StringUtil.isNull(type)) {
            return false;
        }
        OperationsDefinition operationsDefinition = ((ILbpmOperMainService) SpringBeanUtil.getBean("lbpmOperMainService")).getRefOperationsDefinition(manualNodeDefinition.getOperationsDefinition());
        for (Object item : operationsDefinition.getHistoryhandlerOperations()) {
            OperationDefinition operationDefinition = (OperationDefinition) item;
            if (type.equals(operationDefinition.getType())) {
                return true;
            }
        }
        return false;
    }
}
