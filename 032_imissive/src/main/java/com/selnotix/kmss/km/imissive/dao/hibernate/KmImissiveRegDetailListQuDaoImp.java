/*
 * Serves IKmImissiveRegDetailListQuDao purely with inherited BaseDaoImp operations, with no
 * overrides.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveRegDetailListQuDao;

public class KmImissiveRegDetailListQuDaoImp extends BaseDaoImp
        implements IKmImissiveRegDetailListQuDao {

}
