package com.selnotix.kmss.kms.expert.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.expert.dao.IKmsExpertPreviewDao;

/**
 * 专家分类预览的Dao实现
 */
public class KmsExpertPreviewDaoImp extends BaseDaoImp implements IKmsExpertPreviewDao {
}
