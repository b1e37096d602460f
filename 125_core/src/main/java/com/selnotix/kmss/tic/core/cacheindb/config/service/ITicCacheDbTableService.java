/*
 * Declares lookups of table configurations by physical table name or by relation id with an
 * optional key, plus a check for whether a table name exists.
 */
package com.selnotix.kmss.tic.core.cacheindb.config.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.cacheindb.config.model.TicCacheDbTable;

/**
 * TIC CORE 缓存库表配置 Service接口
 */
public interface ITicCacheDbTableService extends IBaseService {

    TicCacheDbTable findByTableName(String fdTableName) throws Exception;

    TicCacheDbTable findByFuncId(String fdFuncId, String fdKey)
            throws Exception;

    boolean isExistTableName(String fdTableName) throws Exception;
}
