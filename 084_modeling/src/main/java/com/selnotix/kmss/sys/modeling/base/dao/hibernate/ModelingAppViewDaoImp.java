package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppViewDao;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * Sets the creator and creation time on a new view record, then saves it through
 * ModelingBaseDaoImp, which stamps the application version.
 */
public class ModelingAppViewDaoImp extends ModelingBaseDaoImp implements IModelingAppViewDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingAppView modelingAppView = (ModelingAppView) modelObj;
        if(modelingAppView.getDocCreator() == null){
            modelingAppView.setDocCreator(UserUtil.getUser());
        }
        if(modelingAppView.getDocCreateTime() == null){
            modelingAppView.setDocCreateTime(new Date());
        }
        // updateVersionInfo resolves a view's version through fdModel and its application, so
        // these links must already be set.
        return super.add(modelingAppView);
    }
}
