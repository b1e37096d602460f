/*
 * Sub-process contract: init builds a WorkflowEngineContext from the current model, the flow
 * content, the parent model and the parent node id. doAction then acts on a model with that
 * context.
 */
package com.selnotix.kmss.sys.workflow.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;

/**
 * 工作流业务子引擎接口，用于实现子流程的初始化和启动
 *
 */
public interface ISysWfProcessSubService {

	// 初始化
	public WorkflowEngineContext init(IBaseModel currModel,
			String fdTmpFlowContent, IBaseModel parentModel,
			String fdTmpParentNodeId) throws Exception;

	public void doAction(WorkflowEngineContext processContext, IBaseModel model)
			throws Exception;
}
