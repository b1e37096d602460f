package com.selnotix.kmss.tic.rest.connector.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 数据接入授权应用配置
 */
public interface ITicRestAuthService extends IBaseService {

}
