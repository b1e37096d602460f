/*
 * Binds ISysAgendaMainDao to the behaviour inherited from BaseCoreInnerDaoImp, with no members of
 * its own.
 */
package com.selnotix.kmss.sys.agenda.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.agenda.dao.ISysAgendaMainDao;

public class SysAgendaMainDaoImp extends BaseCoreInnerDaoImp implements ISysAgendaMainDao {

}
