package com.selnotix.kmss.sys.restservice.server.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.restservice.server.service.ISysRestserviceServerPolicyService;

/**
 * REST服务访问策略的服务实现。
 */
public class SysRestserviceServerPolicyServiceImp extends BaseServiceImp
		implements ISysRestserviceServerPolicyService {
}
