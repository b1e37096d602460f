/*
 * Saves SysHelpMain documents through the inherited add, first filling in a missing creator and a
 * missing creation time.
 */
package com.selnotix.kmss.sys.help.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.help.dao.ISysHelpMainDao;
import com.selnotix.kmss.sys.help.model.SysHelpMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 在线帮助主文档 DAO接口实现
 */
public class SysHelpMainDaoImp extends BaseDaoImp implements ISysHelpMainDao{
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysHelpMain sysHelpMain = (SysHelpMain) modelObj;
        // Values the caller set are kept. A null creator becomes the user from UserUtil.getUser(),
        // and a null time becomes the current time, both before super.add runs.
        if (sysHelpMain.getDocCreator() == null)
            sysHelpMain.setDocCreator(UserUtil.getUser());
        if (sysHelpMain.getDocCreateTime() == null)
            sysHelpMain.setDocCreateTime(new Date());
        return super.add(sysHelpMain);
    }
}
