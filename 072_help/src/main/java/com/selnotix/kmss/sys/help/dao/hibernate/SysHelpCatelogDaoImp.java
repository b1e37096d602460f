/*
 * Saves SysHelpCatelog records through the inherited add, first setting a creation time when the
 * record has none.
 */
package com.selnotix.kmss.sys.help.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.help.dao.ISysHelpCatelogDao;
import com.selnotix.kmss.sys.help.model.SysHelpCatelog;

import java.util.Date;

/**
 * 在线帮助分类 DAO接口实现
 */
public class SysHelpCatelogDaoImp extends BaseDaoImp implements ISysHelpCatelogDao{
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // A model of any other type fails here with ClassCastException, before anything is saved.
        SysHelpCatelog sysHelpCatelog = (SysHelpCatelog) modelObj;
        // A time the caller already set is kept; only a null time is replaced with the current
        // time.
        if (sysHelpCatelog.getDocCreateTime() == null)
            sysHelpCatelog.setDocCreateTime(new Date());
        return super.add(sysHelpCatelog);
    }
}
