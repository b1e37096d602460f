/*
 * Decides where the resume operation is offered. Nodes qualify when they are non-automatic handler
 * nodes outside branch, sub-process and concurrent types, unless their unique mark is
 * "voteNodeDesc" or "checkNodeDesc". Tasks qualify when they are review, sign or shared-review
 * work items.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerResumeOperationBinder implements IOperationBinder {

    @Override
    public boolean bindNode(NodeType nodeType) {
        INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
        // Only the two named marks are excluded; other marks and a null mark pass, since equals is
        // called on the literal.
        if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun() && !nodeDesc.isBranch() && !nodeDesc.isSubProcess()
                && !nodeDesc.isConcurrent() && !"voteNodeDesc".equals(nodeDesc.getUniqueMark())
                && !"checkNodeDesc".equals(nodeDesc.getUniqueMark())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean bindTask(TaskType taskType) {
        // Unlike the suspend binder, this also accepts "shareReviewWorkitemDesc" tasks.
        if ("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
            return true;
        }
        if ("signWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
            return true;
        }
        if ("shareReviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
            return true;
        }
        return false;
    }

}
