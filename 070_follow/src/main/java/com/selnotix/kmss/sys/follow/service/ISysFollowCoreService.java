/*
 * Service contract for recording an action performed on a model; addLog reports the outcome as a
 * boolean.
 */
package com.selnotix.kmss.sys.follow.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ISysFollowCoreService extends ICoreOuterService {

	public boolean addLog(IBaseModel model, String action);

}
