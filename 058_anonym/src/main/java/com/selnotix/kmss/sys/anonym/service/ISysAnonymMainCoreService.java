package com.selnotix.kmss.sys.anonym.service;

import com.selnotix.kmss.common.service.ICoreOuterService;

/**
 * 匿名公共服务接口
 *
 */
public interface ISysAnonymMainCoreService extends ICoreOuterService {

}
