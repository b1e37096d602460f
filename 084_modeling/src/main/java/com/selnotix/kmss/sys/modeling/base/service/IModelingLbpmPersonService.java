/*
 * Declares four lookups, each taking one id string (category, application, model, or model flow)
 * and returning a String.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IModelingLbpmPersonService extends IBaseService {


	String loadCategoryInfo(String fdCategoryId) throws Exception;

	String loadSysModelingApp(String fdAppId) throws Exception;

	String getSysModelingAppModel(String fdmodelId) throws Exception;

	String loadSysModelingAppModelFlow(String modelId) throws Exception;
	

}
