/*
 * Data-access contract for circulation opinions that adds nothing beyond the base DAO.
 */
package com.selnotix.kmss.sys.circulation.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysCirculationOpinionDao extends IBaseDao {

}
