/*
 * Serves IKmImissiveReceiveStatDao with the inherited BaseDaoImp operations, overriding nothing.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveReceiveStatDao;

public class KmImissiveReceiveStatDaoImp extends BaseDaoImp implements
        IKmImissiveReceiveStatDao {

}
