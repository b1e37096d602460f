/*
 * Event provider that declares operation execution events for virtual activities and node
 * definitions, and answers false when asked to bind to a node type.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation.events;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivity;

public class OperationExecutionEventProvider implements IEventProvider {

    @Override
    public boolean supports(ObservableElement element, String modelName) {
        // Any other element, including null (instanceof is false for null), is unsupported;
        // modelName is ignored.
        if (element instanceof VirtualActivity || element instanceof NodeDefinition) {
            return true;
        }
        return false;
    }

    @Override
    public boolean bindNode(NodeType nodeType) {
        // Returns false for every node type.
        return false;
    }

}
