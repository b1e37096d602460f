/*
 * Service interface adding to IBaseService a delete keyed by application id.
 */
package com.selnotix.kmss.sys.modeling.common.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IModelingCdKeyMappingService extends IBaseService {

    public void deleteByAppId(String appId) throws Exception;

}
