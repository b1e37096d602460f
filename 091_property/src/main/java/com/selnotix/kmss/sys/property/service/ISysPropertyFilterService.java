/*
 * Filter service contract that combines base CRUD, JSON data provision and two extras: narrowing
 * an HQL query from a template and a request, and looking up a filter by setting id plus a
 * function string.
 */
package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.property.model.SysPropertyFilter;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;

import java.util.List;

public interface ISysPropertyFilterService extends IBaseService, IJSONDataBean {

    /**
     * Returns nothing, so any effect must reach the caller through the passed HQLInfo or the other
     * arguments.
     */
    public void filterHQLInfo(SysPropertyTemplate sysPropertyTemplate, RequestContext requestInfo, HQLInfo hqlInfo,List<String> excludeKeysList)
            throws Exception;

    /**
    * 用filterSetting主键查询sysPropertyFilter
    */
    public SysPropertyFilter getByFdFilterSetting(String fdfId, String funcStr)
            throws Exception;

    }
