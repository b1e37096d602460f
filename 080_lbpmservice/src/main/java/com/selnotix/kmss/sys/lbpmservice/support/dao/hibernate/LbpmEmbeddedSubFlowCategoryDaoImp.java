/*
 * Reuses SysSimpleCategoryDaoImp's behaviour wholesale for ILbpmEmbeddedSubFlowCategoryDao and
 * declares no members of its own.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmEmbeddedSubFlowCategoryDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

public class LbpmEmbeddedSubFlowCategoryDaoImp extends
		SysSimpleCategoryDaoImp implements ILbpmEmbeddedSubFlowCategoryDao {

}
