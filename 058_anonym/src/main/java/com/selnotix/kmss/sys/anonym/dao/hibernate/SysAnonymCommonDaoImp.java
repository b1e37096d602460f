/*
 * Gives a new common record the current time as its creation time only when none was set, so a
 * caller-supplied time is kept. Any other model type fails the cast before insert.
 */
package com.selnotix.kmss.sys.anonym.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.anonym.dao.ISysAnonymCommonDao;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;

import java.util.Date;

public class SysAnonymCommonDaoImp extends BaseDaoImp implements ISysAnonymCommonDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysAnonymCommon sysAnonymCommon = (SysAnonymCommon) modelObj;
        if (sysAnonymCommon.getDocCreateTime() == null) {
            sysAnonymCommon.setDocCreateTime(new Date());
        }
        return super.add(sysAnonymCommon);
    }

}
