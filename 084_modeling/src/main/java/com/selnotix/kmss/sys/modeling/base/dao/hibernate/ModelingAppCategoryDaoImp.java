/*
 * Sets the creator and creation time on a new category record before it is saved, keeping any
 * values the caller has already set.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppCategoryDao;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * Extends BaseDaoImp rather than ModelingBaseDaoImp, so adding a category does not call
 * updateVersionInfo.
 */
public class ModelingAppCategoryDaoImp extends BaseDaoImp implements IModelingAppCategoryDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingAppCategory modelingAppCategory = (ModelingAppCategory) modelObj;
        // Only a missing creator falls back to the current user.
        if(modelingAppCategory.getDocCreator() == null){
            modelingAppCategory.setDocCreator(UserUtil.getUser());
        }
        if(modelingAppCategory.getDocCreateTime() == null){
            modelingAppCategory.setDocCreateTime(new Date());
        }
        return super.add(modelingAppCategory);
    }
}
