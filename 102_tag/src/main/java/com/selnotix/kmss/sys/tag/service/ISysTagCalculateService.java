package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 标签云-资源计算表 服务类
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public interface ISysTagCalculateService extends IBaseService {
    /**
     * 标签计算日热点推荐
     *
     * @param context
     */
    public void saveCalculate(SysQuartzJobContext context);
}
