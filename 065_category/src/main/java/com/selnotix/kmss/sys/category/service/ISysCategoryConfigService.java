/*
 * Stores a category configuration map and reads it back, either whole or as the string for one
 * module key.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

public interface ISysCategoryConfigService extends IBaseService {
    public void add(Map config) throws Exception;

    public Map findByKey() throws Exception;

    public String findByModuleKey(String modelKey) throws Exception;

}
