/*
 * Persists FsscBaseWbs records through the inherited tree DAO, filling a null creator and create
 * time with the current user and moment before delegating the insert.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseWbsDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseWbs;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseWbsDaoImp extends BaseTreeDaoImp implements IFsscBaseWbsDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The defaults are written onto modelObj itself, which then goes unchanged in identity to
        // super.add.
        FsscBaseWbs fsscBaseConst = (FsscBaseWbs) modelObj;
        if (fsscBaseConst.getDocCreator() == null) {
            fsscBaseConst.setDocCreator(UserUtil.getUser());
        }
        if (fsscBaseConst.getDocCreateTime() == null) {
            fsscBaseConst.setDocCreateTime(new Date());
        }
        return super.add(fsscBaseConst);
    }
}
