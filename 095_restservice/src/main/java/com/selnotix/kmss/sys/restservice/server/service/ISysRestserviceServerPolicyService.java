package com.selnotix.kmss.sys.restservice.server.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * REST服务访问策略的服务。
 */
public interface ISysRestserviceServerPolicyService extends IBaseService {
}
