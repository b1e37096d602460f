/*
 * Declares the agenda category data-access type without adding members to IBaseCoreDao.
 */
package com.selnotix.kmss.sys.agenda.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface ISysAgendaCategoryDao extends IBaseCoreDao {

}
