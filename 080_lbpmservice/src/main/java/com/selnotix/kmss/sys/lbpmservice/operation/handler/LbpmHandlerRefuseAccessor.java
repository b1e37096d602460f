package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpmservice.node.support.rules.RefuseRule;

import java.util.List;

/**
 * 驳回操作参数提供器
 */
public class LbpmHandlerRefuseAccessor extends LbpmHandlerSuperRefuseAccessor {

	@Override
	protected List<String> getRefuseNodeIdList(OperationParamContext context) {
        // Refuse targets are computed by the rule for the node this task sits on, against the
        // current process instance and its main model.
        String nodeId = context.getTask().getFdNode().getFdActivityId();
        IBaseModel mainModel = getMainModel(context.getProcessInstanceInfo().getProcessInstance());
        RefuseRule rule = RefuseRule.getInstance(nodeId, context.getProcessInstanceInfo(), mainModel, processServiceManager);
        return rule.calculateCommonRefuseToNodeIdList();
	}

}
