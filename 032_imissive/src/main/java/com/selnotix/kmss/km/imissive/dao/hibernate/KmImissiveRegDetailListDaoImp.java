/*
 * Serves IKmImissiveRegDetailListDao purely with inherited BaseDaoImp operations, with no
 * overrides.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveRegDetailListDao;

public class KmImissiveRegDetailListDaoImp extends BaseDaoImp
        implements IKmImissiveRegDetailListDao {

}
