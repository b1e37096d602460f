/*
 * Service contract for YworkNotifyConfig records, adding one lookup that takes a condition string
 * and returns the matching configs as a list.
 */
package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.model.YworkNotifyConfig;

import java.util.List;

public interface IYworkNotifyConfigService extends IBaseService{
    /**
     * 依据条件参数查找相应的推送对象
     * @param condition
     * @return
     * @throws Exception
     */
    List<YworkNotifyConfig> findYworkNotfiyConfigConfigCondition(String condition) throws Exception;
}
