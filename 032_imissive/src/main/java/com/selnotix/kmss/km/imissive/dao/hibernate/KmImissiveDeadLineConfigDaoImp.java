/*
 * Binds IKmImissiveDeadLineConfigDao to the inherited BaseDaoImp operations without overriding any
 * of them.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveDeadLineConfigDao;

public class KmImissiveDeadLineConfigDaoImp extends BaseDaoImp implements
        IKmImissiveDeadLineConfigDao {

}
