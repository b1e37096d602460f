package com.selnotix.kmss.tic.rest.connector.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 数据接入-前置请求设置
 */
public interface ITicRestPrefixReqSettingService extends IBaseService {

}
