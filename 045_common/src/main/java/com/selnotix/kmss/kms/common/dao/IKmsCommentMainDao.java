/*
 * Declares nothing of its own; its whole contract comes from IBaseCoreDao.
 */
package com.selnotix.kmss.kms.common.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface IKmsCommentMainDao extends IBaseCoreDao {

}
