/*
 * Saves operation log records through the inherited base DAO; add hands the model unchanged to the
 * parent add and returns the parent's string result.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmProcessOverTimeOperationLogDao;

/**
 * @Description 超时操作日志Dao接口实现
 */
public class LbpmProcessOverTimeOperationLogDaoImp extends BaseDaoImp implements ILbpmProcessOverTimeOperationLogDao {

    @Override
    public String add(IBaseModel model) throws Exception {
        return super.add(model);
    }
}
