/*
 * Implements ISysModelingQueueErrorDao, taking every operation from BaseDaoImp and adding no
 * members.
 */
package com.selnotix.kmss.sys.modeling.main.queue.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.main.queue.dao.ISysModelingQueueErrorDao;

public class SysModelingQueueErrorDaoImp extends BaseDaoImp implements ISysModelingQueueErrorDao {

}
