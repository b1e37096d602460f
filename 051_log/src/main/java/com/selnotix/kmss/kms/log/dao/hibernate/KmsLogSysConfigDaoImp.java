package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogSysConfigDao;

/**
 * 全局管理类
 */
public class KmsLogSysConfigDaoImp extends BaseDaoImp implements IKmsLogSysConfigDao {
	
}
