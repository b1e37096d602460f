/*
 * Saves application records through the extended-data DAO. On add it fills in the creator and
 * creation time when they are missing. After each update it stamps the application's own version.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppVersionDao;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingApplicationDao;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingApplicationDaoImp extends ExtendDataDaoImp implements IModelingApplicationDao {
    
    /**
     * Injected through the setter below. If it is not set, update throws a NullPointerException
     * after the row has already been written.
     */
    private IModelingAppVersionDao modelingAppVersionDao;

    public void setModelingAppVersionDao(IModelingAppVersionDao modelingAppVersionDao) {
        this.modelingAppVersionDao = modelingAppVersionDao;
    }

    /**
     * This add never calls updateVersionInfo, so creating an application does not mark its version
     * as modified.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        ModelingApplication modelingApplication = (ModelingApplication) modelObj;
        if(modelingApplication.getDocCreator() == null){
            modelingApplication.setDocCreator(UserUtil.getUser());
        }
        if(modelingApplication.getDocCreateTime() == null){
            modelingApplication.setDocCreateTime(new Date());
        }
        return super.add(modelObj);
    }

    /**
     * The row is saved first and the version is stamped afterwards, and updateVersionInfo reads
     * the version straight from the application's fdVersion.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        super.update(modelObj);
        modelingAppVersionDao.updateVersionInfo(modelObj);
    }
}
