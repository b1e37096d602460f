/*
 * Data access for KmImissiveSpreadAuthLog records, using only operations inherited from BaseDaoImp
 * unchanged.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSpreadAuthLogDao;

public class KmImissiveSpreadAuthLogDaoImp extends BaseDaoImp
		implements IKmImissiveSpreadAuthLogDao {

}
