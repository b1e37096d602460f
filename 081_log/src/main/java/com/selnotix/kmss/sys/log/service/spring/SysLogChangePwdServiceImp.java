/*
 * Log service for account password-change records. backup and deleteBack each cast the base DAO to
 * ISysLogChangePwdDao and hand the call to it, so the DAO wired into this service must implement
 * that interface or the cast throws ClassCastException.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.dao.ISysLogChangePwdDao;
import com.selnotix.kmss.sys.log.service.ISysLogChangePwdService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 帐号修改密码日志 服务类实现
 */
public class SysLogChangePwdServiceImp extends BaseServiceImp implements
        ISysLogChangePwdService {

    private static final Log logger = LogFactory
            .getLog(SysLogChangePwdServiceImp.class);

    @Override
    public void backup() throws Exception {
        ISysLogChangePwdDao dao = (ISysLogChangePwdDao) getBaseDao();
        dao.backup();
    }

    @Override
    public void deleteBack() throws Exception {
        ISysLogChangePwdDao dao = (ISysLogChangePwdDao) getBaseDao();
        dao.deleteBack();
    }
}
