/*
 * Implements ISysModelingQueueDao, taking every operation from BaseDaoImp and adding no members.
 */
package com.selnotix.kmss.sys.modeling.main.queue.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.main.queue.dao.ISysModelingQueueDao;

public class SysModelingQueueLogDaoImp extends BaseDaoImp implements ISysModelingQueueDao{

}
