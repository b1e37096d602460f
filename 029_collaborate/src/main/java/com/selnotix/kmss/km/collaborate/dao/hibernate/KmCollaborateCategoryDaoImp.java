/*
 * Has no body, so every IKmCollaborateCategoryDao call runs the inherited BaseDaoImp code
 * unchanged.
 */
package com.selnotix.kmss.km.collaborate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.collaborate.dao.IKmCollaborateCategoryDao;

public class KmCollaborateCategoryDaoImp extends BaseDaoImp implements
		IKmCollaborateCategoryDao {
}
