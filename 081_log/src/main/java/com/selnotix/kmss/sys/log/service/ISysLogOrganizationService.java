package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 组织架构日志
 */
public interface ISysLogOrganizationService extends IBaseService {

}
