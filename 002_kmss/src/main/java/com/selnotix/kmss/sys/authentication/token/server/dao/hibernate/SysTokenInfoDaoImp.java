/*
 * Persists token info records, filling in the creator and the creation time before the base insert
 * whenever the caller left them null.
 */
package com.selnotix.kmss.sys.authentication.token.server.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.dao.ISysTokenInfoDao;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenInfo;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysTokenInfoDaoImp extends BaseDaoImp implements ISysTokenInfoDao {

    /**
     * Values the caller already set are kept. Only null fields receive the current user and the
     * current time, and the method returns whatever BaseDaoImp.add returns.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {

        SysTokenInfo sysTokenInfo = (SysTokenInfo) modelObj;

        if (sysTokenInfo.getDocCreator() == null) {
            sysTokenInfo.setDocCreator(UserUtil.getUser());
        }

        if (sysTokenInfo.getDocCreateTime() == null) {
            sysTokenInfo.setDocCreateTime(new Date());
        }
        return super.add(sysTokenInfo);
    }

}
