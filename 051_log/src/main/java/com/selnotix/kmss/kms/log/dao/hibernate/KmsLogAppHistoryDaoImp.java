package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogAppHistoryDao;

/**
 * 应用历史记录
 */
public class KmsLogAppHistoryDaoImp extends BaseDaoImp implements IKmsLogAppHistoryDao {
	
}
