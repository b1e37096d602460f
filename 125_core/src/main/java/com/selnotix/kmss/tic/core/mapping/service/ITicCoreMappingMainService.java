/*
 * Declares a base service extended with one paged template query.
 */
package com.selnotix.kmss.tic.core.mapping.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.tic.core.mapping.plugins.TicCorePageInfo;
import com.sunbor.web.tag.Page;

public interface ITicCoreMappingMainService extends IBaseService {
    /**
     * Filters templates by model name and operation type, with pageInfo driving the paging.
     */
    Page listTemplate(String modelName, String operationType, TicCorePageInfo pageInfo) throws Exception;
}
