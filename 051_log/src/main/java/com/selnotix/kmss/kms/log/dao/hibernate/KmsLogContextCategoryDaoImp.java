package com.selnotix.kmss.kms.log.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.log.dao.IKmsLogContextCategoryDao;

/**
 * 分类专有操作日志明细
 */
public class KmsLogContextCategoryDaoImp extends BaseDaoImp implements IKmsLogContextCategoryDao {
	
}
