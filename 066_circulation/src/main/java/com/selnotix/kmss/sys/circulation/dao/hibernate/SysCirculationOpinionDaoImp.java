/*
 * Hibernate DAO for circulation opinions that relies wholly on BaseDaoImp, adding no methods.
 */
package com.selnotix.kmss.sys.circulation.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.circulation.dao.ISysCirculationOpinionDao;

public class SysCirculationOpinionDaoImp extends BaseDaoImp implements
		ISysCirculationOpinionDao {

}
