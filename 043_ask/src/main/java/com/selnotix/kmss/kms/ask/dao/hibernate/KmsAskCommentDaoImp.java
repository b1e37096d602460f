package com.selnotix.kmss.kms.ask.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.ask.dao.IKmsAskCommentDao;

/**
 * 评论
 */
public class KmsAskCommentDaoImp extends BaseDaoImp implements IKmsAskCommentDao {

}
