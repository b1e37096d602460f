/*
 * Service contract for YworkCategoryConfig records. Beyond the base service it declares
 * updateName, which takes a list of configs plus a target id and a target name.
 */
package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.model.YworkCategoryConfig;

import java.util.List;

public interface IYworkCategoryConfigService extends IBaseService{
    /**
     * 更新全部分类名称
     * @param ycc
     * @param targetid
     * @param targetname
     * @throws Exception
     */
    public void updateName(List<YworkCategoryConfig> ycc,
            String targetid, String targetname) throws Exception;
}
