/*
 * Base class for modeling DAOs whose writes mark the owning application's version as modified.
 * Each add, update and delete runs the plain BaseDaoImp write first, then passes the same object
 * to updateVersionInfo.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppVersionDao;

public class ModelingBaseDaoImp extends BaseDaoImp{
    
    /**
     * Must be injected before any write, because each overridden method calls it without a null
     * check.
     */
    private IModelingAppVersionDao modelingAppVersionDao;
    
    public void setModelingAppVersionDao(IModelingAppVersionDao modelingAppVersionDao) {
        this.modelingAppVersionDao = modelingAppVersionDao;
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The insert runs first, so the object already has its id and saved state when the version
        // is stamped.
        String fdId = super.add(modelObj);
        
        modelingAppVersionDao.updateVersionInfo(modelObj);
        
        return fdId;
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // The object is passed after it is deleted, so the version is found through links the
        // object still holds in memory.
        super.delete(modelObj);
        modelingAppVersionDao.updateVersionInfo(modelObj);
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        super.update(modelObj);
        modelingAppVersionDao.updateVersionInfo(modelObj);
    }
}
