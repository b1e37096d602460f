/*
 * Stores user-proposed participle entries, filling in the creator and creation time when they are
 * missing before handing off to the base add.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchUserParticipleDao;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchUserParticiple;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 用户自定义待添加分词Dao接口实现
 * 
 */
public class SysFtsearchUserParticipleDaoImp extends BaseDaoImp implements ISysFtsearchUserParticipleDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Any model that is not a SysFtsearchUserParticiple fails this cast with a
        // ClassCastException.
        SysFtsearchUserParticiple createInfoModel = (SysFtsearchUserParticiple) modelObj;
        // Only null fields are filled, so a creator or time set by the caller is kept. The default
        // creator is the current user from UserUtil.
        if (createInfoModel.getDocCreator() == null) {
            createInfoModel.setDocCreator(UserUtil.getUser());
        }
        if (createInfoModel.getDocCreateTime() == null) {
            createInfoModel.setDocCreateTime(new Date());
        }
        // Returns whatever the base add returns for the saved record.
        return super.add(modelObj);
    }
}
