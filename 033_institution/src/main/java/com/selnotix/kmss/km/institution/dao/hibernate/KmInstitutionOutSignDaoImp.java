/*
 * Implements its DAO contract entirely through the generic base DAO implementation and adds
 * nothing.
 */
package com.selnotix.kmss.km.institution.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.institution.dao.IKmInstitutionOutSignDao;

public class KmInstitutionOutSignDaoImp extends BaseDaoImp implements
		IKmInstitutionOutSignDao {

}
