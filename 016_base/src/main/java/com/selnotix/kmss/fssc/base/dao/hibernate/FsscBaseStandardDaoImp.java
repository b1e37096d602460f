/*
 * Persists standard records through the inherited base DAO; add fills a null creator from
 * UserUtil.getUser() and a null create time with the current date, then hands the record to
 * super.add.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseStandardDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseStandard;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseStandardDaoImp extends BaseDaoImp implements IFsscBaseStandardDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        FsscBaseStandard fsscBaseStandard = (FsscBaseStandard) modelObj;
        if (fsscBaseStandard.getDocCreator() == null) {
            fsscBaseStandard.setDocCreator(UserUtil.getUser());
        }
        // Left unset, the create time records when add ran, not when the object was built.
        if (fsscBaseStandard.getDocCreateTime() == null) {
            fsscBaseStandard.setDocCreateTime(new Date());
        }
        return super.add(fsscBaseStandard);
    }
}
