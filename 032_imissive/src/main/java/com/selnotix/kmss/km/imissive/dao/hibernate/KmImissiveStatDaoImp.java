/*
 * Data access for KmImissiveStat records, using only operations inherited from BaseDaoImp.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveStatDao;

public class KmImissiveStatDaoImp extends BaseDaoImp implements IKmImissiveStatDao {
	
}
