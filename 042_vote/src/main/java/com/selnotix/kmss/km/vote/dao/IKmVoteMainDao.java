/*
 * DAO contract for votes; adds nothing beyond IBaseDao's own methods.
 */
package com.selnotix.kmss.km.vote.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmVoteMainDao extends IBaseDao {

}
