/*
 * DAO contract for queue entries, inheriting every operation from IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.main.queue.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysModelingQueueDao extends IBaseDao {

}
