package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppDataValidateDao;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingAppDataValidateDaoImp extends ModelingBaseDaoImp implements IModelingAppDataValidateDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingAppDataValidate modelingAppDataValidate = (ModelingAppDataValidate) modelObj;
        if(modelingAppDataValidate.getDocCreator() == null){
            modelingAppDataValidate.setDocCreator(UserUtil.getUser());
        }
        if(modelingAppDataValidate.getDocCreateTime() == null){
            modelingAppDataValidate.setDocCreateTime(new Date());
        }
        // The defaults are set before super.add, so they are saved with the row, and the version
        // stamp runs after the insert.
        return super.add(modelingAppDataValidate);
    }
}
