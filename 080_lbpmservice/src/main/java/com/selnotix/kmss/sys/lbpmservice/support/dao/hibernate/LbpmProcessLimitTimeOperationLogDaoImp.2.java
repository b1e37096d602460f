package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmProcessLimitTimeOperationLogDao;

/**
 * @Description 时限操作日志Dao接口实现
 */
public class LbpmProcessLimitTimeOperationLogDaoImp extends BaseDaoImp implements ILbpmProcessLimitTimeOperationLogDao {

    @Override
    public String add(IBaseModel model) throws Exception {
        return super.add(model);
    }
}
