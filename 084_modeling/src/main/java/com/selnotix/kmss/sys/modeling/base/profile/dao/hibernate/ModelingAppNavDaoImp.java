/*
 * Persists navigation records through the modeling base DAO and fills in creation time and creator
 * on add when the caller left them unset.
 */
package com.selnotix.kmss.sys.modeling.base.profile.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.hibernate.ModelingBaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.profile.dao.IModelingAppNavDao;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingAppNavDaoImp extends ModelingBaseDaoImp implements IModelingAppNavDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingAppNav mdelingAppNav = (ModelingAppNav) modelObj;
        // Values that are already set are kept; only null fields get the current time or the user
        // from UserUtil.getUser(). The cast requires a ModelingAppNav.
        if (mdelingAppNav.getDocCreateTime() == null) {
            mdelingAppNav.setDocCreateTime(new Date());
        }
        if (mdelingAppNav.getDocCreator() == null) {
            mdelingAppNav.setDocCreator(UserUtil.getUser());
        }
        return super.add(modelObj);
    }
}
