/*
 * Binds the abolish DAO contract to the document-base Hibernate implementation and inherits all of
 * its behaviour unchanged.
 */
package com.selnotix.kmss.km.institution.dao.hibernate;

import com.selnotix.kmss.km.institution.dao.IKmInstitutionKnowledgeAbolishDao;
import com.selnotix.kmss.sys.doc.dao.hibernate.SysDocBaseInfoDaoImp;

public class KmInstitutionKnowledgeAbolishDaoImp extends
		SysDocBaseInfoDaoImp implements IKmInstitutionKnowledgeAbolishDao {

}
