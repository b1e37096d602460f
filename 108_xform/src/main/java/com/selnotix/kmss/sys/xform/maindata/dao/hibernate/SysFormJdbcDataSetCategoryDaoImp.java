package com.selnotix.kmss.sys.xform.maindata.dao.hibernate;

import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.sys.xform.maindata.dao.ISysFormJdbcDataSetCategoryDao;

/**
 * 在hibernate中实现SysFormJdbcDataSetCategory的数据访问方法
 */
public class SysFormJdbcDataSetCategoryDaoImp
		extends SysSimpleCategoryDaoImp
		implements ISysFormJdbcDataSetCategoryDao {
}
