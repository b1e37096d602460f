/*
 * DAO contract for queue logs, inheriting every operation from IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.main.queue.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysModelingQueueLogDao extends IBaseDao {

}
