/*
 * Audit-field handling for application model records on top of ModelingBaseDaoImp. Both add and
 * update go on to stamp the owning application's version. add keeps any creator and time that are
 * already set. update always overwrites the alteror and alter time.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppModelDao;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModelBase;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingAppModelBaseDaoImp extends ModelingBaseDaoImp implements IModelingAppModelDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingAppModelBase modelingAppCategoryBase = (ModelingAppModelBase) modelObj;
        if(modelingAppCategoryBase.getDocCreator() == null){
            modelingAppCategoryBase.setDocCreator(UserUtil.getUser());
        }
        if(modelingAppCategoryBase.getDocCreateTime() == null){
            modelingAppCategoryBase.setDocCreateTime(new Date());
        }
        // add需要更新版本信息
        return super.add(modelObj);
    }

    /**
     * Unlike add, this method has no null checks, so each update records the current user and time
     * even if the caller set other values.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        ModelingAppModelBase modelingAppCategoryBase = (ModelingAppModelBase) modelObj;
        modelingAppCategoryBase.setDocAlteror(UserUtil.getUser());
        modelingAppCategoryBase.setDocAlterTime(new Date());
        // The audit fields are set before the save, so they reach the database in the same write
        // that is followed by the version stamp.
        super.update(modelingAppCategoryBase);
    }

}
