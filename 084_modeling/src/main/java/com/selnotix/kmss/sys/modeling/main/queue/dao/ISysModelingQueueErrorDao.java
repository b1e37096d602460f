/*
 * DAO contract for queue errors, inheriting every operation from IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.main.queue.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysModelingQueueErrorDao extends IBaseDao {

}
