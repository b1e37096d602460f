package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.common.dao.IKmsCommonRecycleLogDao;

/**
 * 回收站日志Dao实现
 * 
 */
public class KmsCommonRecycleLogDaoImp extends BaseDaoImp implements IKmsCommonRecycleLogDao {

}
