package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.dao.ISysModelingOperationDao;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * Sets the creator and creation time on a new operation record, then saves it through
 * ModelingBaseDaoImp. That class stamps the version it reaches through modelMain and its
 * application.
 */
public class SysModelingOperationDaoImp extends ModelingBaseDaoImp implements ISysModelingOperationDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysModelingOperation sysModelingOperation = (SysModelingOperation) modelObj;
        if(sysModelingOperation.getDocCreator() == null){
            sysModelingOperation.setDocCreator(UserUtil.getUser());
        }
        if(sysModelingOperation.getDocCreateTime() == null){
            sysModelingOperation.setDocCreateTime(new Date());
        }
        // The defaults are applied before super.add, so they are part of the insert, and the
        // version stamp follows it.
        return super.add(sysModelingOperation);
    }
}
