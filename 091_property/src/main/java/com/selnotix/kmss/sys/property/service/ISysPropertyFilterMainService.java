/*
 * A base service that adds two lookups, each returning a string for a given name or id.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 分类筛选中默认选中到左侧M式title
 *
 */

public interface ISysPropertyFilterMainService extends IBaseService {

    public String findFirstFilterName(String fdName) throws Exception;

    public String findFirstFilterId(String fdId) throws Exception;

}
