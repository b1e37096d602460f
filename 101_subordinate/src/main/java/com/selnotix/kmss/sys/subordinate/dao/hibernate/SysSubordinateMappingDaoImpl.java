/*
 * Hibernate DAO for mapping records, relying entirely on BaseDaoImp's generic operations.
 */
package com.selnotix.kmss.sys.subordinate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.subordinate.dao.ISysSubordinateMappingDao;

public class SysSubordinateMappingDaoImpl extends BaseDaoImp implements ISysSubordinateMappingDao {
	
	
}
