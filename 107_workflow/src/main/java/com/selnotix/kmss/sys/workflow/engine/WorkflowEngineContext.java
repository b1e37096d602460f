package com.selnotix.kmss.sys.workflow.engine;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * Gives workflow engine code access to the main business model being processed.
 */
public interface WorkflowEngineContext {
	public IBaseModel getMainModel();
}
