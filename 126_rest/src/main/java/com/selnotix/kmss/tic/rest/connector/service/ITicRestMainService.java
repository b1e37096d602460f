package com.selnotix.kmss.tic.rest.connector.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 数据接入-接口配置
 */
public interface ITicRestMainService extends IBaseService {

}
