/*
 * Serves IKmImissiveOutSignDao with the inherited BaseDaoImp operations and nothing else.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveOutSignDao;

public class KmImissiveOutSignDaoImp extends BaseDaoImp implements
        IKmImissiveOutSignDao {

}
