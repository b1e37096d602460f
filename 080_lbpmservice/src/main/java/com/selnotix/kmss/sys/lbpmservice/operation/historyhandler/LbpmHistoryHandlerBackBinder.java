/*
 * Binds the handler-withdraw operation to every node type except one kind. A node is excluded only
 * when it is a handler node that is not automatic, branch, subprocess or concurrent and whose
 * unique mark is "draftNodeDesc". The operation is never bound to task types.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class LbpmHistoryHandlerBackBinder implements IOperationBinder {
    @Override
    public boolean bindNode(NodeType nodeType) {
        INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
        // All five conditions must hold to exclude a node, so a "draftNodeDesc" node that is also
        // concurrent is still bound.
        if(nodeDesc.isHandler() && !nodeDesc.isAutomaticRun() 
                && !nodeDesc.isBranch() && !nodeDesc.isSubProcess() 
                && !nodeDesc.isConcurrent()
                && "draftNodeDesc".equals(nodeDesc.getUniqueMark())){
            return false;
        }
        return true;
    }

    @Override
    public boolean bindTask(TaskType taskType) {
        return false;
    }
}
