/*
 * Data access for task feedback records; all behaviour comes from BaseDaoImp.
 */
package com.selnotix.kmss.sys.task.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.task.dao.ISysTaskFeedbackDao;

public class SysTaskFeedbackDaoImp extends BaseDaoImp implements
        ISysTaskFeedbackDao {

}
