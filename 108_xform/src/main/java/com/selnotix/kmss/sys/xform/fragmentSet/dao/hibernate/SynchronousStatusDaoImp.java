/*
 * Hibernate DAO for ISynchronousStatusDao; every operation comes unchanged from BaseDaoImp, which
 * it extends.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.xform.fragmentSet.dao.ISynchronousStatusDao;

public class SynchronousStatusDaoImp extends BaseDaoImp implements ISynchronousStatusDao {
   
}
