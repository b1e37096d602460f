package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogDocContextDao;

/**
 * 文档专有操作日志明细
 */
public class KmsLogDocContextDaoImp extends BaseDaoImp implements IKmsLogDocContextDao {
	
}
