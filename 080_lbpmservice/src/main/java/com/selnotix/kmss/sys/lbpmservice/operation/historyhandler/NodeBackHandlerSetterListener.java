/*
 * Hands the back-to handler to the target node. When a manual node asks for its handlers and its
 * definition id matches the back target that NodeBackOperator put into temp parameters, both temp
 * values are removed and the stored expecter is added to the event's handlers.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpmservice.node.support.ManualNodeHanlderGetterEvent;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

public class NodeBackHandlerSetterListener implements IEventListener {
    @Override
    public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
        if (!(execution.getEvent() instanceof ManualNodeHanlderGetterEvent)) {
            return;
        }
        String backToNodeFactId = (String) execution.getExecuteParameters().getTempParameters(BackInfoListener.BACK_TO_NODE_FACTID);
        if (StringUtil.isNotNull(backToNodeFactId) && backToNodeFactId.equals(execution.getNodeDefinition().getId())) {
            // Removing the keys consumes them, so a later node reached in the same execution does
            // not receive the expecter again; a non-matching node leaves them in place.
            execution.getExecuteParameters().removeTempParameters(BackInfoListener.BACK_TO_NODE_FACTID);
            SysOrgElement expecter = (SysOrgElement) execution.getExecuteParameters().removeTempParameters(BackInfoListener.BACK_TO_NODE_EXPECTER);
            ManualNodeHanlderGetterEvent manualNodeHanlderGetterEvent = (ManualNodeHanlderGetterEvent) execution.getEvent();
            manualNodeHanlderGetterEvent.addHandler(expecter);
            manualNodeHanlderGetterEvent.setReplaceNodeHandlers(false);
        }
    }
}
