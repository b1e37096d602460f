/*
 * Saves operator log records through the inherited base DAO; the add override does nothing but
 * delegate to the parent add and return its string result.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmProcessOverTimeOperatorLogDao;

/**
 * @Description 超时处理人日志Dao接口实现
 */
public class LbpmProcessOverTimeOperatorLogDaoImp extends BaseDaoImp implements ILbpmProcessOverTimeOperatorLogDao {

    @Override
    public String add(IBaseModel model) throws Exception {
        return super.add(model);
    }
}
