/*
 * Persists vehicle records through the inherited base DAO; add stamps a null creator with the
 * current user and a null create time with now, then calls super.add.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseVehicleDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseVehicle;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseVehicleDaoImp extends BaseDaoImp implements IFsscBaseVehicleDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Casting first means a model of another type fails with ClassCastException before any
        // field is touched.
        FsscBaseVehicle fsscBaseVehicle = (FsscBaseVehicle) modelObj;
        if (fsscBaseVehicle.getDocCreator() == null) {
            fsscBaseVehicle.setDocCreator(UserUtil.getUser());
        }
        if (fsscBaseVehicle.getDocCreateTime() == null) {
            fsscBaseVehicle.setDocCreateTime(new Date());
        }
        return super.add(fsscBaseVehicle);
    }
}
