package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogCommonContextDao;

/**
 * 业务操作日志明细
 */
public class KmsLogCommonContextDaoImp extends BaseDaoImp implements IKmsLogCommonContextDao {
	
}
