package com.selnotix.kmss.km.keydata.project.dao.hibernate;

import com.selnotix.kmss.km.keydata.project.dao.IKmProjectCategoryDao;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;

/**
 * 项目分类 DAO接口实现
 */
public class KmProjectCategoryDaoImp extends SysSimpleCategoryDaoImp
		implements IKmProjectCategoryDao {

}
