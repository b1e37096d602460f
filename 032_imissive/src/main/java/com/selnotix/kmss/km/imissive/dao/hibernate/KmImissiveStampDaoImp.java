/*
 * Data access for KmImissiveStamp records, using only operations inherited from BaseDaoImp.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveStampDao;

public class KmImissiveStampDaoImp extends BaseDaoImp implements IKmImissiveStampDao {

}
