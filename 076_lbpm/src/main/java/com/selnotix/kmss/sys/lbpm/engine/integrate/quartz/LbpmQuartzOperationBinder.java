/*
 * Binds the quartz operation to every node type and every task type, because both checks return
 * true unconditionally.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class LbpmQuartzOperationBinder implements IOperationBinder {

    @Override
    public boolean bindNode(NodeType nodeDefinition) {
        return true;
    }

    @Override
    public boolean bindTask(TaskType definition) {
        return true;
    }

}
