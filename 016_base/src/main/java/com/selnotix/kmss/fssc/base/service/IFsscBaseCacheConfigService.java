package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

/**
 * 缓存配置表
 */
public interface IFsscBaseCacheConfigService extends IExtendDataService {

}
