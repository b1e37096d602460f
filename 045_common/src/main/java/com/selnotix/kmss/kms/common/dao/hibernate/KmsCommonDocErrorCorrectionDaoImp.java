package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.common.dao.IKmsCommonDocErrorCorrectionDao;

/**
 * 文档纠错Dao实现
 * 
 */
public class KmsCommonDocErrorCorrectionDaoImp extends BaseDaoImp implements IKmsCommonDocErrorCorrectionDao {

}
