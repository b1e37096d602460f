/*
 * An empty extension of IBaseDao, so all its methods are the base ones.
 */
package com.selnotix.kmss.km.collaborate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmCollaborateMainDao extends IBaseDao {
}
