package com.selnotix.kmss.sys.lbpmext.businessauth.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 委托授权信息类别 服务类
 * 
 */
public interface ILbpmExtBusinessAuthInfoCateService extends IBaseService {

}
