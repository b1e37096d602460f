package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogAskContextDao;

/**
 * 咨询问题
 */
public class KmsLogAskContextDaoImp extends BaseDaoImp implements IKmsLogAskContextDao {
	
}
