/*
 * Implements the category DAO entirely by inheriting BaseCoreInnerDaoImp and overrides nothing.
 */
package com.selnotix.kmss.sys.profile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.profile.dao.ISysListshowCategoryDao;

public class SysListshowCategoryDaoImp extends BaseCoreInnerDaoImp implements ISysListshowCategoryDao{

}
