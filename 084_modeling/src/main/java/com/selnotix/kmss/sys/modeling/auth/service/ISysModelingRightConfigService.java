/*
 * Declares the form right config operations: deleting the configs of one model, and fetching a
 * single config by model id or by flow id.
 */
package com.selnotix.kmss.sys.modeling.auth.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;

/**
 * Form right configs of the modeling application models and flows.
 */
public interface ISysModelingRightConfigService extends IBaseService {

	public void deleteByModelId(String modelId) throws Exception;

	public SysModelingRightConfig getModelingRightConfigByModelId(String appId) throws Exception;

	public SysModelingRightConfig getModelingRightConfigByFlowId(String flowId) throws Exception;
}
