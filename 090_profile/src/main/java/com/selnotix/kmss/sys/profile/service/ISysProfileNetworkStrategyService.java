package com.selnotix.kmss.sys.profile.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 	网络策略配置
 *
 */
public interface ISysProfileNetworkStrategyService extends IBaseService {

}
