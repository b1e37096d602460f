package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.tag.dao.ISysTagCategoryDao;

/**
 * 标签分类DAO实现类
 */
public class SysTagCategoryDaoImp extends BaseDaoImp implements
		ISysTagCategoryDao {

	
}
