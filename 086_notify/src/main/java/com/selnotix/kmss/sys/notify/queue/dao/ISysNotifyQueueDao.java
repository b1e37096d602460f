/*
 * Data access contract for notify queue records, taking every operation from IBaseDao.
 */
package com.selnotix.kmss.sys.notify.queue.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysNotifyQueueDao extends IBaseDao {
}
