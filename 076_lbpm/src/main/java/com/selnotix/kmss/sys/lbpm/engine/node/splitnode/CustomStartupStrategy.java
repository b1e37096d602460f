/*
 * Starts only the branches a user picked at run time. It reads a comma-separated list of target
 * node ids from the temporary execution parameters and keeps the outgoing transitions that end at
 * those nodes.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.splitnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * “自由流”分支模式下的多路分支策略
 */
public class CustomStartupStrategy implements SplitStrategy {

    @Override
    public boolean supports(String kind) {
        return "custom".equals(kind);
    }

    @Override
    public List<LineTransition> evaluate(TaskExecutionContext context) {
        List<LineTransition> result = new ArrayList<LineTransition>();
        SplitNode node = (SplitNode) context.getNodeDefinition();
        // 等当前节点，将下一跳直接跳转到用户选择的模式
        String customStartBranchIds = (String) context.getExecuteParameters().
                removeTempParameters("futureNodeId");
        // The first key is removed when read, and the underscored key is read and removed only
        // when the first gives nothing.
        if (StringUtil.isNull(customStartBranchIds)) {
          //自由流模式和自动启动分支节点模式下，通过参数的“_futureNodeId”传递自由流节点id，也需要识别
          customStartBranchIds = (String) context.getExecuteParameters().removeTempParameters("_futureNodeId");
        }
        //（1）自由流模式的判断标志。
        //（2）自动启动分支节点的判断标志
        if (customStartBranchIds == null || "".equals(customStartBranchIds)) {
            // An empty result here makes the split behaviour throw its no-branch error.
            return result;
        }
        String[] ids = customStartBranchIds.split(",");
        List<LineTransition> outgoingTransitions = node.getOutgoingTransitions();
        // The result follows the order of the outgoing transitions, not the order of the ids, and
        // a repeated id adds its line twice; e.g. "N5,N3" with lines to N3, N4 and N5 gives [to
        // N3, to N5].
        for (LineTransition line : outgoingTransitions) {
            for (String nodeId : ids) {
                if (nodeId.equals(line.getEndNodeId())) {
                    result.add(line);
                }
            }
        }
        return result;
    }
}
