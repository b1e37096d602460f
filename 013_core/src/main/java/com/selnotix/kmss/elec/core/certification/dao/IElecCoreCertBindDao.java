/*
 * Declares the bind DAO type without adding any methods to IBaseDao.
 */
package com.selnotix.kmss.elec.core.certification.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IElecCoreCertBindDao extends IBaseDao{

}
