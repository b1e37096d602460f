/*
 * Contract with one lookup that returns a Page for a given subject string.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

public interface IModelingAppNotifyService extends IBaseService {

	Page getTodoByUserId(String fdSubject) throws Exception;

}
