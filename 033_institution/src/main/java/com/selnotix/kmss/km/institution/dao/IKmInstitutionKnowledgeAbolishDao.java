/*
 * DAO contract for abolish requests on top of the document-base DAO, adding no methods.
 */
package com.selnotix.kmss.km.institution.dao;

import com.selnotix.kmss.sys.doc.dao.ISysDocBaseInfoDao;

public interface IKmInstitutionKnowledgeAbolishDao extends ISysDocBaseInfoDao {

	
}
