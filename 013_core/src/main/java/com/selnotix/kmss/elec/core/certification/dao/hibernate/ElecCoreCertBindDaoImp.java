/*
 * Implements the bind DAO interface, with all data access inherited from BaseDaoImp.
 */
package com.selnotix.kmss.elec.core.certification.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.elec.core.certification.dao.IElecCoreCertBindDao;

public class ElecCoreCertBindDaoImp extends BaseDaoImp implements IElecCoreCertBindDao {

}
