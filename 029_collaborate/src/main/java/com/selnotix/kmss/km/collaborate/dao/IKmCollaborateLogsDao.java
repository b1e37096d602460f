/*
 * Adds nothing to IBaseDao; every method it offers is inherited from there.
 */
package com.selnotix.kmss.km.collaborate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmCollaborateLogsDao extends IBaseDao {
}
