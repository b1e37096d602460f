package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogElementDao;

/**
 * 模块
 */
public class KmsLogElementDaoImp extends BaseDaoImp implements IKmsLogElementDao {
	
}
