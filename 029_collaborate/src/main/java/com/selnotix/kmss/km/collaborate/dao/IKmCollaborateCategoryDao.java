/*
 * Declares no methods of its own; its whole contract comes from IBaseDao.
 */
package com.selnotix.kmss.km.collaborate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmCollaborateCategoryDao extends IBaseDao {
}
