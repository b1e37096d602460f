package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogAppDao;

/**
 * 应用流程
 */
public class KmsLogAppDaoImp extends BaseDaoImp implements IKmsLogAppDao {
	
}
