package com.selnotix.kmss.elec.core.authentication.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.elec.core.authentication.dao.IElecAuthenLogDao;

/**
 * 认证日志表 Dao接口实现
 * 
 */
public class ElecAuthenLogDaoImp extends BaseDaoImp implements IElecAuthenLogDao {

}
