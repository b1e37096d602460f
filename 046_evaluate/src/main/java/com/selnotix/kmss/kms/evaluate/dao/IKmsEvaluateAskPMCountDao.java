/*
 * Adds no methods, so callers use just the operations of IBaseDao.
 */
package com.selnotix.kmss.kms.evaluate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmsEvaluateAskPMCountDao extends IBaseDao {

}
