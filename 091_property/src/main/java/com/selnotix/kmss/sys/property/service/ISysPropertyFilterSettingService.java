package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;

/**
 *
 * 过滤器
 */
public interface ISysPropertyFilterSettingService extends IBaseService {



    /**
        检查过滤器名称是否重复
     */
    public boolean checkTemplateName(String fdId, String fdName)
            throws Exception;

    /**
         根据名称查找过滤器
     */
    public SysPropertyFilterSetting findByfdName(String fdName)
            throws Exception;
}
