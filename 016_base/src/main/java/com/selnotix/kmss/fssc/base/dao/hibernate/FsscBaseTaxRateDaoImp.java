/*
 * Persists tax rate records through the inherited base DAO, filling a null creator and create time
 * with the current user and date before the insert is delegated.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseTaxRateDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseTaxRate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseTaxRateDaoImp extends BaseDaoImp implements IFsscBaseTaxRateDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        FsscBaseTaxRate fsscBaseTaxRate = (FsscBaseTaxRate) modelObj;
        if (fsscBaseTaxRate.getDocCreator() == null) {
            fsscBaseTaxRate.setDocCreator(UserUtil.getUser());
        }
        if (fsscBaseTaxRate.getDocCreateTime() == null) {
            fsscBaseTaxRate.setDocCreateTime(new Date());
        }
        // Defaults are set on the passed object itself, so the caller sees the filled creator and
        // time after add returns.
        return super.add(fsscBaseTaxRate);
    }
}
