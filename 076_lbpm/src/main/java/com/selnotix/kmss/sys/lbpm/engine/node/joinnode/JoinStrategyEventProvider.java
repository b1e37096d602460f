/*
 * Binds join strategy events to join nodes: to any JoinNode element, whatever the model name, and
 * to the node type whose task description carries the mark "joinNodeDesc".
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

/**
 * 往聚合节点绑定事件
 *
 */

public class JoinStrategyEventProvider implements IEventProvider {
    
    @Override
    public boolean supports(ObservableElement element, String modelName) {
        if (element instanceof JoinNode) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean bindNode(NodeType nodeType) {
        INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
        // Must equal JoinNodeDesc.getUniqueMark; changing either string alone would stop the
        // binding.
        if ("joinNodeDesc".equals(nodeDesc.getUniqueMark())) {
            return true;
        }
        return false;
    }
}
