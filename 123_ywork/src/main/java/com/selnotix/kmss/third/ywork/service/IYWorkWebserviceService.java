package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroGetOrgInfoContext;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroOrgResult;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

/**
 * 默认的webservice
 */
@WebService
public abstract interface IYWorkWebserviceService extends ISysWebservice {
    /**
     * 获取新增或者更新的人员、本单位层级架构、机构信息
     * @param context
     * @return
     */
    public abstract SysSynchroOrgResult getUpdatedElements(SysSynchroGetOrgInfoContext context);
}
