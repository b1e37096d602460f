/*
 * Implements the template DAO contract with the simple-category Hibernate DAO, so templates keep
 * its inherited persistence behaviour.
 */
package com.selnotix.kmss.km.institution.dao.hibernate;

import com.selnotix.kmss.km.institution.dao.IKmInstitutionTemplateDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

public class KmInstitutionTemplateDaoImp extends SysSimpleCategoryDaoImp implements
		IKmInstitutionTemplateDao {

}
