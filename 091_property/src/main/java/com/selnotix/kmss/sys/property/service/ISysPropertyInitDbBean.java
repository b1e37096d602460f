package com.selnotix.kmss.sys.property.service;

/**
 * 初始化自定义表、相关表
 *
 */
public interface ISysPropertyInitDbBean {

    /**
     * 对外的主方法
     */
    void init() throws Exception;

}
