/*
 * Sets the creator and creation time on a new data-validation record, then hands it to
 * ModelingBaseDaoImp, which saves it and stamps the owning application's version.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppFlowDao;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * Sets the creator and creation time on a new flow record, then saves it through
 * ModelingBaseDaoImp, which stamps the application version.
 */
public class ModelingAppFlowDaoImp extends ModelingBaseDaoImp implements IModelingAppFlowDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingAppFlow modelingAppFlow = (ModelingAppFlow) modelObj;
        if(modelingAppFlow.getDocCreator() == null){
            modelingAppFlow.setDocCreator(UserUtil.getUser());
        }
        if(modelingAppFlow.getDocCreateTime() == null){
            modelingAppFlow.setDocCreateTime(new Date());
        }
        // updateVersionInfo reaches the version through the flow's fdModel and its application, so
        // fdModel must be set before this call.
        return super.add(modelingAppFlow);
    }
}
