/*
 * Base DAO for keydata usage records, adding no methods of its own.
 */
package com.selnotix.kmss.km.keydata.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmKeydataUsedDao extends IBaseDao {

}
