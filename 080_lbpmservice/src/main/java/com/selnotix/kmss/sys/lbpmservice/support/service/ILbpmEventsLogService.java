/*
 * Service that persists an event settings log entry built from any base model passed in.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmEventsLogService extends IBaseService {
	
	/**
	 * 保存事件日志
	 * @param model
	 * @throws Exception
	 */
	public void saveEventsSettingLog(IBaseModel model)throws Exception;
}
