/*
 * Serves IKmImissiveOpinionOutQuDao entirely from inherited BaseDaoImp operations, with no
 * overrides.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveOpinionOutQuDao;

public class KmImissiveOpinionOutQuDaoImp extends BaseDaoImp implements
        IKmImissiveOpinionOutQuDao {

}
