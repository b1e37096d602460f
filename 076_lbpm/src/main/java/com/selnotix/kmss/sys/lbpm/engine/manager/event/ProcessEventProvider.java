/*
 * Attaches process-level events to process definitions, and binds them to node types whose task
 * descriptor is marked as a start or end node.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

public class ProcessEventProvider implements IEventProvider {


    @Override
    public boolean supports(ObservableElement element, String modelName) {
        return element instanceof ProcessDefinition;
    }

    @Override
    public boolean bindNode(NodeType nodeType) {
        // 开始节点、结束节点
        INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
        // Matching is by unique mark alone; every other node type is left unbound.
        if ("startNodeDesc".equals(nodeDesc.getUniqueMark())
                || "endNodeDesc".equals(nodeDesc.getUniqueMark())) {
            return true;
        }
        return false;
    }
}
