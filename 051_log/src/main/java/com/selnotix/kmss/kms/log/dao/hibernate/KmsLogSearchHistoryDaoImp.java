package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogSearchHistoryDao;

/**
 * 模块搜索历史记录
 */
public class KmsLogSearchHistoryDaoImp extends BaseDaoImp implements IKmsLogSearchHistoryDao {
	
}
