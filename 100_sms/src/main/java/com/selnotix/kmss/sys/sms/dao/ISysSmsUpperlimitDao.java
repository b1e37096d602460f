/*
 * Adds no methods to IBaseDao; SysSmsUpperlimitDaoImp implements it.
 */
package com.selnotix.kmss.sys.sms.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysSmsUpperlimitDao extends IBaseDao {

}
