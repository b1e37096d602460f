/*
 * Looks up the filing configuration for a category, filtered by auth ids and operate types, and
 * reports whether a node has template nodes beneath it.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.model.SysCategoryFiling;

import java.util.List;

public interface ISysCategoryFilingService extends IBaseService {
    /**
     * 获取已存在的没有归档节点的归档配置，有归档节点的节点不允许新建
     */
    public SysCategoryFiling getSysCategoryFiling(String categoryId, List<String> authIds,List<Integer> operateTypes )
            throws Exception;

    /**
     * 当前节点下是否有模板节点
     * @param id
     * @return
     * @throws Exception
     */
    public boolean isTemplateNode(String id) throws Exception;

}
