/*
 * Data access for sign red-head templates, reusing all of SysSimpleCategoryDaoImp's operations
 * with no overrides or added methods.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.km.imissive.dao.IKmImissiveSignRedHeadTemplateDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

public class KmImissiveSignRedHeadTemplateDaoImp extends SysSimpleCategoryDaoImp
		implements IKmImissiveSignRedHeadTemplateDao {

}
