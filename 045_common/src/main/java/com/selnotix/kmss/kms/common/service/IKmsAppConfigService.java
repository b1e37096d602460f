/*
 * Declares storing a map of configuration under a model name and reading it back as a map or list,
 * by model or by key.
 */
package com.selnotix.kmss.kms.common.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;
import java.util.Map;

public interface IKmsAppConfigService extends IBaseService {

    public void add(String modelName, Map map) throws Exception;

    public Map findByModel(String fdId) throws Exception;

    public List findByModels(String fdId) throws Exception;

    public Map findByFdKey(String fdKey) throws Exception;
}
