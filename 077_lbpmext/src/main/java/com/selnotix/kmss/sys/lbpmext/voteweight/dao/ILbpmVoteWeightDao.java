/*
 * Persistence contract for vote weight records, inheriting all operations from the base DAO.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmVoteWeightDao extends IBaseDao {

}
