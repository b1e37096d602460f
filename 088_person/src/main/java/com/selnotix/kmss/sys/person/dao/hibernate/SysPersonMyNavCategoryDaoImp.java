/*
 * DAO for MyNav categories, inheriting the metadata filling of BaseCategoryDaoImp.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.sys.person.dao.ISysPersonMyNavCategoryDao;

public class SysPersonMyNavCategoryDaoImp extends BaseCategoryDaoImp implements
		ISysPersonMyNavCategoryDao {

}
