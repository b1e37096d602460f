package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogSearchDao;

/**
 * 综合查询
 */
public class KmsLogSearchDaoImp extends BaseDaoImp implements IKmsLogSearchDao {
	
}
