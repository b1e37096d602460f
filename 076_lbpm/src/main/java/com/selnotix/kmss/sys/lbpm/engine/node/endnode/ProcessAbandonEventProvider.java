/*
 * Dynamic event fired after an abandoned process ends: it applies to process definitions and binds
 * to node types whose task description mark is "endNodeDesc". It passes afterDoSupports only when
 * the expected main-model status is "00". ProcessFinishEventProvider uses the negated test, so for
 * a given status exactly one of the two passes.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.endnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.DynamicEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

/**
 * 流程废弃后
 */
public class ProcessAbandonEventProvider implements DynamicEventProvider {

    @Override
    public boolean supports(ObservableElement element, String modelName) {
        return element instanceof ProcessDefinition;
    }

    @Override
    public boolean afterDoSupports(EventExecutionContext context) {
        String docStatus = context.getExecuteParameters().getExpectMainModelStatus();
        // The literal comes first, so a null status gives false here instead of a
        // NullPointerException.
        return "00".equals(docStatus);
    }

    @Override
    public boolean bindNode(NodeType nodeType) {
        INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
        return "endNodeDesc".equals(nodeDesc.getUniqueMark());
    }

}
