package com.selnotix.kmss.sys.anonym.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 匿名平台 service接口
 */
public interface ISysAnonymCateService extends IBaseService {

    /**
     * 验证目录名称的准确性，目录同级下名称不能相同
     * @param fdId
     * @param fdParentId
     * @param fdName
     * @param fdModelName
     * @return
     * @throws Exception
     */
    boolean checkUniqueName(String fdId, String fdParentId, String fdName, String fdModelName) throws Exception;
}
