/*
 * Inherits all behaviour from SysSimpleCategoryDaoImp to serve IKmImissiveRedHeadTemplateDao,
 * overriding nothing.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.km.imissive.dao.IKmImissiveRedHeadTemplateDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

public class KmImissiveRedHeadTemplateDaoImp extends SysSimpleCategoryDaoImp
        implements IKmImissiveRedHeadTemplateDao {

}
