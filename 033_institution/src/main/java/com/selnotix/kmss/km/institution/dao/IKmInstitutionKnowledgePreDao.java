/*
 * DAO contract over the generic base DAO, adding no methods.
 */
package com.selnotix.kmss.km.institution.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmInstitutionKnowledgePreDao extends IBaseDao {

}
