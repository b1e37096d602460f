/*
 * Binds the join node handler operations to nodes whose task description reports concurrent, and
 * to tasks whose description mark is "joinNodeWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.joinnode.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerConbranchOperationBinder implements IOperationBinder{
    public boolean bindNode(NodeType nodeType){
        INodeDesc nodeDesc=nodeType.getNodeDescType().getTaskDesc();
        if(nodeDesc.isConcurrent()){
            return true;
        }
        return false;
    }

    public boolean bindTask(TaskType taskType){
        // Must equal the mark JoinNodeWorkitemDesc returns for its tasks to bind.
        return "joinNodeWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark());
    }

}
