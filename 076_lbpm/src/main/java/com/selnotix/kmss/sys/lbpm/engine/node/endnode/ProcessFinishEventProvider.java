/*
 * Dynamic event fired after a process finishes normally: it applies to process definitions and
 * binds to node types whose task description mark is "endNodeDesc". It passes afterDoSupports for
 * every expected main-model status except "00". That is the exact complement of
 * ProcessAbandonEventProvider.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.endnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.DynamicEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

/**
 * 流程结束后
 */
public class ProcessFinishEventProvider implements DynamicEventProvider {

    @Override
    public boolean supports(ObservableElement element, String modelName) {
        return element instanceof ProcessDefinition;
    }

    @Override
    public boolean afterDoSupports(EventExecutionContext context) {
        String docStatus = context.getExecuteParameters().getExpectMainModelStatus();
        // A null status is not "00", so it counts as finished; for example status "30" or null
        // fires this event, while "00" fires the abandon event instead.
        return !"00".equals(docStatus);
    }

    @Override
    public boolean bindNode(NodeType nodeType) {
        INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
        return "endNodeDesc".equals(nodeDesc.getUniqueMark());
    }

}
