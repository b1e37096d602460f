/*
 * Data access for KmImissiveSignKey records, using only operations inherited from BaseDaoImp.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSignKeyDao;

public class KmImissiveSignKeyDaoImp extends BaseDaoImp
		implements IKmImissiveSignKeyDao {

}
