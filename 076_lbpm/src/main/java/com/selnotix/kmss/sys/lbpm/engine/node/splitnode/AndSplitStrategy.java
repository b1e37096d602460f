/*
 * Starts every outgoing transition of the split node without filtering; it is the strategy chosen
 * when the node's split type is "all".
 */
package com.selnotix.kmss.sys.lbpm.engine.node.splitnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

import java.util.List;

public class AndSplitStrategy implements SplitStrategy {

    @Override
    public List<LineTransition> evaluate(TaskExecutionContext context) {
        SplitNode node = (SplitNode) context.getNodeDefinition();
        // The list is returned as is, so a node with no outgoing lines makes the split behaviour
        // throw its no-branch error.
        return node.getOutgoingTransitions();
    }
    @Override
    public boolean supports(String kind) {
        return "all".equals(kind);
    }
}
