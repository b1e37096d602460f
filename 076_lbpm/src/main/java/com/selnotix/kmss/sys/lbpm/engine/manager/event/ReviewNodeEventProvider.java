/*
 * Attaches review events to node definitions and binds them only to handler nodes that are manual
 * and follow a single path.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

public class ReviewNodeEventProvider implements IEventProvider {

    @Override
    public boolean supports(ObservableElement element, String modelName) {
        return element instanceof NodeDefinition;
    }

    @Override
    public boolean bindNode(NodeType nodeType) {
        // 文档审批节点
        INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
        // A node type qualifies only when it is a handler node and is neither automatic, branch,
        // sub-process nor concurrent; failing any one test excludes it.
        if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun()
                && !nodeDesc.isBranch() && !nodeDesc.isSubProcess()
                && !nodeDesc.isConcurrent()) {
            return true;
        }
        return false;
    }


}
