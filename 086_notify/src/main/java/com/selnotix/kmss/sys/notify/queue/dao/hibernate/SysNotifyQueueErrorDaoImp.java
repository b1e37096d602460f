/*
 * DAO for failed notify queue records that adds nothing to BaseDaoImp and only binds it to
 * ISysNotifyQueueErrorDao.
 */
package com.selnotix.kmss.sys.notify.queue.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.notify.queue.dao.ISysNotifyQueueErrorDao;

public class SysNotifyQueueErrorDaoImp extends BaseDaoImp implements
		ISysNotifyQueueErrorDao {
}
