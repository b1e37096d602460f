package com.selnotix.kmss.kms.ask.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 评论
 */
public interface IKmsAskCommentDao extends IBaseDao {

}
