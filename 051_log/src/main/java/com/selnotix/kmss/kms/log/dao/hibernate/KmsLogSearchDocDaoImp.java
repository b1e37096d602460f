package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogSearchDocDao;

/***
 * 文档搜索
 */
public class KmsLogSearchDocDaoImp extends BaseDaoImp implements IKmsLogSearchDocDao {
	
}
