/*
 * Declares no methods; callers get only the inherited IBaseDao operations.
 */
package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsBookMarkMainDao extends IBaseDao {

}
