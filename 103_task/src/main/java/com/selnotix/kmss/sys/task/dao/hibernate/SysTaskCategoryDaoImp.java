/*
 * Data access for task categories, with every operation inherited from BaseDaoImp.
 */
package com.selnotix.kmss.sys.task.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.task.dao.ISysTaskCategoryDao;

public class SysTaskCategoryDaoImp extends BaseDaoImp implements
		ISysTaskCategoryDao {
	
}
