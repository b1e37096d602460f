/*
 * DAO contract for vote comments; adds nothing beyond IBaseDao's methods.
 */
package com.selnotix.kmss.km.vote.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmVoteCommentDao extends IBaseDao {

}
