/*
 * DAO for notify queue records that adds nothing to BaseDaoImp and only binds it to
 * ISysNotifyQueueDao.
 */
package com.selnotix.kmss.sys.notify.queue.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.notify.queue.dao.ISysNotifyQueueDao;

public class SysNotifyQueueDaoImp extends BaseDaoImp implements
		ISysNotifyQueueDao {
}
