package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogContextModuleDao;

/**
 * 模板专有操作日志明细
 */
public class KmsLogContextModuleDaoImp extends BaseDaoImp implements IKmsLogContextModuleDao {
	
}
