/*
 * Data-access interface that adds nothing beyond the IBaseDao operations.
 */
package com.selnotix.kmss.sys.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysLogBakDetailDao extends IBaseDao {
}
