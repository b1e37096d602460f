/*
 * Saves app space records via the shared modeling DAO, defaulting creation time and creator when
 * the caller left them unset.
 */
package com.selnotix.kmss.sys.modeling.base.space.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.space.dao.IModelingAppSpaceDao;
import com.selnotix.kmss.sys.modeling.base.space.model.ModelingAppSpace;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingAppSpaceDaoImp extends ModelingBaseDaoImp implements IModelingAppSpaceDao{

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Throws ClassCastException for other model types; the same object is then passed to
        // super.add, so the defaults set below are stored with it.
        ModelingAppSpace modelingAppSpace = (ModelingAppSpace) modelObj;
        // Existing values are kept; only nulls are replaced.
        if(modelingAppSpace.getDocCreateTime() == null){
            modelingAppSpace.setDocCreateTime(new Date());
        }
        if(modelingAppSpace.getDocCreator() == null) {
            modelingAppSpace.setDocCreator(UserUtil.getUser());
        }
        return super.add(modelObj);
    }


}
