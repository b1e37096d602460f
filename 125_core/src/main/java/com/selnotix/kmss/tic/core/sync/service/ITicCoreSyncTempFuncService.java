/*
 * Service for sync temp functions that also pages raw table rows out of a chosen data source.
 */
package com.selnotix.kmss.tic.core.sync.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

public interface ITicCoreSyncTempFuncService extends IBaseService {
    public Page findPageByData(String dbID, String tableName, String tempId, int pageno, int rowsize, String orderby) throws Exception;
}
