/*
 * Declares the lookup of a sync job by relation id, optionally narrowed by key.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheSyncJob;

/**
 * TIC CORE TIC-缓存库同步任务 Service接口
 */
public interface ITicCacheSyncJobService extends IBaseService {

    TicCacheSyncJob findByFuncId(String fdFuncId, String fdKey)
            throws Exception;
}
