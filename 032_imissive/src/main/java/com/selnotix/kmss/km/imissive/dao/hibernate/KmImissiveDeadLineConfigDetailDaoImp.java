/*
 * Binds IKmImissiveDeadLineConfigDetailDao to the inherited BaseDaoImp operations and overrides
 * none of them.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveDeadLineConfigDetailDao;

public class KmImissiveDeadLineConfigDetailDaoImp extends BaseDaoImp implements
        IKmImissiveDeadLineConfigDetailDao {

}
