/*
 * Attaches the history-handler press operation to node types and never to task types.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class LbpmHistoryHandlerPressBinder implements IOperationBinder {
    @Override
    public boolean bindNode(NodeType nodeType) {
        INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
        // The only node type refused is a manual handler node that is not automatic, branch,
        // subprocess or concurrent and whose unique mark is draftNodeDesc; every other node type
        // binds, including non-handler ones.
        if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun() && !nodeDesc.isBranch() && !nodeDesc.isSubProcess() && !nodeDesc.isConcurrent()) {
            if("draftNodeDesc".equals(nodeDesc.getUniqueMark())){
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean bindTask(TaskType taskType) {
        return false;
    }
}
