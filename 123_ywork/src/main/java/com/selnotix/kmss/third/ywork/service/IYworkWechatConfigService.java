/*
 * Service contract for YworkWechatConfig records, adding one lookup that takes a condition string
 * and returns the matching configs as a list.
 */
package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.model.YworkWechatConfig;

import java.util.List;

public interface IYworkWechatConfigService extends IBaseService{
    /**
     * 依据条件，查找对应的配置项
     * @param condition
     * @return
     * @throws Exception
     */
    List<YworkWechatConfig> findYworkWechatConfigCondition(String condition) throws Exception;
}
