/*
 * Data access interface for back-link records that adds nothing to IBaseDao.
 */
package com.selnotix.kmss.component.bklink.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ICompBklinkDao extends IBaseDao {

}
