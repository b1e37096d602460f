package com.selnotix.kmss.tic.rest.connector.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 数据接入-接口Cookie设置
 */
public interface ITicRestCookieSettingService extends IBaseService {

}
