/*
 * Declares the agenda main data-access type, adding nothing to IBaseCoreDao.
 */
package com.selnotix.kmss.sys.agenda.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface ISysAgendaMainDao extends IBaseCoreDao {

}
