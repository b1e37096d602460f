/*
 * Declares one operation, deleteAllStop, keyed by the main supervise id string; it extends
 * IBaseService.
 */
package com.selnotix.kmss.km.supervise.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmSuperviseMainStopService extends IBaseService {
	 /*
	 * 删除终止信息，将终止信息的当前状态置为不可用false
	 */
	public abstract void deleteAllStop(String superviseId) throws Exception;
}
