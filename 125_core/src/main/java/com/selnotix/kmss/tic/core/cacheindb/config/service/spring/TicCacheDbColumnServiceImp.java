package com.selnotix.kmss.tic.core.cacheindb.config.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.tic.core.cacheindb.config.service.ITicCacheDbColumnService;

/**
 * TIC CORE 缓存库列配置 Service实现
 */
public class TicCacheDbColumnServiceImp extends BaseServiceImp implements ITicCacheDbColumnService {
}
