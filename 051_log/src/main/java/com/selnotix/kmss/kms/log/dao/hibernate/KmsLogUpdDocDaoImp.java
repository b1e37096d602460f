package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogUpdDocDao;

/**
 * 文档修订
 */
public class KmsLogUpdDocDaoImp extends BaseDaoImp implements IKmsLogUpdDocDao {
	
}
