/*
 * Category DAO that takes all of its behavior from SysSimpleCategoryDaoImp and only binds it to
 * ISysFormFragmentSetCategoryDao.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao.hibernate;

import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.sys.xform.fragmentSet.dao.ISysFormFragmentSetCategoryDao;

public class SysFormFragmentSetCategoryDaoImp extends SysSimpleCategoryDaoImp implements ISysFormFragmentSetCategoryDao {
    
}
