/*
 * Binds ILbpmProcessLimitTimeOperationLogDao to BaseDaoImp; its only member is an add override.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmProcessLimitTimeOperationLogDao;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * Inherits all behaviour from BaseDaoImp.
 */
public class LbpmProcessLimitTimeOperationLogDaoImp extends BaseDaoImp implements
		ILbpmProcessLimitTimeOperationLogDao {

    /**
     * Passes the model straight to BaseDaoImp.add and returns that result unchanged.
     */
    @Override
    public String add(IBaseModel model) throws Exception {
        return super.add(model);
    }

}
