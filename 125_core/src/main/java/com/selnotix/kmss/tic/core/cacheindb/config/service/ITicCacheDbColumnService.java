package com.selnotix.kmss.tic.core.cacheindb.config.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * TIC CORE 缓存库列配置 Service接口
 */
public interface ITicCacheDbColumnService extends IBaseService {}
