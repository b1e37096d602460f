/*
 * Adds no methods to IBaseDao; gives change logs their own DAO type.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmTemplateChangeLogDao extends IBaseDao {
}
