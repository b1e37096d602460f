/*
 * Data access contract for attention records, adding no operations beyond the inherited base DAO.
 */
package com.selnotix.kmss.sys.lbpmext.attention.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmExtAttentionDao extends IBaseDao {

}
