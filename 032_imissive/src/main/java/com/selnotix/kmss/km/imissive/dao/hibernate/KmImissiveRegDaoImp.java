/*
 * Serves IKmImissiveRegDao purely with inherited BaseDaoImp operations.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveRegDao;

public class KmImissiveRegDaoImp extends BaseDaoImp implements IKmImissiveRegDao {

}
