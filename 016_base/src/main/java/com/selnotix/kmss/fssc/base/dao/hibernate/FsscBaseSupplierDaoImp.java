/*
 * Persists supplier records through the inherited base DAO, giving a new record the current user
 * as creator and the current date as create time when those are null.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseSupplierDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseSupplierDaoImp extends BaseDaoImp implements IFsscBaseSupplierDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        FsscBaseSupplier fsscBaseSupplier = (FsscBaseSupplier) modelObj;
        if (fsscBaseSupplier.getDocCreator() == null) {
            fsscBaseSupplier.setDocCreator(UserUtil.getUser());
        }
        // A create time already set by the caller is left as is; only null triggers the default.
        if (fsscBaseSupplier.getDocCreateTime() == null) {
            fsscBaseSupplier.setDocCreateTime(new Date());
        }
        return super.add(fsscBaseSupplier);
    }
}
