/*
 * Service for version log entries that finds the entry for one version of a model, given the model
 * object or its class name and id.
 */
package com.selnotix.kmss.component.locker.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.component.locker.model.ComponentLockerVersionLog;

public interface IComponentLockerVersionLogService extends IBaseService {

	ComponentLockerVersionLog getLog(IBaseModel model, Long fdVersion)
			throws Exception;

	ComponentLockerVersionLog getLog(String modelName, String fdModelId,
			Long fdVersion) throws Exception;

}
