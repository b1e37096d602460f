package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogAppConfigDao;

/***
 * 应用列表设置
 */
public class KmsLogAppConfigDaoImp extends BaseDaoImp implements IKmsLogAppConfigDao {
	
}
