package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeMainService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public class LbpmAuthorizeExpireService{

    private ILbpmAuthorizeMainService lbpmAuthorizeMainService;

    public void setLbpmAuthorizeMainService(
            ILbpmAuthorizeMainService lbpmAuthorizeMainService) {
        this.lbpmAuthorizeMainService = lbpmAuthorizeMainService;
    }

    public void doTask(SysQuartzJobContext context) throws Exception {
    }

}
