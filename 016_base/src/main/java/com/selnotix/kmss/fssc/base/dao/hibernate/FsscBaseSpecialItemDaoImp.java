/*
 * Persists special item records through the inherited base DAO, defaulting an unset creator to the
 * current user and an unset create time to now before delegating the insert.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseSpecialItemDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseSpecialItem;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseSpecialItemDaoImp extends BaseDaoImp implements IFsscBaseSpecialItemDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Casting to the concrete type means any other model type fails here with
        // ClassCastException before anything is saved.
        FsscBaseSpecialItem fsscBaseSpecialItem = (FsscBaseSpecialItem) modelObj;
        if (fsscBaseSpecialItem.getDocCreator() == null) {
            fsscBaseSpecialItem.setDocCreator(UserUtil.getUser());
        }
        if (fsscBaseSpecialItem.getDocCreateTime() == null) {
            fsscBaseSpecialItem.setDocCreateTime(new Date());
        }
        return super.add(fsscBaseSpecialItem);
    }
}
