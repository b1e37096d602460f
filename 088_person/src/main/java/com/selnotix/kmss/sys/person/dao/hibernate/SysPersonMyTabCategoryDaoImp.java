/*
 * DAO for MyTab categories on the create-info base, without BaseCategoryDaoImp's alter-info
 * filling.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.sys.person.dao.ISysPersonMyTabCategoryDao;

public class SysPersonMyTabCategoryDaoImp extends BaseCreateInfoDaoImp implements ISysPersonMyTabCategoryDao {

}
