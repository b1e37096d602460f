/*
 * DAO contract for mapping records, taking all behavior from IBaseDao.
 */
package com.selnotix.kmss.sys.subordinate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysSubordinateMappingDao extends IBaseDao {
	
	
}
