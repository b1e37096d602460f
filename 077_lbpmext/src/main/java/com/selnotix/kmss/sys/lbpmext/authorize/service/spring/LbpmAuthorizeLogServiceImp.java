/*
 * Saves authorization log entries after stamping each one with the browser and operating system
 * reported by UserAgentUtil, then hands off to the base add for the actual save.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeLog;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeLogService;
import com.selnotix.kmss.sys.log.util.UserAgentUtil;
import com.selnotix.kmss.util.IDGenerator;

public class LbpmAuthorizeLogServiceImp extends BaseServiceImp implements ILbpmAuthorizeLogService{

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The cast assumes only LbpmAuthorizeLog instances reach this method; any other model type
        // throws ClassCastException before anything is saved.
        LbpmAuthorizeLog lbpmAuthorizeLog = (LbpmAuthorizeLog)modelObj;
        lbpmAuthorizeLog.setFdBrowser(UserAgentUtil.getBrowser());
        lbpmAuthorizeLog.setFdEquipment(UserAgentUtil.getOperatingSystem());
        // A target id is generated only when the caller left it null, so a caller-supplied id is
        // kept.
        if(lbpmAuthorizeLog.getFdTargetId() == null) {
            lbpmAuthorizeLog.setFdTargetId(IDGenerator.generateID());
        }
        return super.add(modelObj);
    }

}
