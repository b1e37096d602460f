package com.selnotix.kmss.sys.modeling.base.service;

/**
 * 图表设计Service接口
 */
public interface IModelingDbEchartsService {

    /**
     * 根据应用ID删除所有图表
     */
    public void deleteByAppId(String appId) throws Exception;

}
