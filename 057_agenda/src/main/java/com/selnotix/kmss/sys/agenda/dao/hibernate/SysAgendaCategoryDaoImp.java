/*
 * Binds ISysAgendaCategoryDao to the behaviour inherited from BaseCoreInnerDaoImp and declares
 * nothing of its own.
 */
package com.selnotix.kmss.sys.agenda.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.agenda.dao.ISysAgendaCategoryDao;

public class SysAgendaCategoryDaoImp extends BaseCoreInnerDaoImp implements ISysAgendaCategoryDao {

}
