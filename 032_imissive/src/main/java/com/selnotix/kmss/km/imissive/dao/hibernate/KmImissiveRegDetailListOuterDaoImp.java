/*
 * Serves IKmImissiveRegDetailListOuterDao with the inherited BaseDaoImp operations and adds no
 * code.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveRegDetailListOuterDao;

public class KmImissiveRegDetailListOuterDaoImp extends BaseDaoImp
        implements IKmImissiveRegDetailListOuterDao {

}
