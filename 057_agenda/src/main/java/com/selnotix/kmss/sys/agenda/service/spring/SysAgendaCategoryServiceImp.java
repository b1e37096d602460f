/*
 * Implements that delete with one HQL bulk delete on the base DAO's Hibernate session; the base
 * inner service supplies everything else.
 */
package com.selnotix.kmss.sys.agenda.service.spring;

import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.agenda.service.ISysAgendaCategoryService;

public class SysAgendaCategoryServiceImp extends BaseCoreInnerServiceImp
		implements ISysAgendaCategoryService {
	
	/**
	 * Removes every category row whose fdModelId matches, without loading entities first.
	 */
	public void deleteSysAgendaCategory(String fdModelId) throws Exception {
		getBaseDao().getHibernateSession().createQuery("delete from SysAgendaCategory sysAgendaCategory where sysAgendaCategory.fdModelId=:fdModelId")
		.setString("fdModelId", fdModelId)
		.executeUpdate();
	}

}
