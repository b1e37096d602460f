package com.selnotix.kmss.sys.lbpmext.businessauth.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 流程授权 服务类
 * 
 */
public interface ILbpmExtBusinessAuthService extends IBaseService {

}
