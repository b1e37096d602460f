package com.selnotix.kmss.sys.lbpmext.businessauth.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 流程授权类别 服务类
 * 
 */
public interface ILbpmExtBusinessAuthCateService extends IBaseService {

}
