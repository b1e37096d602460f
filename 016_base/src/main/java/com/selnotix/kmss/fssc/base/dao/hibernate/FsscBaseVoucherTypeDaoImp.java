/*
 * Persists voucher type records through the inherited base DAO, defaulting a missing creator to
 * the current user and a missing create time to the current date before delegating the insert.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseVoucherTypeDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseVoucherType;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseVoucherTypeDaoImp extends BaseDaoImp implements IFsscBaseVoucherTypeDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        FsscBaseVoucherType fsscBaseVoucherType = (FsscBaseVoucherType) modelObj;
        if (fsscBaseVoucherType.getDocCreator() == null) {
            fsscBaseVoucherType.setDocCreator(UserUtil.getUser());
        }
        // Only a null time is replaced, so a time supplied by the caller is stored unchanged.
        if (fsscBaseVoucherType.getDocCreateTime() == null) {
            fsscBaseVoucherType.setDocCreateTime(new Date());
        }
        return super.add(fsscBaseVoucherType);
    }
}
