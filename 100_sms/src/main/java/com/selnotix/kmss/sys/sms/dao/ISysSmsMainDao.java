/*
 * Declares no methods beyond IBaseDao; SysSmsMainDaoImp implements it.
 */
package com.selnotix.kmss.sys.sms.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysSmsMainDao extends IBaseDao {

}
